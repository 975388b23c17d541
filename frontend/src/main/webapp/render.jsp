<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>KISSy: <h:outputText value="#{renderBean.searchString}"/></title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
<script type="text/javascript" src="zptree.js"></script>
</head>
<body>
<form action="render.jsf" method="get">
  <a href="kissy.jsf">KISSy</a>
  <h:inputText id="searchString" value="#{renderBean.searchString}" size="40"/>
  <h:inputHidden id="advanced" value="true" rendered="#{renderBean.advanced}"/>
  <input type="submit" value="Search"/>
</form>

<h:outputText styleClass="message" value="Please enter a name to search for."
    rendered="#{empty renderBean.searchString}"/>
<h:panelGroup rendered="#{renderBean.error and not empty renderBean.searchString}">
  <p class="message">The search failed: <h:outputText value="#{renderBean.errorMsg}"/></p>
</h:panelGroup>

<h:panelGroup rendered="#{renderBean.result}">
  <p><h:outputText value="#{renderBean.searchResult.numHits}"/> hits for
    <b><h:outputText value="#{renderBean.searchResult.queryWord}"/></b>,
    page <h:outputText value="#{renderBean.pageNo}"/> of <h:outputText value="#{renderBean.pageTotal}"/></p>

  <h:dataTable styleClass="related" value="#{renderBean.searchResult.relatedTerms}" var="term"
      rendered="#{not empty renderBean.searchResult.relatedTerms}">
    <h:column>
      <f:facet name="header"><h:outputText value="Related terms:"/></f:facet>
      <h:outputLink value="render.jsf">
        <f:param name="searchString" value="#{term.entity}"/>
        <h:outputText value="#{term.entity}"/>
      </h:outputLink>
      (<h:outputText value="#{term.freq}"/>)
    </h:column>
  </h:dataTable>

  <h:dataTable styleClass="results" value="#{renderBean.searchResult.searchResults}" var="item">
    <h:column>
      <div class="result">
        <h:outputText styleClass="kind" value="#{item.kind > 16 and item.kind < 20 ? 'package' :
            (item.kind > 32 and item.kind < 43 ? 'class' : (item.kind > 48 and item.kind < 62 ? 'routine' : 'variable'))}"/>
        <h:outputLink styleClass="label" value="render.jsf" rendered="#{item.kind < 17 or item.kind > 19}">
          <f:param name="url" value="#{item.uri}"/>
          <f:param name="boldword" value="#{renderBean.searchResult.queryWord}"/>
          <h:outputText value="#{item.label}"/>
        </h:outputLink>
        <h:panelGroup rendered="#{renderBean.advanced}">
          in <h:outputText value="#{item.packageName}"/>, score <h:outputText value="#{item.relevance}"/>,
          lines <h:outputText value="#{item.startline}"/>-<h:outputText value="#{item.endline}"/>
        </h:panelGroup>
        <h:outputText value="#{item.snippet[0]}" escape="false"/>
      </div>
    </h:column>
  </h:dataTable>

  <h:dataTable styleClass="pages" value="#{renderBean.pages}" var="page">
    <h:column>
      <h:outputLink value="render.jsf" rendered="#{page.link}">
        <f:param name="searchString" value="#{renderBean.searchString}"/>
        <f:param name="start" value="#{page.start}"/>
        <f:param name="count" value="#{renderBean.searchResult.count}"/>
        <f:param name="advanced" value="#{renderBean.advanced}"/>
        <h:outputText value="#{page.name}"/>
      </h:outputLink>
      <h:outputText value="#{page.name}" rendered="#{not page.link}"/>
    </h:column>
  </h:dataTable>
</h:panelGroup>
<p class="version">KISSy <h:outputText value="#{renderBean.version}"/></p>
</body>
</html>
</f:view>
