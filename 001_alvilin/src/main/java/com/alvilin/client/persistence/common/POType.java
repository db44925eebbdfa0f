package com.alvilin.client.persistence.common;

import java.sql.ResultSet;

/**
 * The kinds of persistent objects: each has one nested type and one constant of the same name,
 * and names the table its objects are read from.
 */
public class POType<PO>
{
    private final String table;
    private final Class<PO> poClass;

    protected POType(String table, Class<PO> poClass)
    {
        this.table = table;
        this.poClass = poClass;
    }

    public String getTable()
    {
        return table;
    }

    /**
     * Makes the persistent object of the current row through its ResultSet constructor.
     */
    public PO read(ResultSet rs) throws Exception
    {
        return poClass.getConstructor(ResultSet.class).newInstance(rs);
    }

    public static final class Project extends POType<com.alvilin.client.persistence.Project>
    {
        private Project() { super("project", com.alvilin.client.persistence.Project.class); }
    }
    public static final Project Project = new Project();

    public static final class Branch extends POType<com.alvilin.client.persistence.Branch>
    {
        private Branch() { super("branch", com.alvilin.client.persistence.Branch.class); }
    }
    public static final Branch Branch = new Branch();

    public static final class Snapshot extends POType<com.alvilin.client.persistence.Snapshot>
    {
        private Snapshot() { super("snapshot", com.alvilin.client.persistence.Snapshot.class); }
    }
    public static final Snapshot Snapshot = new Snapshot();

    public static final class WebService extends POType<com.alvilin.client.persistence.WebService>
    {
        private WebService() { super("web_service", com.alvilin.client.persistence.WebService.class); }
    }
    public static final WebService WebService = new WebService();

    /** EPV variables are made by their callers and not read, so this kind names no table. */
    public static final class EpvVar extends POType<com.alvilin.client.persistence.EpvVar>
    {
        private EpvVar() { super(null, com.alvilin.client.persistence.EpvVar.class); }
    }
    public static final EpvVar EpvVar = new EpvVar();

    public static final class EpvVarValue extends POType<com.alvilin.client.persistence.EpvVarValue>
    {
        private EpvVarValue() { super("epv_var_value", com.alvilin.client.persistence.EpvVarValue.class); }
    }
    public static final EpvVarValue EpvVarValue = new EpvVarValue();
}
