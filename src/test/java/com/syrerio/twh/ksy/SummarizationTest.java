/*
 * Checks the hour, day, week, month, quarter and year tables that takeSample fills from the sample
 * raw tables. Rows are seeded through AgentFixture, and table() flattens each result row into one
 * space-joined string for comparison. The tests cover per-node count, min, max, sum, average and
 * latest time; moving times to the warehouse zone; a second run adding to existing hours; a node
 * whose time zone difference changes; a count column that targets a key; and WAREHOUSEID rows kept
 * when their replacement inserts fail.
 */
package com.syrerio.twh.ksy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.KSYException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;

public class SummarizationTest {
    /**
     * D1 is the day two days back and D2 the day one day back, each as "1" + yyMMdd; the helpers
     * append the time of day.
     */
    private static final String D1 = day(2), D2 = day(1);
    /**
     * The query ends in "Sample_CPU_", so appending "H\"" or "D\"" picks the hour or day table.
     */
    private static final String CPU = "SELECT RTRIM(\"System_Name\"), WRITETIME, SAMPLES, \"MIN_Busy_Pct\", \"MAX_Busy_Pct\","
        + " \"SUM_Busy_Pct\", \"AVG_Busy_Pct\", \"Timestamp\" FROM \"ITMUSER\".\"Sample_CPU_";
    /**
     * NIC has no FROM clause, so each caller appends the table name and any extra columns.
     */
    private static final String NIC = "SELECT RTRIM(\"System_Name\"), RTRIM(\"Interface_Name\"), WRITETIME, SAMPLES,"
        + " \"MIN_Bytes_Received\", \"MAX_Bytes_Received\", \"AVG_Bytes_Received\", \"TOT_Bytes_Received\"";
    @Rule
    public AgentFixture agent = new AgentFixture();

    @Test
    public void hourAndDayRowsHoldEachNodesCountMinMaxSumAverageAndLatest() throws Throwable {
        agent.createSampleRawTables();
        // nodeA's 10:00, 10:15 and 10:30 rows form one hour: 3 samples, min 10, max 30, sum 60,
        // average 20, latest 10:30. With 11:00's 40, the day gives 4 samples, sum 100 and average
        // 25.
        cpu("nodeA", D1 + "1000", "10"); cpu("nodeA", D1 + "1015", "20"); cpu("nodeA", D1 + "1030", "30");
        cpu("nodeA", D1 + "1100", "40"); cpu("nodeA", D2 + "0900", "5"); cpu("nodeB", D1 + "1000", "60");
        // nodeB's two rows one day back fall in the same hour: 1.5 and 2.5 give sum 4.00, average
        // 2.00 and latest 20:15.
        cpu("nodeB", D2 + "2000", "1.5"); cpu("nodeB", D2 + "2015", "2.5");
        agent.run("takeSample");
        // Each hour row's WRITETIME is the hour's start, and the last column is the latest raw
        // Timestamp within that hour.
        assertEquals(Arrays.asList("nodeA " + D1 + "100000000 3 10.00 30.00 60.00 20.00 " + D1 + "103000000",
            "nodeA " + D1 + "110000000 1 40.00 40.00 40.00 40.00 " + D1 + "110000000",
            "nodeA " + D2 + "090000000 1 5.00 5.00 5.00 5.00 " + D2 + "090000000",
            "nodeB " + D1 + "100000000 1 60.00 60.00 60.00 60.00 " + D1 + "100000000",
            "nodeB " + D2 + "200000000 2 1.50 2.50 4.00 2.00 " + D2 + "201500000"), table(CPU + "H\" ORDER BY 1, 2"));
        // Day rows start at 000000000, and their latest time is the day's last raw Timestamp.
        assertEquals(Arrays.asList("nodeA " + D1 + "000000000 4 10.00 40.00 100.00 25.00 " + D1 + "110000000",
            "nodeA " + D2 + "000000000 1 5.00 5.00 5.00 5.00 " + D2 + "090000000",
            "nodeB " + D1 + "000000000 1 60.00 60.00 60.00 60.00 " + D1 + "100000000",
            "nodeB " + D2 + "000000000 2 1.50 2.50 4.00 2.00 " + D2 + "201500000"), table(CPU + "D\" ORDER BY 1, 2"));
    }

