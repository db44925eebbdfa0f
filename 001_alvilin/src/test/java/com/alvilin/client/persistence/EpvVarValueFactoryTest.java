/*
 * Checks EpvVarValueFactory's finders and current-value lookups against rows that the
 * test-data.sql script loads into the configured database once before the tests. Expected results
 * are the val strings of those rows, compared as ordered lists, so both the rows chosen and their
 * order are checked. The last test points the JDBC URL at a database that cannot be opened and
 * expects null answers, each failure logged once.
 */
package com.alvilin.client.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.logger.WLELoggerConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.BeforeClass;
import org.junit.Test;

public class EpvVarValueFactoryTest
{
    private static final EpvVarValueFactory factory = EpvVarValueFactory.getInstance();
    private static final ID<POType.Snapshot> V1 = new ID<POType.Snapshot>(1);
    private static final ID<POType.EpvVar> VAR = new ID<POType.EpvVar>(1);
    private static final Reference<POType.EpvVar> VAR_REF = Reference.getLocalReference(VAR);

    @BeforeClass
    public static void loadRows() throws Exception
    {
        try (Connection connection = DriverManager.getConnection(TWConfiguration.getInstance().getServer().getJdbcUrl()))
        {
            // RUNSCRIPT is the H2 command that runs an SQL script; doing it in @BeforeClass puts
            // the rows in place once for every test of the class.
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:test-data.sql'");
        }
    }

    private static Date day(int day)
    {
        // Only days 1 to 9 give valid timestamp text, because the day is appended after a fixed
        // zero; the result is midnight of that day in the JVM's time zone.
        return Timestamp.valueOf("2026-01-0" + day + " 00:00:00");
    }

    private static List<String> values(List<EpvVarValue> list)
    {
        List<String> values = new ArrayList<String>();
        for (EpvVarValue value : list)
        {
            values.add(value.getValue());
        }
        return values;
    }

    @Test
    public void findersReturnTheMatchingRows() throws Exception
    {
        // Expects every value of variable 1 in snapshot 1 in this exact order, both day 5 rows
        // included.
        assertEquals(Arrays.asList("day 1", "day 5", "day 5 tied", "day 9"),
                     values(factory.findBySnapshotAndEpvVarId(V1, VAR)));
        assertEquals(Arrays.asList("tip day 2"),
                     values(factory.findByBranchAndEpvVarId(new ID<POType.Branch>(2), VAR)));
        // Expects an inclusive cutoff: the values effective exactly at day(5) are kept.
        assertEquals(Arrays.asList("day 5", "day 5 tied", "day 9"),
                     values(factory.findValuesAfterCutoffBySnapshotAndEpvVarRef(V1, VAR_REF, day(5))));
    }

    @Test
    public void currentValueNoDefaultIsTheLatestNotAfterTheDate() throws Exception
    {
        // Of the two rows effective at day 5, the test expects the one named day 5.
        assertEquals("day 5", factory.getCurrentValueNoDefault(VAR_REF, V1, day(6)).getValue());
        assertEquals("day 1", factory.getCurrentValueNoDefault(VAR_REF, V1, day(1)).getValue());
        // A date equal to an effective time counts as reached, while one millisecond before the
        // earliest value leaves none, so null.
        assertNull(factory.getCurrentValueNoDefault(VAR_REF, V1, new Date(day(1).getTime() - 1)));
        // the server's time is after all values
        assertEquals("day 9", factory.getCurrentValueNoDefault(VAR_REF, V1).getValue());
    }

    @Test
    public void currentValueOfSnapshotOrTipOrTheDefault() throws Exception
    {
        EpvVar epvVar = new EpvVar(VAR, "default");
        assertEquals("day 5", factory.getCurrentValue(VersioningContext.forSnapshot(V1, false), epvVar, day(6)).getValue());
        // The expected tip day 2 is the value found for branch 2, so snapshot 3 must be the tip of
        // that branch.
        VersioningContext tip = VersioningContext.forSnapshot(new ID<POType.Snapshot>(3), true);
        assertEquals("tip day 2", factory.getCurrentValue(tip, epvVar, day(6)).getValue());

        // At day 1 no tip value is effective yet, so the variable's default comes back with an
        // effective time set; the size check after it shows the default was not stored as a branch
        // row.
        EpvVarValue value = factory.getCurrentValue(tip, epvVar, day(1));
        assertEquals("default", value.getValue());
        assertNotNull(value.getEffectiveOn());
        assertEquals(1, factory.findByBranchAndEpvVarId(new ID<POType.Branch>(2), VAR).size());
    }

    @Test
    public void unreachableDatabaseGivesNullAndIsLogged()
    {
        final List<String> messages = new ArrayList<String>();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record) { messages.add(new SimpleFormatter().formatMessage(record)); }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER);
        logger.addHandler(handler);
        String url = System.getProperty("server.jdbcUrl");
        // IFEXISTS=TRUE stops H2 from creating the named in-memory database, so every connection
        // fails; finally restores the old URL and removes the handler.
        System.setProperty("server.jdbcUrl", "jdbc:h2:mem:missing;IFEXISTS=TRUE");
        try
        {
            assertNull(factory.getCurrentValueNoDefault(VAR_REF, V1));
            assertNull(factory.getCurrentValue(VersioningContext.forSnapshot(V1, false), new EpvVar(VAR, "default")));
            // Two failed lookups are expected to leave exactly two log messages.
            assertEquals(2, messages.size());
            assertTrue(messages.get(0), messages.get(0).startsWith("Failed getting the EPV variable value: "));
        }
        finally
        {
            System.setProperty("server.jdbcUrl", url);
            logger.removeHandler(handler);
        }
    }
}
