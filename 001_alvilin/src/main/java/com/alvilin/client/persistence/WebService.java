/*
 * Holds a web service row's id and name and writes them out as one XML element.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WebService
{
    private ID<POType.WebService> id;
    private String name;

    public WebService(ResultSet rs) throws SQLException
    {
        id = new ID<POType.WebService>(rs.getLong("id"));
        name = rs.getString("name");
    }

    public String toXMLString()
    {
        // For id 7 and name Calc this gives <webService id="7" name="Calc"/>.
        return "<webService id=\"" + id.getValue() + "\" name=\"" + name + "\"/>";
    }
}
