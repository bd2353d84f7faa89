/*
 * Checks takeSample at the top level through AgentFixture. The tests cover a due run's
 * connections, product examination, table counts and created warehouse objects; a run scheduled
 * twelve hours away that does nothing; the simulated IRA loop of two runs; and KSYException for an
 * unknown action and for a Derby warehouse.
 */
package com.syrerio.twh.ksy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrerio.twh.ksy.core.KSYException;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;

public class TakeSampleTest {
    @Rule
    public AgentFixture agent = new AgentFixture();

    @Test
    public void dueRunSetsUpWarehouseReadsBothProductsAndDoesEveryRawTable() throws Throwable {
        agent.createSampleRawTables();
        String out = agent.run("takeSample");
        for (String con : new String[] {"con1", "conwork1", "conwork2"}) {
            assertTrue(con, out.contains("created connection: (" + con + ")"));
        }
        assertTrue(out, out.contains("Examining product : (Sample OS)") && out.contains("Examining product : (Sample Network)"));
        assertTrue(out, out.contains("Tables attempted : (3) Tables succeeded : (3) Tables failed : (0)"));
        // Selecting from SYSIBM.SYSDUMMY1 returns one row of three counts: the control tables,
        // their indexes and the rows of DB2STUB.FUNCTIONS.
        assertEquals(Collections.singletonList(Arrays.asList(3, 3, 10)), agent.rows("SELECT"
            + " (SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME IN ('WAREHOUSEMARKER', 'WAREHOUSEAGGREGLOG', 'WAREHOUSEID')),"
            + " (SELECT COUNT(*) FROM SYS.SYSCONGLOMERATES WHERE CONGLOMERATENAME IN ('WHMARKERX', 'WHAGGLOGX', 'WHOUSEIDX')),"
            + " (SELECT COUNT(*) FROM DB2STUB.FUNCTIONS) FROM SYSIBM.SYSDUMMY1"));
    }

    @Test
    public void runNotDueLogsTheTimesAndDoesNothing() throws Throwable {
        // Twelve hours from now is never the current hour. The 12-hour form maps 0 to 12 AM, 12 to
        // 12 PM and 15 to 3 PM.
        int hour = (LocalTime.now().getHour() + 12) % 24;
        agent.set("KSY_ON_DEMAND", "N");
        agent.set("KSY_HOUR_TO_RUN", "" + (hour % 12 == 0 ? 12 : hour % 12));
        agent.set("KSY_HOUR_AM_PM", hour < 12 ? "AM" : "PM");
        String out = agent.run("takeSample");
        assertTrue(out, out.contains("Now time       : ") && out.contains("Hour: (" + hour + ") Min: (0)"));
        assertTrue(out, out.contains("No work to do according to current schedule"));
        // A run that is not due must not connect to the warehouse at all.
        assertTrue(out, !out.contains("Connecting to the warehouse"));
    }

    @Test
    public void simulatedIraRunsTwiceWithOneSleep() throws Throwable {
        // A 1-second interval with two simulations gives two completed runs and one sleep between
        // them.
        agent.property("ibm.tdw.simulateIRAIntervalSeconds", "1");
        agent.property("ibm.tdw.numberOfIRASimulations", "2");
        String out = agent.run("takeSample");
        assertEquals(2, out.split("Summarization and pruning agent successfully ended").length - 1);
        assertEquals(1, out.split("Start sleep for 1 seconds").length - 1);
        assertTrue(out, out.contains("Break out, got to end of runs"));
    }

    @Test
    public void otherActionsAndWarehousesOtherThanDb2OracleMicrosoftFail() throws Throwable {
        assertFails("Invalid action", "sample");
        // An in-memory Derby database serves as a warehouse product the agent does not support.
        agent.set("KSY_WAREHOUSE_DRIVER", "org.apache.derby.iapi.jdbc.AutoloadedDriver");
        agent.set("KSY_WAREHOUSE_URL", "jdbc:derby:memory:plain;create=true");
        assertFails("Unsupported Database Product", "takeSample");
    }

    private void assertFails(String message, String action) throws Throwable {
        // fail() throws an AssertionError, which the KSYException catch does not take, so a run
        // that ends normally fails the test.
        try {
            agent.run(action);
            fail("no failure");
        } catch (KSYException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