    @Test
    public void weekMonthQuarterAndYearRowsInTheWarehouseTimeZoneSpanTheirPeriods() throws Throwable {
        agent.portal("Sample_Interface", "-16821 ", "-16821 [-16822,-16822,-16822,-16822,-16822,-16822]");
        // The -16054 list is rewritten to include hi and low, and the queries below select the HI_
        // and LOW_ columns.
        agent.portal("Sample_Interface", "-16054 ", "-16054 [min,max,avg,tot,hi,low]");
        agent.set("KSY_TIMEZONE_IND", "WAREHOUSE");
        agent.set("KSY_START_OF_WEEK_DAY", "1");
        agent.createSampleRawTables();
        // agents 5 hours behind the warehouse: New Year's Eve 20:00 is 1 January 01:00 there, 31 March 22:00 is 1 April;
        // weeks start on Monday (Sunday 11 January is in the week of Monday 5 January)
        int behind = AggTool.getCandleTimeZoneDiff() + 5 * 3600;
        String[][] rows = {{"1251231200000000", "10"}, {"1260101100000000", "20"}, {"1260111100000000", "40"},
            {"1260331220000000", "80"}, {"1260401100000000", "160"}};
        // Once shifted, 10 and 20 fall in one week, 40 in the next week, and 80 and 160 in a later
        // week. The first month holds 10, 20 and 40: 3 samples with average 70/3, stored as 23.
        for (String[] row : rows) nic(behind, "nodeA", "eth0", row[0], row[1]);
        agent.run("takeSample");
        String from = ", \"HI_Bytes_Received\", \"LOW_Bytes_Received\" FROM \"ITMUSER\".\"Sample_Interface_";
        assertEquals(Arrays.asList("nodeA eth0 1251229000000000 2 10 20 15 10 10 10", "nodeA eth0 1260105000000000 1 40 40 40 20 20 20",
            "nodeA eth0 1260330000000000 2 80 160 120 120 80 40"), table(NIC + from + "W\" ORDER BY 3"));
        assertEquals(Arrays.asList("nodeA eth0 1260101000000000 3 10 40 23 30 20 10", "nodeA eth0 1260401000000000 2 80 160 120 120 80 40"),
            table(NIC + from + "M\" ORDER BY 3"));
        // Each quarter here holds rows from only one month, so the quarter table must equal the
        // month table.
        assertEquals(table(NIC + from + "M\" ORDER BY 3"), table(NIC + from + "Q\" ORDER BY 3"));
        // All five rows fall in one year: sum 310, average 62, min 10, max 160.
        assertEquals(Arrays.asList("nodeA eth0 1260101000000000 5 10 160 62 150 80 10"), table(NIC + from + "Y\""));
    }

    @Test
    public void aStringAggregationTimeIsMovedToTheWarehouseTimeZoneOnceForEveryLevel() throws Throwable {
        // Timestamp, a candle time string, is Sample_Interface's aggregation time; the agent is 5 hours behind the
        // warehouse, so its 18:00 and 20:00 are 23:00 the same day and 01:00 the next day there (two day rows)
        agent.portal("Sample_Interface", "-16005 8", "-16005 4\n-16052 true");
        agent.set("KSY_TIMEZONE_IND", "WAREHOUSE");
        agent.createSampleRawTables();
        int behind = AggTool.getCandleTimeZoneDiff() + 5 * 3600;
        nic(behind, "nodeA", "eth0", D1 + "180000000", "10");
        nic(behind, "nodeA", "eth0", D1 + "200000000", "20");
        agent.run("takeSample");
        String rows = "SELECT SAMPLES, \"MIN_Bytes_Received\" FROM \"ITMUSER\".\"Sample_Interface_";
        // Each hour holds one sample. The day table also has two rows, because the shifted times
        // fall on different days.
        assertEquals(Arrays.asList("1 10", "1 20"), table(rows + "H\" ORDER BY 2"));
        assertEquals(Arrays.asList("1 10", "1 20"), table(rows + "D\" ORDER BY 2"));
    }

