<%@ page contentType="text/html; charset=UTF-8" import="com.alvilin.core.StringEscapeUtilities,javax.servlet.RequestDispatcher" %>
<% String service = StringEscapeUtilities.xssEscapeString((String) request.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI)); %>
<html>
<body>
<h1>Web service <%= service %></h1>
<p><a href="<%= service %>?WSDL">WSDL</a></p>
</body>
</html>
