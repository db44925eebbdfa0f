/*
 * Loads twconfig.properties from the class path once, in a singleton, and answers settings through
 * the Server, Common and Webservices views. No value is cached: each getter looks its setting up
 * at call time, so setting or clearing a system property while running changes the very next
 * answer.
 */
package com.alvilin.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Singleton of the settings read from twconfig.properties. A system property of the same name
 * overrides a value from the file.
 */
public class TWConfiguration
{
    /**
     * Created when the class loads, so a failure to read the file shows up as an error on first
     * use of the class.
     */
    private static final TWConfiguration instance = new TWConfiguration();

    private final Properties properties = new Properties();

    public static TWConfiguration getInstance()
    {
        return instance;
    }

    private TWConfiguration()
    {
        try
        {
            InputStream in = TWConfiguration.class.getResourceAsStream("/twconfig.properties");
            properties.load(in);
            in.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read twconfig.properties", e);
        }
    }

    private String getProperty(String name)
    {
        return System.getProperty(name, properties.getProperty(name));
    }

    /**
     * Each call makes a fresh view that keeps nothing itself and reads through to this instance.
     */
    public Server getServer()
    {
        return new Server();
    }

    public Common getCommon()
    {
        return new Common();
    }

    public class Server
    {
        public boolean isEscapeUserInput()
        {
            // parseBoolean is true only for "true" in any letter case; a missing setting gives
            // false.
            return Boolean.parseBoolean(getProperty("server.escapeUserInput"));
        }

        public boolean isRepository()
        {
            return Boolean.parseBoolean(getProperty("server.repository"));
        }

        public String getJdbcUrl()
        {
            return getProperty("server.jdbcUrl");
        }
    }

    public class Common
    {
        public Webservices getWebservices()
        {
            return new Webservices();
        }
    }

    public class Webservices
    {
        public String getExtention()
        {
            return getProperty("common.webservices.extention");
        }
    }
}
