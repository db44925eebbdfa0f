package com.alvilin.core;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler
{
    /**
     * Returns the innermost cause of the given throwable, or the throwable itself if it has none.
     */
    public static Throwable findLowestThrowable(Throwable t)
    {
        while (t.getCause() != null)
        {
            t = t.getCause();
        }
        return t;
    }

    /**
     * Returns the stack trace of the innermost cause of the given throwable as text.
     */
    public static String getLowestStackTrace(Throwable t)
    {
        StringWriter writer = new StringWriter();
        findLowestThrowable(t).printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
