package com.alvilin.client.persistence;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.server.ejb.persistence.FindEpvVarValueFilter;
import com.alvilin.utility.WLELoggerUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Singleton factory for EPV variable values. Every lookup uses VersioningContext.none(), so the
 * snapshot or branch to search is carried only by the FindEpvVarValueFilter.
 */
public class EpvVarValueFactory extends
        AbstractUnversionedPOFactory<POType.EpvVarValue,EpvVarValue>
{
    private static Logger logger = Logger.getLogger(
            WLELoggerConstants.WLE_LOGGER,
            "WLEPIIMessages");
    private final static String CLASS_NAME = EpvVarValueFactory.class.getName();
        
    /**
     * Created eagerly at class load; getInstance always returns this same object.
     */
    private static final EpvVarValueFactory instance = new EpvVarValueFactory();
    public static EpvVarValueFactory getInstance()
    {
        return instance;
    }

    public EpvVarValue create()
    {
        return new EpvVarValue();
    }

    protected POType.EpvVarValue getPOType()
    {
        return POType.EpvVarValue;
    }

    /**
     * Find EPV variable values in a snapshot.
     * @param snapshotId The snapshot to be searched.
     * @param epvVarId The EPV variable.
     */
    public List<EpvVarValue> findBySnapshotAndEpvVarId(ID<POType.Snapshot> snapshotId,
                                                       ID<POType.EpvVar> epvVarId)
            throws TeamWorksException
    {
        return findBySnapshotAndEpvVarRef(snapshotId,
                                          Reference.getLocalReference(epvVarId));
    }

    /**
     * Find values of EPV variables in a snapshot.
     * @param snapshotId The snapshot to be searched.
     * @param epvVarRef The EPV variable.
     */
    public List<EpvVarValue> findBySnapshotAndEpvVarRef(ID<POType.Snapshot> snapshotId,
                                                        Reference<POType.EpvVar> epvVarRef)
            throws TeamWorksException
    {
        // Passes null where findValuesAfterCutoffBySnapshotAndEpvVarRef passes its effectiveSince
        // cutoff.
        return psDelegate.findByFilter(VersioningContext.none(),
                                       getPOType(),
                                       new FindEpvVarValueFilter(snapshotId, epvVarRef,null));
    }


    /**
     * Find EPV variable values in the tip of a branch.
     * @param branchId The branch to be searched.
     * @param epvVarId The EPV variable.
     */
    public List<EpvVarValue> findByBranchAndEpvVarId(ID<POType.Branch> branchId,
                                                     ID<POType.EpvVar> epvVarId)
            throws TeamWorksException
    {
        return findByBranchAndEpvVarRef(branchId,
                                        Reference.getLocalReference(epvVarId));
    }

    /**
     * Find values of EPV variables in the tip of a branch
     * @param branchId The branch to be searched.
     * @param epvVarRef The EPV variable.
     */
    public List<EpvVarValue> findByBranchAndEpvVarRef(ID<POType.Branch> branchId,
                                                      Reference<POType.EpvVar> epvVarRef)
            throws TeamWorksException
    {
        return psDelegate.findByFilter(VersioningContext.none(),
                                       getPOType(),
                                       new FindEpvVarValueFilter(branchId, true, epvVarRef,null));
    }

    /**
     * Finds EPV variable values filtered by an effective on cut off date.
     * @param snapshotId The snapshot in which to find the values.
     * @param epvVarRef The reference to the EPV variable to find values for.
     * @param effectiveSince The effective on date to use as a cut off filter.
     * @return The matched values.
     * @throws TeamWorksException
     */
    public List<EpvVarValue> findValuesAfterCutoffBySnapshotAndEpvVarRef(ID<POType.Snapshot> snapshotId,
                                                                         Reference<POType.EpvVar> epvVarRef,
                                                                         Date effectiveSince)
            throws TeamWorksException
    {
        return psDelegate.findByFilter(VersioningContext.none(),
                                       getPOType(),
                                       new FindEpvVarValueFilter(snapshotId, epvVarRef, effectiveSince));
    }

    /**
     * Returns the current value of an EPV variable in a snapshot.  The current
     * value is the latest one whose effective on date is not after the
     * server's current time.  Returns null if there is no such value or the
     * lookup fails.
     */
    public EpvVarValue getCurrentValueNoDefault(Reference<POType.EpvVar> epvVarRef,
                                                 ID<POType.Snapshot>     snapshotId)
    {
        try
        {
            // The reference date is the server's time, not the client's clock. A failure to reach
            // the server is logged and turned into null, the same result as "no value", so callers
            // cannot tell the two apart.
            return getCurrentValueNoDefault(epvVarRef, snapshotId,
                                 ClientServicesDelegateFactory.getInstance().newInstance().getServerTime());
        }
        catch (TeamWorksException e)
        {
            WLELoggerUtils.logError(logger, "process_server.src_clnt.failed.getting.epv.var.val",
                            new Object[]{e}, e);
            return null;
        }
    }

    /**
     * Returns the value of an EPV variable in a snapshot.  The value returned
     * is the one closest to the given reference date (as long as it isn't after
     * the reference date).  If several values share that effective on date,
     * the first of them after sorting by effective on date is used.  If there
     * is no value for the given reference date, then null is returned.
     * @param epvVarRef The EpvVar reference.
     * @param snapshotId The snapshot to be searched.
     * @param referenceDate The reference date.
     * @return The matched value, or null if none found.
     * @throws TeamWorksException
     */
    public EpvVarValue getCurrentValueNoDefault(Reference<POType.EpvVar> epvVarRef,
                                                ID<POType.Snapshot>     snapshotId,
                                                Date                    referenceDate)
            throws TeamWorksException
    {
        List<EpvVarValue> values = findBySnapshotAndEpvVarRef(snapshotId, epvVarRef);
        // Sorts the list returned by the finder in place, so that list must be modifiable. The
        // ordering is ascending by effectiveOn, and a value with a null effectiveOn throws here.
        // Collections.sort is stable, so values with equal dates keep the order the query returned
        // them in.
        Collections.sort(values, new Comparator<EpvVarValue>()
        {
            public int compare(EpvVarValue v1, EpvVarValue v2)
            {
                if (v1.getEffectiveOn().after(v2.getEffectiveOn()))
                {
                    return 1;
                }
                else if (v1.getEffectiveOn().before(v2.getEffectiveOn()))
                {
                    return -1;
                }
                return 0;
            }
        });
        EpvVarValue value = null;
        for (EpvVarValue cur : values)
        {
            // Inclusive of referenceDate, because a value effective exactly then qualifies.
            // Replacement needs a strictly later date, so the first of several tied values is
            // kept. Example: values effective on days 1, 5 and 9 with reference day 6 give the
            // day-5 value.
            if(!cur.getEffectiveOn().after(referenceDate)
                && (value == null
                    || cur.getEffectiveOn().after(value.getEffectiveOn())))
            {
                value = cur;
            }
        }
        // Null when the list is empty or every value is effective after referenceDate.
        return value;
    }

    /**
     * Returns the value of an EPV variable in a snapshot or branch tip.  The
     * value returned is the one closest to the given reference date (as long
     * as it isn't after the reference date).  If several values share that
     * effective on date, the first one found is used.  If there is no value
     * for the given reference date, then a new value holding the default
     * value of the epvVar is returned.
     * @param rootContext The VersioningContext for finding values.  If a tip,
     *                    its branch is searched, otherwise its snapshot.
     * @param epvVar The epv variable in question.
     * @param referenceDate The reference date.
     * @return The matched value, or the default value.
     * @throws TeamWorksException
     */
    public EpvVarValue getCurrentValue( VersioningContext rootContext,
                                        EpvVar epvVar, Date referenceDate )
            throws TeamWorksException
    {
        // Only one of branchId and snapshotId is set, depending on tip. The other stays null and
        // is copied that way into a default value below.
        ID<POType.Branch> branchId = null;
        ID<POType.Snapshot> snapshotId = null;
        boolean tip = rootContext.isTip();
        List<EpvVarValue> values;
        if( tip )
        {
           branchId = rootContext.getBranchId();
           values = findByBranchAndEpvVarId(
                             branchId, epvVar.getId());
        }
        else
        {
           snapshotId = rootContext.getSnapshotId();
           values = findBySnapshotAndEpvVarId(
                             snapshotId, epvVar.getId());
        }
        EpvVarValue value = null;
        // Same selection as the snapshot-only overload but without sorting, so among tied dates
        // the first in query order wins.
        for (EpvVarValue cur : values)
        {
            if(!cur.getEffectiveOn().after(referenceDate)
                && (value == null
                    || cur.getEffectiveOn().after(value.getEffectiveOn())))
            {
                value = cur;
            }
        }
        // The default is only built in memory by create() and is not saved here. It takes its
        // effective-on from setEffectiveOnNow, not from referenceDate.
        if( value == null  )
        {
            value = create();
            value.setSnapshotId(snapshotId);
            value.setBranchId(branchId);
            value.setTip(tip);
            value.setEpvVarId(epvVar.getId());
            value.setValue(epvVar.getDefaultValue());
            value.setEffectiveOnNow();
        }
        return value;
    }

    /**
     * Returns the value of an EPV variable in a snapshot or branch tip for
     * the server's current time, as getCurrentValue with a reference date
     * does.
     * @param rootContext The VersioningContext for finding values.  If a tip,
     *                    its branch is searched, otherwise its snapshot.
     * @param epvVar The epv variable in question.
     * @return The matched value, or the default value, or null if the lookup
     *         fails.
     */
    public EpvVarValue getCurrentValue( VersioningContext rootContext,
                                        EpvVar epvVar )
    {
        try
        {
            // Null means the server time could not be fetched. A missing value gives the default
            // instead.
            return getCurrentValue(rootContext, epvVar,
                                   ClientServicesDelegateFactory.getInstance().newInstance().getServerTime());
        }
        catch (TeamWorksException e)
        {
            WLELoggerUtils.logError(logger, "process_server.src_clnt.failed.getting.epv.var.val",
                            new Object[]{e}, e);
            return null;
        }
    }
}
