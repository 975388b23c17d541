<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head>
<title>Feedback</title>
<link rel="stylesheet" type="text/css" href="kissy.css"/>
</head>
<body>
<h1>Feedback</h1>
<h:form id="feedback">
  <p>Name: <h:inputText id="name" value="#{feedbackBean.name}"/></p>
  <p>E-mail: <h:inputText id="email" value="#{feedbackBean.email}" validator="#{feedbackBean.validateEmail}"/>
    <h:message for="email" styleClass="message"/></p>
  <p><h:inputTextarea id="text" value="#{feedbackBean.text}" rows="6" cols="60"/></p>
  <p><h:commandButton id="send" value="Send" action="#{feedbackBean.actionFeedback}"/></p>
</h:form>
<p><a href="search.jsf">Search</a></p>
</body>
</html>
</f:view>
