package com.alvilin.client.delegate;

import com.alvilin.core.config.TWConfiguration;

public class EnvironmentServicesDelegateFactory
{
    private static final EnvironmentServicesDelegateFactory instance = new EnvironmentServicesDelegateFactory();

    public static EnvironmentServicesDelegateFactory getInstance()
    {
        return instance;
    }

    public EnvironmentServicesDelegate newInstance()
    {
        return new EnvironmentServicesDelegate();
    }

    public static class EnvironmentServicesDelegate
    {
        /**
         * @return true for a repository server, false for a runtime server, as the
         * server.repository setting says
         */
        public boolean isRepository()
        {
            return TWConfiguration.getInstance().getServer().isRepository();
        }
    }
}
