/*
 * Checks pruning and archiving by the agent through AgentFixture. The @Before method rewrites
 * Sample_Disk's -16824 portal line. Each test then runs takeSample once to set up the tables,
 * inserts raw and hourly rows for two nodes at set ages before the current hour, and runs
 * takeSample again. Finally it compares the rows that survive, and in one test the archive files,
 * with lists built by the same time helpers.
 */
package com.syrerio.twh.ksy;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class PruneTest {
    /**
     * Computed once per class, truncated to the hour. Every inserted and expected time is an
     * offset from this one value, so the candle strings match exactly.
     */
    private static final LocalDateTime HOUR = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
    private static final String[] NODES = {"nodeA", "nodeB"};
    /**
     * The query stops inside the quoted table name. Callers append "\"" for the raw table or
     * "_H\"" for the hourly one, and the third assertion swaps Disk for CPU.
     */
    private static final String DISK = "SELECT RTRIM(\"System_Name\"), WRITETIME FROM \"ITMUSER\".\"Sample_Disk";
    @Rule
    public AgentFixture agent = new AgentFixture();

    @Before
    public void diskPrunesWeekOneYearHourOneMonthRawTwoDays() throws Exception {
        // week is pruned but not summarized (no _W table): the prunings after it must still run
        agent.portal("Sample_Disk", "-16824 ", "-16824 [-16838,0,-16834,-16838,0,-16834,-16838,0,-16834,-16837,1,-16834,"
            + "-16838,0,-16834,-16837,1,-16835,-16837,2,-16836]");
    }

    @Test
    public void rowsOlderThanTheSettingsGoForEachNodeAndATableNotPrunedKeepsAll() throws Throwable {
        // Replaces Sample_CPU's two portal lines; the last assertion then expects every Sample_CPU
        // row to remain.
        agent.portal("Sample_CPU", "-16821 ", "-16821 [-16823,-16823,-16823,-16823,-16823,-16823]");
        agent.portal("Sample_CPU", "-16824 ", "-16824 [" + String.join(",", Collections.nCopies(7, "-16838,0,-16834")) + "]");
        agent.createSampleRawTables();
        // This first run creates the summary tables, including Sample_Disk_H, that hourly()
        // inserts into before the second run.
        agent.run("takeSample");
        for (String node : NODES) {
            // Raw ages of 1, 24, 72 and 240 hours: with raw data kept two days, only the 1- and
            // 24-hour Sample_Disk rows remain.
            for (int hours : new int[] {1, 24, 72, 240}) {
                raw(node, hours);
                agent.sql("INSERT INTO \"ITMUSER\".\"Sample_CPU\" VALUES (0, ?, ?, ?, 1, 5.5)", candle(at(hours)), node,
                    candle(at(hours)));
            }
            // Hourly rows are 20, 40 and 90 days old; only the 20-day row is within one month, so
            // it alone survives.
            for (int days : new int[] {20, 40, 90}) hourly(node, days * 24);
        }
        agent.run("takeSample");
        // rows(1, 24) yields each node with its 1-hour then 24-hour candle. Candle strings have a
        // fixed width, so the newer time sorts higher, which matches "ORDER BY 1, 2 DESC".
        assertEquals(rows(1, 24), agent.rows(DISK + "\" ORDER BY 1, 2 DESC"));
        // The '/h' filter keeps only rows inserted by hourly(), leaving out the hour rows the
        // second run summarizes from the raw rows with mount point '/'.
        assertEquals(rows(20 * 24), agent.rows(DISK + "_H\" WHERE \"Mount_Point\" = '/h' ORDER BY 1, 2 DESC"));
        assertEquals(rows(1, 24, 72, 240), agent.rows(DISK.replace("Disk", "CPU") + "\" ORDER BY 1, 2 DESC"));
    }

    @Test
    public void archiveFilesInUserHomeHoldExactlyThePrunedRows() throws Throwable {
        // Archiving is switched on, and user.home is set to a folder inside the work directory,
        // where the archive files are then read by table name.
        agent.set("KSY_ARCHIVE_ENABLED", "Y");
        File home = new File(agent.workDir, "home");
        home.mkdir();
        agent.property("user.home", home.getPath());
        // Timestamp is Sample_Disk's aggregation time, WRITETIME an ordinary column (and not in the _H table)
        agent.portal("Sample_Disk", "-1022 Timestamp", "-1022 Timestamp\n-16052 true");
        agent.createSampleRawTables();
        agent.run("takeSample");
        List<String> rawLines = new ArrayList<>();
        List<String> hourLines = new ArrayList<>();
        for (String node : NODES) {
            raw(node, 24);
            raw(node, 72);
            hourly(node, 20 * 24);
            hourly(node, 40 * 24);
            // Timestamp.valueOf prints e.g. "10:00:00.0". The replace turns only the final ":00.0"
            // into ":30.0", so the expected line carries 10:00:30.0 in its second field and
            // 10:00:00.0 in its fourth.
            String t = "\"" + Timestamp.valueOf(at(72)) + "\"";
            rawLines.add("0," + t.replace(":00.0", ":30.0") + ",\"" + node + "\"," + t + ",\"/\",100");
            // Only the 72-hour raw rows and the 40-day hourly rows are expected in the archives;
            // the 24-hour and 20-day rows are kept in the tables.
            t = "\"" + Timestamp.valueOf(at(40 * 24)) + "\"";
            hourLines.add("4,0," + t + ",0,0,0," + t + ",\"" + node + "\"," + t + ",\"/h\",1,9,5");
        }
        agent.run("takeSample");
        assertEquals(rawLines, archive(home, "Sample_Disk"));
        assertEquals(hourLines, archive(home, "Sample_Disk_H"));
        // After archiving, the raw table holds only each node's 24-hour row.
        assertEquals(rows(24), agent.rows(DISK + "\" ORDER BY 1, 2 DESC"));
    }

    /** A raw Sample_Disk row written hoursBack hours before this hour; its Timestamp is 30 seconds later. */
    private void raw(String node, int hoursBack) throws Exception {
        // WRITETIME is the hour itself and Timestamp is 30 seconds later, so the two columns
        // differ.
        agent.sql("INSERT INTO \"ITMUSER\".\"Sample_Disk\" VALUES (0, ?, ?, ?, '/', 100)", candle(at(hoursBack)), node,
            candle(at(hoursBack).plusSeconds(30)));
    }

    /** A Sample_Disk_H row for the hour hoursBack hours before this one, mount point /h. */
    private void hourly(String node, int hoursBack) throws Exception {
        String t = candle(at(hoursBack));
        // The same candle string fills the row's three time columns; the other values are fixed.
        agent.sql("INSERT INTO \"ITMUSER\".\"Sample_Disk_H\" VALUES (4, 0, ?, 0, 0, 0, ?, ?, ?, '/h', 1, 9, 5)", t, t, node, t);
    }

    private static LocalDateTime at(int hoursBack) {
        return HOUR.minusHours(hoursBack);
    }

    private static String candle(LocalDateTime time) {
        // Gives a 16-character candle string: "1", then yyMMddHHmmss, then "000". Because the
        // width is fixed, string order equals time order.
        return time.format(DateTimeFormatter.ofPattern("'1'yyMMddHHmmss'000'"));
    }

    /** Node and candle time of each node's rows hoursBack hours back, as the DISK queries return them. */
    private static List<List<Object>> rows(int... hoursBack) {
        // Loops node by node, with ages in the order given. Callers pass ascending ages, which
        // gives descending times and matches the queries' "ORDER BY 1, 2 DESC".
        List<List<Object>> rows = new ArrayList<>();
        for (String node : NODES) {
            for (int hours : hoursBack) rows.add(Arrays.asList(node, candle(at(hours))));
        }
        return rows;
    }

    /** The lines of an archive file, with the padding of the quoted strings taken off. */
    private static List<String> archive(File home, String table) throws Exception {
        // The regex drops every run of spaces just before a quote, which strips the CHAR padding
        // in front of each closing quote.
        return Files.readAllLines(new File(home, table).toPath()).stream()
            .map(line -> line.replaceAll(" +\"", "\"")).collect(Collectors.toList());
    }
}
