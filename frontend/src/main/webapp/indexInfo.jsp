<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Index</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h1>The documents in the index</h1>
<h:dataTable value="#{indexInfoBean.indexInfo.mimeTypeInfo}" var="tf">
  <h:column><f:facet name="header"><h:outputText value="Type"/></f:facet><h:outputText value="#{tf.name}"/></h:column>
  <h:column><f:facet name="header"><h:outputText value="Documents"/></f:facet><h:outputText value="#{tf.freq}"/></h:column>
</h:dataTable>
<p><a href="search.jsf">Search</a></p>
</body>
</html>
</f:view>
