/*
 * Builds an OLDWH database with history tables, runs the migration tool into WAREHOUS, and checks
 * the copied rows, the per-batch log in WAREHOUSEMIGLOG and the name rows in WAREHOUSEID. Each
 * test starts from fresh temporary folders for the work directory and the databases. Within a
 * test, a later run sees the tables and rows that earlier runs left. The cases cover batch sizes
 * and reruns, a NULL decimal, a source table name containing "~", and re-creating one dropped
 * table while another stays.
 */
package com.ibm.itm.khd.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigrateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesBothTablesInLoggedBatchesAndSkipsExistingTablesOnSecondRun() throws Throwable {
        File wd = tmp.newFolder("wd");
        File db = tmp.newFolder("db");
        try (Connection src = MigRun.db(db, "OLDWH")) {
            src.createStatement().executeUpdate("CREATE TABLE ITMUSER.\"Sample_CPU\" (TMZDIFF INTEGER, WRITETIME CHAR(16),"
                + " \"System_Name\" CHAR(32), \"Timestamp\" CHAR(16), \"Busy\" DECIMAL(31,2))");
            src.createStatement().executeUpdate("CREATE TABLE ITMUSER.\"Sample_Disk\" (TMZDIFF INTEGER, WRITETIME CHAR(16),"
                + " \"System_Name\" CHAR(32), \"Mount_Point\" VARCHAR(64), \"Free_MB\" INTEGER)");
            PreparedStatement cpu = src.prepareStatement("INSERT INTO ITMUSER.\"Sample_CPU\" VALUES (?, ?, ?, ?, ?)");
            PreparedStatement disk = src.prepareStatement("INSERT INTO ITMUSER.\"Sample_Disk\" VALUES (?, ?, ?, ?, ?)");
            for (int i = 0; i < 5; i++) {
                // Gives WRITETIME values 1060102100000000 through 1060102140000000, which differ
                // only in the hour digits, so ordering by WRITETIME matches the insert order.
                String time = "1060102" + (10 + i) + "0000000";
                // Rows 0, 2 and 4 go to nodeA; rows 1 and 3 go to nodeB.
                String node = i % 2 == 0 ? "nodeA" : "nodeB";
                cpu.setInt(1, -3600);
                cpu.setString(2, time);
                cpu.setString(3, node);
                cpu.setString(4, time);
                // Busy runs 0.25, 1.25, up to 4.25, so the last row can be recognised after the
                // copy.
                cpu.setBigDecimal(5, new BigDecimal(i + ".25"));
                cpu.executeUpdate();
                disk.setInt(1, 0);
                disk.setString(2, time);
                disk.setString(3, node);
                disk.setString(4, "/mnt/" + i);
                disk.setInt(5, 100 * i);
                disk.executeUpdate();
            }
        }

        // Five rows per table with at most two per transaction gives batches of 2, 2 and 1 for
        // each table, which the WAREHOUSEMIGLOG check below expects.
        String out = MigRun.run(wd, db, "KHD_MAX_ROWS_PER_TRANSACTION=2");

        assertTrue(out, out.contains("index created: SOCPU_IDX") && out.contains("index created: SODISK_IDX"));
        assertTrue(out, out.contains("Sample Agent\nEnable:\n  no target tables to migrate"));
        try (Connection src = MigRun.db(db, "OLDWH"); Connection trg = MigRun.db(db, "WAREHOUS")) {
            for (String table : new String[] {"Sample_CPU", "Sample_Disk"}) {
                String sql = "SELECT * FROM ITMUSER.\"" + table + "\" ORDER BY WRITETIME";
                // Both sides use the same ORDER BY, so any lost, duplicated or altered row makes
                // the joined strings differ.
                assertEquals(MigRun.rows(src, sql), MigRun.rows(trg, sql));
            }
            assertEquals("-3600|1060102140000000|nodeA|1060102140000000|4.25",
                MigRun.rows(trg, "SELECT * FROM ITMUSER.\"Sample_CPU\" ORDER BY WRITETIME DESC FETCH FIRST ROW ONLY"));
            String log = "SELECT TABLENAME, NUMBERROWS FROM ITMUSER.WAREHOUSEMIGLOG ORDER BY 1, 2 DESC";
            // NUMBERROWS is sorted descending within each table name, so each table's three
            // batches read 2, 2, 1.
            assertEquals("Sample_CPU|2;Sample_CPU|2;Sample_CPU|1;Sample_Disk|2;Sample_Disk|2;Sample_Disk|1", MigRun.rows(trg, log));
            assertEquals("0", MigRun.rows(trg, "SELECT COUNT(*) FROM ITMUSER.WAREHOUSEID"));

            // This second run uses the same work directory and databases as the first.
            out = MigRun.run(wd, db, "KHD_MAX_ROWS_PER_TRANSACTION=2");

            assertTrue(out, out.contains("Table : Sample_CPU exists already") && out.contains("Table : Sample_Disk exists already"));
            // The second run skips creating the existing tables but copies the rows again, so the
            // five source rows appear twice in the target.
            assertEquals("10", MigRun.rows(trg, "SELECT COUNT(*) FROM ITMUSER.\"Sample_CPU\""));
        }
    }

    @Test
    public void copiesARowWithANullDecimal() throws Throwable {
        File wd = tmp.newFolder("wd");
        File db = tmp.newFolder("db");
        try (Connection src = MigRun.db(db, "OLDWH")) {
            src.createStatement().executeUpdate("CREATE TABLE ITMUSER.\"Sample_CPU\" (TMZDIFF INTEGER, WRITETIME CHAR(16),"
                + " \"System_Name\" CHAR(32), \"Timestamp\" CHAR(16), \"Busy\" DECIMAL(31,2))");
            src.createStatement().executeUpdate("INSERT INTO ITMUSER.\"Sample_CPU\""
                + " VALUES (0, '1260301090000000', 'nodeA', '1260301085959000', NULL)");
        }

        MigRun.run(wd, db, "KHD_TOOL_OPTION=MIGRATE");

        try (Connection trg = MigRun.db(db, "WAREHOUS")) {
            // The NULL in the DECIMAL column must arrive as NULL, which rows() renders as "null"
            // and not as zero.
            assertEquals("0|1260301090000000|nodeA|1260301085959000|null", MigRun.rows(trg, "SELECT * FROM ITMUSER.\"Sample_CPU\""));
        }
    }

    @Test
    public void copiesTheTableOfTheExactNameWhenTheConvertedNameSortsBeforeIt() throws Throwable {
        File wd = tmp.newFolder("wd");
        File db = tmp.newFolder("db");
        File portal = new File(tmp.getRoot(), "portal.txt");
        // The portal maps TABA to Tab~A, and the source holds both TabA and Tab~A; TabA sorts
        // first because 'A' comes before '~'.
        Files.write(portal.toPath(), ("product\n-16805 Tilde OS\n-16805a KTO\ntable\n-16808 TABA\n-16816 Tab~A\n"
            + "attribute\n-16003 ORIGINNODE\n-1022 System_Name\n-16005 4\n-16006 32\n").getBytes("UTF-8"));
        try (Connection src = MigRun.db(db, "OLDWH")) {
            for (String table : new String[] {"TabA", "Tab~A"}) {
                src.createStatement().executeUpdate("CREATE TABLE ITMUSER.\"" + table + "\""
                    + " (TMZDIFF INTEGER, WRITETIME CHAR(16), \"System_Name\" CHAR(32))");
                src.createStatement().executeUpdate("INSERT INTO ITMUSER.\"" + table + "\""
                    + " VALUES (0, '1260301090000000', '" + table + "')");
            }
        }

        MigRun.run(portal.getPath(), wd, db, "KHD_TOOL_OPTION=MIGRATE");

        try (Connection trg = MigRun.db(db, "WAREHOUS")) {
            // Each source row stores its own table name in System_Name, so "Tab~A" shows that the
            // rows came from that table and not from TabA.
            assertEquals("0|1260301090000000|Tab~A", MigRun.rows(trg, "SELECT * FROM ITMUSER.\"Tab~A\""));
        }
    }

    @Test
    public void reCreatingOneTableKeepsTheColumnRowsOfTheOthers() throws Throwable {
        File wd = tmp.newFolder("wd");
        File db = tmp.newFolder("db");
        String portal = MigRun.portal(tmp.getRoot());
        try (Connection src = MigRun.db(db, "OLDWH")) {
            // Both tables carry the LONG_ATTR column cut to 128 characters, so each gets a COL row
            // in WAREHOUSEID mapping it to LONGATTR.
            MigRun.table(src, "Tab_A");
            MigRun.table(src, "Tab_B");
        }
        MigRun.run(portal, wd, db, "KHD_TOOL_OPTION=MIGRATE");
        try (Connection trg = MigRun.db(db, "WAREHOUS")) {
            // Only Tab_B is dropped, so the next run re-creates that one table while Tab_A already
            // exists.
            trg.createStatement().executeUpdate("DROP TABLE ITMUSER.\"Tab_B\"");

            MigRun.run(portal, wd, db, "KHD_TOOL_OPTION=MIGRATE");

            // Re-creating Tab_B must keep Tab_A's COL row. No TAB rows are expected, because both
            // table names fit within 128 characters.
            assertEquals("COL|TABA|Tab_A|LONGATTR;COL|TABB|Tab_B|LONGATTR", MigRun.rows(trg,
                "SELECT RECTYPE, TABLENAME, OBJECTNAME, COLUMNNAME FROM ITMUSER.WAREHOUSEID ORDER BY OBJECTNAME"));
        }
        MigRun.run(portal, wd, db, "KHD_TOOL_OPTION=CREATE_DDL");
        String del = new String(Files.readAllBytes(new File(wd, "config/khddb2del_whid.sql").toPath()), "UTF-8");
        // The delete script must still cover Tab_A's shortened column, with the full LONG_ATTR as
        // ATTRNAME.
        assertTrue(del, del.contains("WHERE RECTYPE = 'COL' AND OBJECTNAME = 'Tab_A' AND ATTRNAME = '" + MigRun.LONG_ATTR + "';"));
    }
}
