package com.ibm.itm.khd.mig;

import candle.kjr.trace.Client;
import com.ibm.itm.khd.mig.common.DetailTrace;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import testutil.Capture;

/** Runs the migration tool as Enable.main does (without its System.exit) and reads the stand-in databases. */
final class MigRun {
    /** Names longer than the warehouse's 128 characters. */
    static final String LONG_ATTR = "Attribute_".repeat(13), LONG_TABLE = "Table_Name".repeat(13);

    /** Runs on workDir wd, databases in db, the sample portal file, and the sample settings plus the given lines
     *  (no settings file when none are given); gives back what it printed. */
    static String run(File wd, File db, String... settings) throws Throwable {
        return run("003_mig/src/main/resources/portal/history.txt", wd, db, settings);
    }

    /** As run above, on the given portal file. */
    static String run(String portal, File wd, File db, String... settings) throws Throwable {
        new File(wd, System.getProperty("os.name").toLowerCase()).mkdirs();
        if (settings.length > 0) {
            List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("003_mig/src/main/resources/config/khd.config")));
            lines.addAll(Arrays.asList(settings));
            new File(wd, "config").mkdirs();
            Files.write(new File(wd, "config/khd.config").toPath(), lines);
        }
        System.setProperty("ibm.itm.khd.workDir", wd.getPath());
        System.setProperty("ibm.itm.khd.productCode", "khd");
        System.setProperty("db2stub.dir", db.getPath());
        System.setProperty("portalstub.file", portal);
        return Capture.stdout(() -> {
            Client.initialize(null);
            DetailTrace.initialize();
            try {
                new Enable().run(new String[0]);
            } finally {
                Client.terminate();
                DetailTrace.terminate();
            }
        });
    }

    /** A portal file in dir: product KLO with tables Tab_A (TABA), Tab_B (TABB) and LONG_TABLE (TULONG), each with
     *  the attributes System_Name (ORIGINNODE) and LONG_ATTR (LONGATTR). */
    static String portal(File dir) throws Exception {
        StringBuilder text = new StringBuilder("product\n-16805 Long OS\n-16805a KLO\n");
        for (String[] table : new String[][] {{"TABA", "Tab_A"}, {"TABB", "Tab_B"}, {"TULONG", LONG_TABLE}}) {
            text.append("table\n-16808 ").append(table[0]).append("\n-16816 ").append(table[1])
                .append("\nattribute\n-16003 ORIGINNODE\n-1022 System_Name\n-16005 4\n-16006 32\n")
                .append("attribute\n-16003 LONGATTR\n-1022 ").append(LONG_ATTR).append("\n-16005 4\n-16006 8\n");
        }
        File file = new File(dir, "portal.txt");
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        return file.getPath();
    }

    /** Creates the old warehouse's table for a portal() table (its LONG_ATTR column cut to 128 characters). */
    static void table(Connection c, String name) throws Exception {
        c.createStatement().executeUpdate("CREATE TABLE ITMUSER.\"" + name + "\" (TMZDIFF INTEGER, WRITETIME CHAR(16),"
            + " \"System_Name\" CHAR(32), \"" + LONG_ATTR.substring(0, 128) + "\" CHAR(8))");
    }

    static Connection db(File dir, String name) throws Exception {
        System.setProperty("db2stub.dir", dir.getPath());
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        return DriverManager.getConnection("jdbc:db2:" + name, "itmuser", "itmpswd");
    }

    /** The rows a query gives, values trimmed (NULL as "null") and joined by "|", rows by ";". */
    static String rows(Connection c, String sql) throws Exception {
        StringBuilder out = new StringBuilder();
        ResultSet rs = c.createStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                out.append(i > 1 ? "|" : out.length() > 0 ? ";" : "").append(String.valueOf(rs.getString(i)).trim());
            }
        }
        return out.toString();
    }
}
