package com.alvilin.client.persistence.common;

/**
 * The id of a persistent object of the kind T.
 */
public class ID<T> implements Comparable<ID<T>>
{
    private final long value;

    public ID(long value)
    {
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    public int compareTo(ID<T> other)
    {
        return Long.compare(value, other.value);
    }
}
