<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Thank you</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h1>Thank you for your feedback<h:outputText value=", #{feedbackBean.name}" rendered="#{not empty feedbackBean.name}"/>.</h1>
<p><a href="search.jsf">Search</a></p>
</body>
</html>
</f:view>
