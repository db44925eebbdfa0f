/*
 * Hands out client delegates through one shared factory; each newInstance call makes a fresh
 * ClientServicesDelegate, whose getServerTime answers with the clock of the process the code runs
 * in.
 */
package com.alvilin.client.delegate;

import java.util.Date;

public class ClientServicesDelegateFactory
{
    private static final ClientServicesDelegateFactory instance = new ClientServicesDelegateFactory();

    public static ClientServicesDelegateFactory getInstance()
    {
        return instance;
    }

    public ClientServicesDelegate newInstance()
    {
        return new ClientServicesDelegate();
    }

    public static class ClientServicesDelegate
    {
        /**
         * @return the current time of this server
         */
        public Date getServerTime()
        {
            return new Date();
        }
    }
}