    @Test
    public void secondRunAddsOnlyNewerRowsToTheirHourAlsoForAnEmptyOrNullKey() throws Throwable {
        agent.createSampleRawTables();
        // Leaves CPU_ID NULL. Busy_Pct is 3 on the first run and 5 on the second, so that hour
        // must end with 2 samples summing 8.00.
        String cpuWithoutId = "INSERT INTO \"ITMUSER\".\"Sample_CPU\" VALUES (0, ?, 'nodeA', ?, NULL, ?)";
        // First run: eth0 at 10:00 and 10:15, plus a row with a null interface name. The second
        // run adds eth0 at 10:30 and a null-named row at 10:45, and these must join the existing
        // hours: eth0 becomes 3 samples, 100 to 200 with average 150.
        nic(0, "nodeA", "eth0", D1 + "100000000", "100"); nic(0, "nodeA", "eth0", D1 + "101500000", "150");
        nic(0, "nodeA", null, D1 + "101500000", "7");
        agent.sql(cpuWithoutId, D1 + "102001000", D1 + "102000000", 3);
        agent.run("takeSample");
        nic(0, "nodeA", "eth0", D1 + "103000000", "200"); nic(0, "nodeA", null, D1 + "104500000", "9");
        nic(0, "nodeB", "eth0", D2 + "080000000", "1000");
        agent.sql(cpuWithoutId, D1 + "104001000", D1 + "104000000", 5);
        agent.run("takeSample");
        // The null-named row's key is expected as an empty string, hence the two spaces after
        // nodeA. Its hour holds 7 and 9, with average 8.
        assertEquals(Arrays.asList("nodeA  " + D1 + "100000000 2 7 9 8 2", "nodeA eth0 " + D1 + "100000000 3 100 200 150 100",
            "nodeB eth0 " + D2 + "080000000 1 1000 1000 1000 null"),
            table(NIC + " FROM \"ITMUSER\".\"Sample_Interface_H\" ORDER BY 1, 2"));
        assertEquals(Arrays.asList("2 8.00"), table("SELECT SAMPLES, \"SUM_Busy_Pct\" FROM \"ITMUSER\".\"Sample_CPU_H\" WHERE CPU_ID IS NULL"));
    }

    @Test
    public void aNodeWhoseTimeZoneDifferenceChangesHasEachRowSummarizedOnceOnEveryPass() throws Throwable {
        agent.createSampleRawTables();
        // Same node and interface, but TMZDIFF 18000 for the 22:00 row and 14400 for the 23:00
        // row.
        nic(18000, "nodeD", "eth0", D1 + "220000000", "70"); nic(14400, "nodeD", "eth0", D1 + "230000000", "30");
        String sums = "SELECT WRITETIME, SAMPLES, \"SUM_Bytes_Received\" FROM \"ITMUSER\".\"Sample_Interface_";
        // Both passes must give identical results, so the second run must not count either row
        // again.
        for (int pass = 1; pass <= 2; pass++) {
            agent.run("takeSample");
            assertEquals(Arrays.asList(D1 + "220000000 1 70.00", D1 + "230000000 1 30.00"), table(sums + "H\" ORDER BY 1"));
            assertEquals(Arrays.asList(D1 + "000000000 2 100.00"), table(sums + "D\""));
            // The marker table keeps one row per TMZDIFF, each holding the WRITETIME of that
            // difference's last row.
            assertEquals(Arrays.asList("14400 " + D1 + "230001000", "18000 " + D1 + "220001000"),
                table("SELECT MARKERTMZDIFF, MARKERWRITETIME FROM \"ITMUSER\".WAREHOUSEMARKER WHERE ORIGINNODE LIKE 'nodeD%' ORDER BY 1"));
        }
    }

