package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;
import com.alvilin.server.ejb.persistence.FindFilter;

public class SnapshotFactory extends AbstractUnversionedPOFactory<POType.Snapshot,Snapshot>
{
    private static final String IN_PROJECT = "project_id = (SELECT id FROM project WHERE short_name = ?)";

    private static final SnapshotFactory instance = new SnapshotFactory();
    public static SnapshotFactory getInstance()
    {
        return instance;
    }

    protected POType.Snapshot getPOType()
    {
        return POType.Snapshot;
    }

    /**
     * @return the snapshot with the name in the project with the short name, or null if there is none
     */
    public Snapshot findByNameInProject(String projectShortName, String name) throws TeamWorksException
    {
        return findFirst(new FindFilter().add(IN_PROJECT, projectShortName).add("name = ?", name));
    }

    /**
     * @return the default snapshot of the project with the short name, or null if there is none
     */
    public Snapshot findDefaultInProject(String projectShortName) throws TeamWorksException
    {
        return findFirst(new FindFilter().add(IN_PROJECT, projectShortName).add("is_default = ?", true));
    }

    /**
     * @return the tip snapshot of the branch, or null if there is none
     */
    public Snapshot getTipOfBranch(ID<POType.Branch> branchId) throws TeamWorksException
    {
        return findFirst(new FindFilter().add("id = (SELECT tip_snapshot_id FROM branch WHERE id = ?)", branchId));
    }
}
