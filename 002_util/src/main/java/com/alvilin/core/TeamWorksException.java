/*
 * Checked exception the persistence code throws, keeping an optional cause for the underlying
 * failure.
 */
package com.alvilin.core;

public class TeamWorksException extends Exception
{
    public TeamWorksException(String message)
    {
        super(message);
    }

    public TeamWorksException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
