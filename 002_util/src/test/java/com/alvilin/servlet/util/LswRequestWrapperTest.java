/*
 * Checks three paths through LswRequestWrapper. Form-encoded parameters come back HTML-escaped. A
 * multipart body yields escaped fields and uploaded files in body order. A malformed multipart
 * body falls back to the container's parameters and logs one message on the servlet logger.
 * Requests are dynamic proxies that answer only the methods the wrapper is expected to call and
 * throw UnsupportedOperationException for any other, so a test also fails if the wrapper calls
 * something unplanned.
 */
package com.alvilin.servlet.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvilin.logger.WLELoggerConstants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class LswRequestWrapperTest
{
    private static final String BOUNDARY = "XyZ";

    /**
     * A request as the container hands it to a servlet: its content type, body and form parameters.
     */
    private static HttpServletRequest request(final String contentType, final String body,
                                              final Map<String,String[]> params)
    {
        // getBytes uses the platform charset, which matches the length given below only because
        // the test bodies are ASCII; every getInputStream call wraps this same stream, so reads
        // continue where the last one stopped.
        final InputStream in = new ByteArrayInputStream(body.getBytes());
        return (HttpServletRequest) Proxy.newProxyInstance(LswRequestWrapperTest.class.getClassLoader(),
            new Class[]{HttpServletRequest.class}, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception
            {
                String name = method.getName();
                // Only the exact lower-case name content-type is answered; any other header gives
                // null.
                if (name.equals("getHeader")) return "content-type".equals(args[0]) ? contentType : null;
                // Answers with the body length whatever header is asked for, serving as the
                // content length.
                if (name.equals("getIntHeader")) return body.length();
                if (name.equals("getParameterNames")) return Collections.enumeration(params.keySet());
                if (name.equals("getParameterValues")) return params.get(args[0]);
                if (name.equals("getInputStream")) return new ServletInputStream()
                {
                    public int read() throws java.io.IOException { return in.read(); }
                    // Never reports being finished; the end shows only when read returns -1 from
                    // the byte array stream.
                    public boolean isFinished() { return false; }
                    public boolean isReady() { return true; }
                    public void setReadListener(ReadListener listener) { }
                };
                throw new UnsupportedOperationException(name);
            }
        });
    }

    /**
     * Builds one part of a multipart body: for example part("city", null, "Oslo") gives --XyZ,
     * then Content-Disposition: form-data; name="city", a blank line and Oslo, each ended by CRLF,
     * while a non-null fileName adds the filename and a text/plain content type. The closing
     * --XyZ-- delimiter is left to the caller.
     */
    private static String part(String name, String fileName, String content)
    {
        return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
            + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: text/plain")
            + "\r\n\r\n" + content + "\r\n";
    }

    @Test
    public void formEncodedParametersAreEscaped()
    {
        Map<String,String[]> params = new HashMap<String,String[]>();
        params.put("name", new String[]{"<script>"});
        params.put("tag", new String[]{"a", "b&c"});
        LswRequestWrapper wrapper = new LswRequestWrapper(
            request("application/x-www-form-urlencoded", "", params));

        // Compared as sets because the HashMap gives its keys in no fixed order.
        assertEquals(params.keySet(), new HashSet<Object>(Collections.list(wrapper.getParameterNames())));
        assertEquals("&lt;script&gt;", wrapper.getParameter("name"));
        // Only the ampersand is escaped; a plain value such as a stays as it is.
        assertArrayEquals(new String[]{"a", "b&amp;c"}, wrapper.getParameterValues("tag"));
        assertNull(wrapper.getParameter("missing"));
        assertNull(wrapper.getFileData("file"));
        // With no multipart data present, the wrapper is expected to report false here.
        assertFalse(wrapper.deleteAllFileData());
    }

    @Test
    public void multipartGivesFieldsAndFiles() throws Exception
    {
        String body = part("name", null, "<b>") + part("city", null, "Oslo")
            + part("file", "a.txt", "first") + part("file", "b.txt", "second") + "--" + BOUNDARY + "--\r\n";
        // The container parameters are empty, so every field checked here must come from the body.
        LswRequestWrapper wrapper = new LswRequestWrapper(request("multipart/form-data; boundary=" + BOUNDARY,
            body, new HashMap<String,String[]>()));

        assertEquals("&lt;b&gt;", wrapper.getParameter("name"));
        assertEquals("Oslo", wrapper.getParameter("city"));
        MultipartRequest.FileData[] files = wrapper.getFileDataValues("file");
        assertEquals(2, files.length);
        // getFileData gives the first file part in body order, a.txt, while index 1 of the array
        // holds b.txt.
        assertEquals("a.txt", wrapper.getFileData("file").getFileName());
        assertEquals("b.txt", files[1].getFileName());
        assertEquals("text/plain", files[1].getContentType());
        // Read back from the temporary file the upload was copied to.
        assertEquals("second", new String(files[1].getContent()));
        assertTrue(wrapper.deleteAllFileData());
        // A second deletion finds the files already gone and so returns false.
        assertFalse("the uploads are gone", wrapper.deleteAllFileData());
    }

    @Test
    public void brokenMultipartFallsBackToFormParameters()
    {
        final List<String> messages = new ArrayList<String>();
        Handler handler = new Handler()
        {
            // formatMessage applies the record's resource bundle and parameters, so the text
            // checked is the final message rather than a raw key.
            public void publish(LogRecord record) { messages.add(new SimpleFormatter().formatMessage(record)); }
            public void flush() { }
            public void close() { }
        };
        // Logger.getLogger returns the same named logger the wrapper would get, so this handler
        // sees its records.
        Logger logger = Logger.getLogger(WLELoggerConstants.SERVLET_LOGGER);
        logger.addHandler(handler);
        try
        {
            Map<String,String[]> params = new HashMap<String,String[]>();
            params.put("name", new String[]{"plain"});
            LswRequestWrapper wrapper = new LswRequestWrapper(
                request("multipart/form-data; boundary=" + BOUNDARY, "--" + BOUNDARY + "\r\nbroken", params));

            // The value comes from the container parameters, since no field could be read from the
            // body.
            assertEquals("plain", wrapper.getParameter("name"));
            assertNull(wrapper.getFileDataValues("file"));
            // Exactly one record is expected, so logging the same failure twice would fail the
            // test.
            assertEquals(1, messages.size());
            assertTrue(messages.get(0), messages.get(0).startsWith("Cannot parse the multipart request: "));
        }
        finally
        {
            // Removed in finally so the handler does not collect records from later tests that
            // share this logger.
            logger.removeHandler(handler);
        }
    }
}
