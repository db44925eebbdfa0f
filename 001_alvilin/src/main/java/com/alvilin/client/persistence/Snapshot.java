/*
 * Holds a snapshot row's id, read from the id column when POType.Snapshot builds the object from a
 * query result.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Snapshot
{
    private ID<POType.Snapshot> id;

    public Snapshot(ResultSet rs) throws SQLException
    {
        id = new ID<POType.Snapshot>(rs.getLong("id"));
    }

    public ID<POType.Snapshot> getId()
    {
        return id;
    }
}
