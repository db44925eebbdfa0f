/*
 * Holds a project row's id, read from the id column when POType.Project builds the object from a
 * query result.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Project
{
    private ID<POType.Project> id;

    public Project(ResultSet rs) throws SQLException
    {
        id = new ID<POType.Project>(rs.getLong("id"));
    }

    public ID<POType.Project> getId()
    {
        return id;
    }
}
