package com.alvilin.client.persistence.common;

import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.server.ejb.persistence.FindFilter;

import java.util.List;

/**
 * Base of the factories of persistent objects of the kind T.
 */
public abstract class AbstractUnversionedPOFactory<T extends POType<PO>, PO>
{
    protected PersistenceServicesDelegateFactory.PersistenceServicesDelegate psDelegate =
        PersistenceServicesDelegateFactory.getInstance().newInstance();

    protected abstract T getPOType();

    /**
     * @return the first object that matches the filter, or null if none does
     */
    protected PO findFirst(FindFilter filter) throws TeamWorksException
    {
        List<PO> result = psDelegate.findByFilter(VersioningContext.none(), getPOType(), filter);
        return result.isEmpty() ? null : result.get(0);
    }
}
