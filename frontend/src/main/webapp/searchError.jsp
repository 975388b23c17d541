<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>KISSy: error</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h1>KISSy: the request was incomplete</h1>
<p class="message"><h:outputText value="#{renderBean.errorMsg}"/></p>
<p><a href="kissy.jsf">New search</a></p>
</body>
</html>
</f:view>
