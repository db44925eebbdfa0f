/*
 * Searches persistent objects over plain JDBC. findByFilter joins a POType's table and a
 * FindFilter's conditions into one SELECT, binds the filter's parameters in order and builds one
 * object per row through the type's read. Each call opens its own connection, so a delegate holds
 * no state and one instance can be reused.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.FindFilter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PersistenceServicesDelegateFactory
{
    private static final PersistenceServicesDelegateFactory instance = new PersistenceServicesDelegateFactory();

    public static PersistenceServicesDelegateFactory getInstance()
    {
        return instance;
    }

    public PersistenceServicesDelegate newInstance()
    {
        return new PersistenceServicesDelegate();
    }

    /**
     * Reads persistent objects in this process over JDBC from the database that the server.jdbcUrl
     * setting names.
     */
    public static class PersistenceServicesDelegate
    {
        public <PO> List<PO> findAll(VersioningContext context, POType<PO> type) throws TeamWorksException
        {
            return findByFilter(context, type, new FindFilter());
        }

        /**
         * @return a modifiable list of the objects of the type that match the filter; the filter
         * names the snapshot or branch to search, so the context is not read
         */
        public <PO> List<PO> findByFilter(VersioningContext context, POType<PO> type, FindFilter filter)
            throws TeamWorksException
        {
            // For POType.Project and a filter with one condition this gives SELECT * FROM project
            // WHERE short_name = ?, because getWhere starts with the WHERE keyword itself.
            String sql = "SELECT * FROM " + type.getTable() + filter.getWhere();
            // The URL is looked up on each call, so a server.jdbcUrl system property set at run
            // time takes effect at once; the try closes statement and connection on every exit.
            try (Connection connection = DriverManager.getConnection(TWConfiguration.getInstance().getServer().getJdbcUrl());
                 PreparedStatement statement = connection.prepareStatement(sql))
            {
                List<Object> parameters = filter.getParameters();
                for (int i = 0; i < parameters.size(); i++)
                {
                    // JDBC numbers parameters from 1, so list entry i binds to placeholder i + 1,
                    // in the order the conditions were added.
                    statement.setObject(i + 1, parameters.get(i));
                }
                List<PO> result = new ArrayList<PO>();
                ResultSet rs = statement.executeQuery();
                while (rs.next())
                {
                    result.add(type.read(rs));
                }
                return result;
            }
            catch (Exception e)
            {
                // Failures of connecting, querying or building an object all end here, wrapped
                // with the SQL text.
                throw new TeamWorksException("Cannot run " + sql, e);
            }
        }
    }
}
