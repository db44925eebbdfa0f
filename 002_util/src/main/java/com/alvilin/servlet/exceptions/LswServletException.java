/*
 * Checked exception carrying a message and its underlying cause, here used to wrap failures in
 * parsing a multipart body.
 */
package com.alvilin.servlet.exceptions;

public class LswServletException extends Exception
{
    public LswServletException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
