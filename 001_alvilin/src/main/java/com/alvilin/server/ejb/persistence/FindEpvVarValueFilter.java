package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.util.Date;

/**
 * Finds the values of one EPV variable in a snapshot or in a branch, effective on or after
 * effectiveSince where that is not null.
 */
public class FindEpvVarValueFilter extends FindFilter
{
    public FindEpvVarValueFilter(ID<POType.Snapshot> snapshotId, Reference<POType.EpvVar> epvVarRef,
                                 Date effectiveSince)
    {
        add("snapshot_id = ?", snapshotId);
        addEpvVar(epvVarRef, effectiveSince);
    }

    /**
     * @param tip true for the values in the tip of the branch
     */
    public FindEpvVarValueFilter(ID<POType.Branch> branchId, boolean tip, Reference<POType.EpvVar> epvVarRef,
                                 Date effectiveSince)
    {
        add("branch_id = ?", branchId).add("is_tip = ?", tip);
        addEpvVar(epvVarRef, effectiveSince);
    }

    private void addEpvVar(Reference<POType.EpvVar> epvVarRef, Date effectiveSince)
    {
        add("epv_var_id = ?", epvVarRef.getId());
        if (effectiveSince != null)
        {
            add("effective_on >= ?", effectiveSince);
        }
    }
}
