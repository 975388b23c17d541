<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view><?xml version="1.0" encoding="UTF-8"?>
<OpenSearchDescription xmlns="http://a9.com/-/spec/opensearch/1.1/">
  <ShortName>Code search</ShortName>
  <Description>Searches the crawled code and documents</Description>
  <InputEncoding>UTF-8</InputEncoding>
  <Url type="text/html" template="<h:outputText value='#{openSearchBean.absoluteUrlPath}'/>search.jsf?searchString={searchTerms}"/>
</OpenSearchDescription></f:view>
