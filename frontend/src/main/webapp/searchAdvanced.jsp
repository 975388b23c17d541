<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Advanced search</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
<script type="text/javascript" src="autocomplete.js"></script>
</head>
<body>
<h1>Advanced search</h1>
<h:form id="advanced">
  <p>Words: <h:inputText id="searchString" value="#{searchBean.searchString}" size="40"/></p>
  <p>Changed from <input type="text" name="dateBegin" size="10"
      value="<h:outputText value='#{searchBean.dateBeginDisplayed}'/>"/> to <input type="text" name="dateEnd"
      size="10" value="<h:outputText value='#{searchBean.dateEndDisplayed}'/>"/> (dd.mm.yyyy)</p>
  <p>Size from <input type="text" name="sizeMin" size="6" value="<h:outputText value='#{searchBean.sizeMin}'/>"/>
    to <input type="text" name="sizeMax" size="6" value="<h:outputText value='#{searchBean.sizeMax}'/>"/>
    <h:selectOneMenu id="sizeFactor"><f:selectItems value="#{searchBean.sizeFactorList}"/></h:selectOneMenu></p>
  <p>Pages from <input type="text" name="pageMin" size="4" value="<h:outputText value='#{searchBean.pageMin}'/>"/>
    to <input type="text" name="pageMax" size="4" value="<h:outputText value='#{searchBean.pageMax}'/>"/></p>
  <h:dataTable value="#{searchBean.advancedKeys}" var="key">
    <h:column>
      <h:outputText value="#{key}:"/>
      <h:dataTable styleClass="related" value="#{searchBean.advancedValuesMap[key]}" var="tf">
        <h:column>
          <h:outputText escape="false" value="<label><input type='checkbox' name='#{key}'
              value='#{key}:#{tf.entity}'/>#{tf.name} (#{tf.freq})</label>"/>
        </h:column>
      </h:dataTable>
    </h:column>
  </h:dataTable>
  <%@ include file="/WEB-INF/sort.jspf" %>
  <p><h:commandButton id="go" value="Search"/></p>
</h:form>
<%@ include file="/WEB-INF/results.jspf" %>
</body>
</html>
</f:view>
