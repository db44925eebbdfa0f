package com.alvilin.client.persistence.common.versioning;

import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;
import com.alvilin.server.ejb.persistence.FindFilter;

import java.util.List;

/**
 * The snapshot that a lookup is made in, and whether it is the tip of its branch.
 */
public class VersioningContext
{
    private final ID<POType.Snapshot> snapshotId;
    private final boolean tip;

    private VersioningContext(ID<POType.Snapshot> snapshotId, boolean tip)
    {
        this.snapshotId = snapshotId;
        this.tip = tip;
    }

    /**
     * A context of no snapshot.
     */
    public static VersioningContext none()
    {
        return new VersioningContext(null, false);
    }

    public static VersioningContext forSnapshot(ID<POType.Snapshot> snapshotId, boolean isTip)
    {
        return new VersioningContext(snapshotId, isTip);
    }

    public boolean isTip()
    {
        return tip;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    /**
     * @return the branch whose tip the snapshot is, or null if there is none or this context is
     * not a tip
     */
    public ID<POType.Branch> getBranchId() throws TeamWorksException
    {
        if (!tip)
        {
            return null;
        }
        List<Branch> branches = PersistenceServicesDelegateFactory.getInstance().newInstance().findByFilter(
            none(), POType.Branch, new FindFilter().add("tip_snapshot_id = ?", snapshotId));
        return branches.isEmpty() ? null : branches.get(0).getBranchId();
    }
}
