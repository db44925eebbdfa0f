/*
 * Finds a web service by name within one snapshot, taking the snapshot id from a versioning
 * context and running the search through the unversioned factory base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.server.ejb.persistence.FindFilter;

public class WebServiceFactory extends AbstractUnversionedPOFactory<POType.WebService,WebService>
{
    private static final WebServiceFactory instance = new WebServiceFactory();
    public static WebServiceFactory getInstance()
    {
        return instance;
    }

    protected POType.WebService getPOType()
    {
        return POType.WebService;
    }

    /**
     * @return the web service with the name in the context's snapshot, or null if there is none
     */
    public WebService findByName(VersioningContext context, String name) throws TeamWorksException
    {
        // The two conditions are joined with AND, so the name has to match within that snapshot;
        // of several matches the first row returned wins.
        return findFirst(new FindFilter().add("snapshot_id = ?", context.getSnapshotId()).add("name = ?", name));
    }
}
