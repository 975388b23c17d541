<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Dependency graph</title>
</head>
<body>
<applet code="VisualApplet" width="600" height="500">
  <param name="fileid" value="<h:outputText value="#{param.fileid}"/>">
</applet>
</body>
</html>
</f:view>