    @Test
    public void aSamplesColumnNamingAKeyColumnAmongItsTargetsStillSummarizesTheTable() throws Throwable {
        // Sample_Disk gets a count column "Samples" whose targets are Free_MB (sum) and the key Mount_Point (no summaries)
        agent.portal("Sample_Disk", "-16054 ", "-16054 [min,max,sum]\nattribute\n-16003 NSAMPLES\n-1022 Samples\n"
            + "-16005 2\n-16006 4\n-16056 [FREEMB,MOUNT]");
        agent.createSampleRawTables();
        // The raw table gets the new Samples column, and the insert's last value 1 fills it.
        agent.sql("ALTER TABLE \"ITMUSER\".\"Sample_Disk\" ADD COLUMN \"Samples\" INTEGER");
        agent.sql("INSERT INTO \"ITMUSER\".\"Sample_Disk\" VALUES (0, ?, 'nodeA', ?, '/', 100, 1)", D1 + "100001000", D1 + "100000000");
        String out = agent.run("takeSample");
        // All three tables must succeed even though one of the column's targets is the key
        // Mount_Point.
        assertTrue(out, out.contains("Tables attempted : (3) Tables succeeded : (3) Tables failed : (0)"));
        assertEquals(Arrays.asList("nodeA " + D1 + "100000000 100 100 100.00"),
            table("SELECT RTRIM(\"System_Name\"), WRITETIME, \"MIN_Free_MB\", \"MAX_Free_MB\", \"SUM_Free_MB\" FROM \"ITMUSER\".\"Sample_Disk_H\""));
    }

    @Test
    public void aFailedInsertOfAShortenedColumnNameKeepsTheOldWarehouseIdRow() throws Throwable {
        // "MIN_" + a 125-character name is longer than the 128 the database allows, so the column gets its code
        String name = "Busy_Pct" + "x".repeat(117);
        agent.portal("Sample_CPU", "-1022 Busy_Pct", "-1022 " + name);
        agent.createSampleRawTables();
        agent.sql("RENAME COLUMN \"ITMUSER\".\"Sample_CPU\".\"Busy_Pct\" TO \"" + name + "\"");
        agent.run("takeSample");
        String ids = "SELECT RTRIM(OBJECTNAME), RTRIM(ATTRNAME), RTRIM(COLUMNNAME) FROM \"ITMUSER\".WAREHOUSEID"
            + " WHERE RECTYPE = 'COL' ORDER BY 1, 2";
        List<String> rows = table(ids);
        assertTrue(rows.toString(), rows.contains("Sample_CPU_H MIN_" + name + " MIN_BUSYPCT"));
        // the next run replaces each row by delete and insert; every insert now fails
        agent.sql("UPDATE \"ITMUSER\".WAREHOUSEID SET TABLENAME = 'OLD'");
        agent.sql("ALTER TABLE \"ITMUSER\".WAREHOUSEID ADD CONSTRAINT OLDONLY CHECK (RECTYPE <> 'COL' OR TABLENAME = 'OLD')");
        assertThrows(KSYException.class, () -> agent.run("takeSample"));
        // After the failed run, WAREHOUSEID still holds exactly the COL rows captured before it.
        assertEquals(rows, table(ids));
    }

    private static String day(int back) {
        // "1" + yyMMdd, 7 characters; the day back is counted from today.
        return "1" + LocalDate.now().minusDays(back).format(DateTimeFormatter.ofPattern("yyMMdd"));
    }

    /** A Sample_CPU row of a node at a candle time yyMMddhhmm (the century digit in front), written a second later. */
    private void cpu(String node, String time, String busy) throws Exception {
        // time is 11 characters, 1yyMMddhhmm. Appending "01000" makes WRITETIME one second later,
        // and appending "00000" gives Timestamp on the minute.
        agent.sql("INSERT INTO \"ITMUSER\".\"Sample_CPU\" VALUES (0, ?, ?, ?, 0, ?)", time + "01000", node, time + "00000",
            new java.math.BigDecimal(busy));
    }

    private void nic(int tmzDiff, String node, String name, String time, String bytes) throws Exception {
        // time.substring(0, 12) keeps the first seconds digit. For "…100000000", WRITETIME becomes
        // "…100001000", one second after Timestamp.
        agent.sql("INSERT INTO \"ITMUSER\".\"Sample_Interface\" VALUES (?, ?, ?, ?, ?, ?)", tmzDiff, time.substring(0, 12) + "1000",
            node, time, name, Integer.valueOf(bytes));
    }

    private List<String> table(String query) throws Exception {
        // String.valueOf turns a SQL NULL into "null", which is how the expected lists show it.
        return agent.rows(query).stream().map(row -> row.stream().map(String::valueOf).collect(Collectors.joining(" ")))
            .collect(Collectors.toList());
    }
}
