package com.alvilin.client.persistence.common;

/**
 * A reference to a persistent object of the kind T.
 */
public class Reference<T>
{
    private final ID<T> id;

    private Reference(ID<T> id)
    {
        this.id = id;
    }

    public static <T> Reference<T> getLocalReference(ID<T> id)
    {
        return new Reference<T>(id);
    }

    public ID<T> getId()
    {
        return id;
    }
}
