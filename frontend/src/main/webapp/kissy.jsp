<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>KISSy code search</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h1>KISSy code search</h1>
<form action="render.jsf" method="get">
  <input type="text" name="searchString" size="40"/>
  <input type="submit" value="Search"/>
  <a href="renderAdvanced.jsf">Advanced search</a>
</form>
<p>Finds the packages, classes, routines and variables of the crawled code by name:
<code>*</code> and <code>?</code> are wildcards, <code>name~</code> finds similar names.</p>
</body>
</html>
</f:view>
