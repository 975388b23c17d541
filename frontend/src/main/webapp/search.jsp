<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Search</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
<link rel="search" type="application/opensearchdescription+xml" title="Code search" href="opensearch.jsf"/>
<script type="text/javascript" src="autocomplete.js"></script>
</head>
<body>
<h:form id="search">
  <h:inputText id="searchString" value="#{searchBean.searchString}" size="40"/>
  <h:commandButton id="go" value="Search"/>
  <%@ include file="/WEB-INF/sort.jspf" %>
</h:form>
<%@ include file="/WEB-INF/results.jspf" %>
</body>
</html>
</f:view>
