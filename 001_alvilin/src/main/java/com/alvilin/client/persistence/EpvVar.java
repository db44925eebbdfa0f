package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * An EPV variable: its id and the value it has where no EpvVarValue is current.
 */
public class EpvVar
{
    private ID<POType.EpvVar> id;
    private String defaultValue;

    public EpvVar(ID<POType.EpvVar> id, String defaultValue)
    {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public ID<POType.EpvVar> getId()
    {
        return id;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }
}
