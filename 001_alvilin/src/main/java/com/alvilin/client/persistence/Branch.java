/*
 * Holds one branch row read from a ResultSet: its id, its project's id and whether it is the
 * default branch; VersioningContext reads branches this way to map a tip snapshot to its branch.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Branch
{
    private ID<POType.Branch> branchId;
    private ID<POType.Project> projectId;
    private boolean isDefault;

    public Branch(ResultSet rs) throws SQLException
    {
        branchId = new ID<POType.Branch>(rs.getLong("id"));
        projectId = new ID<POType.Project>(rs.getLong("project_id"));
        isDefault = rs.getBoolean("is_default");
    }

    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }

    public ID<POType.Project> getProjectId()
    {
        return projectId;
    }

    public boolean getIsDefault()
    {
        return isDefault;
    }
}
