<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>KISSy advanced search</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h1>KISSy advanced search</h1>
<form action="render.jsf" method="get">
  <input type="hidden" name="advanced" value="true"/>
  <p>Name: <h:inputText id="searchString" value="#{renderBean.searchString}" size="40"/></p>
  <p>Results per page:
    <select name="count"><option>10</option><option>20</option><option>50</option></select></p>
  <p><input type="submit" value="Search"/> <a href="kissy.jsf">Simple search</a></p>
</form>
<p>The results show their kind, package, score and lines besides the code.</p>
</body>
</html>
</f:view>
