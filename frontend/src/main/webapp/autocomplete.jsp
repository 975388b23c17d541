<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view><h:dataTable value="#{searchBean.autocompleteTerms}" var="term">
  <h:column><h:outputText value="#{term.entity}"/></h:column>
</h:dataTable></f:view>
