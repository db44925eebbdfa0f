/*
 * Looks up projects by short name through the unversioned factory base, which runs each search
 * with a context of no snapshot.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;
import com.alvilin.server.ejb.persistence.FindFilter;

public class ProjectFactory extends AbstractUnversionedPOFactory<POType.Project,Project>
{
    private static final ProjectFactory instance = new ProjectFactory();
    public static ProjectFactory getInstance()
    {
        return instance;
    }

    protected POType.Project getPOType()
    {
        return POType.Project;
    }

    /**
     * @return the project with the short name, or null if there is none
     */
    public Project findByShortName(String shortName) throws TeamWorksException
    {
        // If several rows share the short name, the first one the database returns wins, in no set
        // order.
        return findFirst(new FindFilter().add("short_name = ?", shortName));
    }
}
