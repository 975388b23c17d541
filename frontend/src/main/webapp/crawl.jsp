<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Crawls</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h1>Crawls</h1>
<h:form id="crawls">
<h:dataTable id="list" value="#{crawlBean.crawls}" var="crawl">
  <h:column><f:facet name="header"><h:outputText value="Crawl"/></f:facet><h:outputText value="#{crawl.name}"/></h:column>
  <h:column><f:facet name="header"><h:outputText value="State"/></f:facet><h:outputText value="#{crawl.state}"/></h:column>
  <h:column>
    <h:commandLink id="start" value="Start" action="#{crawlBean.actionStart}"><f:param name="crawlId" value="#{crawl.id}"/></h:commandLink>
    <h:outputText value=" "/>
    <h:commandLink id="stop" value="Stop" action="#{crawlBean.actionStop}"><f:param name="crawlId" value="#{crawl.id}"/></h:commandLink>
  </h:column>
</h:dataTable>
</h:form>
<p><a href="crawl.jsf">Reload</a> · <a href="kissy.jsf">Search</a></p>
</body>
</html>
</f:view>
