package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The conditions of a search, joined with AND, and the values of their parameters.
 */
public class FindFilter
{
    private StringBuilder where = new StringBuilder();
    private List<Object> parameters = new ArrayList<Object>();

    /**
     * Adds a condition with one "?" and the value that it takes.
     */
    public FindFilter add(String condition, Object parameter)
    {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(condition);
        if (parameter instanceof ID)
        {
            parameter = ((ID<?>) parameter).getValue();
        }
        else if (parameter instanceof Date)
        {
            parameter = new Timestamp(((Date) parameter).getTime());
        }
        parameters.add(parameter);
        return this;
    }

    public String getWhere()
    {
        return where.toString();
    }

    public List<Object> getParameters()
    {
        return parameters;
    }
}
