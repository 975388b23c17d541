<% response.sendRedirect("search.jsf"); %>
