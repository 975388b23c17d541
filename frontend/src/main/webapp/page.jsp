<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Document</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h:outputText value="#{page.pageContent}" escape="false"/>
<p><a href="search.jsf">Search</a></p>
</body>
</html>
</f:view>
