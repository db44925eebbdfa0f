/*
 * Carries one EPV variable value, made either from a query row or by a caller that fills it
 * through the setters.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * A value of an EPV variable in a snapshot or a branch tip, effective from effectiveOn.
 */
public class EpvVarValue
{
    private ID<POType.Snapshot> snapshotId;
    private ID<POType.Branch> branchId;
    private boolean tip;
    private ID<POType.EpvVar> epvVarId;
    private String value;
    private Date effectiveOn;

    /**
     * Left empty for callers that build a value through the setters instead of from a row.
     */
    public EpvVarValue()
    {
    }

    /**
     * Only the value and its effective time come from the row; the snapshot, branch, tip flag and
     * variable id keep their initial null or false.
     */
    public EpvVarValue(ResultSet rs) throws SQLException
    {
        value = rs.getString("val");
        effectiveOn = rs.getTimestamp("effective_on");
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public void setBranchId(ID<POType.Branch> branchId)
    {
        this.branchId = branchId;
    }

    public void setTip(boolean tip)
    {
        this.tip = tip;
    }

    public void setEpvVarId(ID<POType.EpvVar> epvVarId)
    {
        this.epvVarId = epvVarId;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public Date getEffectiveOn()
    {
        return effectiveOn;
    }

    /**
     * Uses the clock of the running process, not of the database, at the moment of the call.
     */
    public void setEffectiveOnNow()
    {
        effectiveOn = new Date();
    }
}
