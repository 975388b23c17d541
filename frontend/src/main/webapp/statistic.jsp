<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Statistics</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h1>Statistics</h1>
<h:panelGrid columns="2">
  <h:panelGroup>
    <h2>All time</h2>
    <p><h:outputText value="#{statisticBean.allTime.clicks} clicks, #{statisticBean.allTime.feedbacks} feedbacks"/></p>
    <h:dataTable value="#{statisticBean.allTime.topUrls}" var="tf">
      <h:column><f:facet name="header"><h:outputText value="Most clicked"/></f:facet><h:outputText value="#{tf.name}"/></h:column>
      <h:column><h:outputText value="#{tf.freq}"/></h:column>
    </h:dataTable>
    <h:dataTable value="#{statisticBean.allTime.topQueries}" var="tf">
      <h:column><f:facet name="header"><h:outputText value="Queries"/></f:facet><h:outputText value="#{tf.name}"/></h:column>
      <h:column><h:outputText value="#{tf.freq}"/></h:column>
    </h:dataTable>
  </h:panelGroup>
  <h:panelGroup>
    <h2>The last <h:outputText value="#{statisticBean.numLastDays}"/> days</h2>
    <p><h:outputText value="#{statisticBean.lastDays.clicks} clicks, #{statisticBean.lastDays.feedbacks} feedbacks"/></p>
    <h:dataTable value="#{statisticBean.lastDays.topUrls}" var="tf">
      <h:column><f:facet name="header"><h:outputText value="Most clicked"/></f:facet><h:outputText value="#{tf.name}"/></h:column>
      <h:column><h:outputText value="#{tf.freq}"/></h:column>
    </h:dataTable>
    <h:dataTable value="#{statisticBean.lastDays.topQueries}" var="tf">
      <h:column><f:facet name="header"><h:outputText value="Queries"/></f:facet><h:outputText value="#{tf.name}"/></h:column>
      <h:column><h:outputText value="#{tf.freq}"/></h:column>
    </h:dataTable>
  </h:panelGroup>
</h:panelGrid>
<p><a href="search.jsf">Search</a></p>
</body>
</html>
</f:view>
