<% response.sendRedirect("kissy.jsf"); %>
