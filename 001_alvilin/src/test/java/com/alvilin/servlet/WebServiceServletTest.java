/*
 * Starts the web app from src/main/webapp in an embedded Jetty server on a free loopback port,
 * with the script's rows loaded first, and sends real HTTP requests to paths under /webservices.
 * The tests check which paths give an info page, which give 404, which reach Axis, and that errors
 * come back as one SOAP fault.
 */
package com.alvilin.servlet;

import static org.junit.Assert.assertTrue;

import com.alvilin.core.config.TWConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet as the web app deploys it, in Jetty on a loopback port.
 */
public class WebServiceServletTest
{
    private static Server server;

    @BeforeClass
    public static void start() throws Exception
    {
        // The rows are loaded before the server starts, so they are in place for the first
        // request.
        try (Connection connection = DriverManager.getConnection(TWConfiguration.getInstance().getServer().getJdbcUrl()))
        {
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:test-data.sql'");
        }
        // Port 0 lets the system pick a free port; request reads the chosen one back from
        // server.getURI().
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // Adding the annotation step before the jetty-web.xml step makes Jetty scan the web app
        // for annotated servlets and initializers.
        Configuration.ClassList.setServerDefault(server).addBefore(
            "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Parent-first class loading lets the web app use the classes on the test's class path
        // rather than loading its own copies.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    /**
     * @return the status, a blank and the body of the answer; a POST when soap is not null
     */
    private static String request(String path, String soap) throws Exception
    {
        // The path is appended after /webservices, so an empty path asks for /webservices itself.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
            + server.getURI().getPort() + "/webservices" + path).openConnection();
        if (soap != null)
        {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"\"");
            connection.getOutputStream().write(soap.getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        // For a status of 400 or above HttpURLConnection throws from getInputStream, so the error
        // stream is read instead; a null stream gives an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; in != null && (b = in.read()) != -1; )
        {
            body.write(b);
        }
        return status + " " + body.toString("UTF-8").trim();
    }

    private static void assertFault(String text, String answer)
    {
        assertTrue(answer, answer.contains(text));
        // Ending with the envelope close checks that nothing follows the fault, such as a second
        // response.
        assertTrue("one answer: " + answer, answer.endsWith("</soapenv:Envelope>"));
    }

    @Test
    public void getShowsTheInfoPageOfTheSnapshotOrDefaultOrTip() throws Exception
    {
        assertTrue(request("/APP/V1/Calc.ws", null).contains("href=\"/webservices/APP/V1/Calc.ws?WSDL\""));
        // %20 is a URL-encoded blank, so this asks for a snapshot whose name holds a space.
        assertTrue(request("/APP/V%202/Calc.ws", null).startsWith("200 "));
        // With no snapshot in the path, the project's default snapshot is expected to serve.
        assertTrue(request("/APP/Calc.ws", null).startsWith("200 "));
        assertTrue(request("/APP/TipOnly.ws", null).startsWith("404 "));
        // TipOnly is expected only on a repository server; clearing the property afterwards lets
        // the file's value apply again for later tests.
        System.setProperty("server.repository", "true");
        try
        {
            assertTrue(request("/APP/TipOnly.ws", null).startsWith("200 "));
        }
        finally
        {
            System.clearProperty("server.repository");
        }
    }

    @Test
    public void wsdlAndPostReachAxis() throws Exception
    {
        // No Axis service is deployed under these names, so Axis answers that it has none.
        assertTrue(request("/APP/V1/Calc.ws?wsdl", null).contains("<h2>AXIS error</h2>"));
        assertTrue(request("/APP/V1/Calc.ws", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body><add/></soapenv:Body></soapenv:Envelope>").contains("targetService is APP/V1/Calc.ws"));
    }

    @Test
    public void errorsGiveNotFoundOrOneSoapFault() throws Exception
    {
        assertTrue(request("/APP/V1/Missing.ws", null).startsWith("404 "));
        // A path without the .ws ending is expected to give 404 rather than a fault.
        assertTrue(request("/APP/V1/Calc", null).startsWith("404 "));
        assertFault("Couldn't find snapshot 'V9' in project with short name 'APP'", request("/APP/V9/Calc.ws", null));
        assertFault("Couldn't find default snapshot in project with short name 'NONE'", request("/NONE/Calc.ws", null));
        assertFault("StringIndexOutOfBoundsException", request("/Calc.ws", null));
        assertFault("Malformed URL", request("", null));
    }
}
