/*
 * Constant names for java.util.logging loggers, so code and tests look up the same Logger by name.
 */
package com.alvilin.logger;

public class WLELoggerConstants
{
    public static final String WLE_LOGGER = "com.alvilin.wle";
    public static final String SERVLET_LOGGER = "com.alvilin.servlet";
}
