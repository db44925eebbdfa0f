package com.alvilin.utility;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class WLELoggerUtils
{
    /**
     * Logs the message of the given key from the logger's resource bundle at SEVERE.
     */
    public static void logError(Logger logger, String key, Object[] params, Throwable t)
    {
        LogRecord record = new LogRecord(Level.SEVERE, key);
        record.setLoggerName(logger.getName());
        record.setResourceBundle(logger.getResourceBundle());
        record.setResourceBundleName(logger.getResourceBundleName());
        record.setParameters(params);
        record.setThrown(t);
        logger.log(record);
    }
}
