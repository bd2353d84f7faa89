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
    /** Runs on workDir wd, databases in db, the sample portal file, and the sample settings plus the given lines
     *  (no settings file when none are given); gives back what it printed. */
    static String run(File wd, File db, String... settings) throws Throwable {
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
        System.setProperty("portalstub.file", "003_mig/src/main/resources/portal/history.txt");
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

    static Connection db(File dir, String name) throws Exception {
        System.setProperty("db2stub.dir", dir.getPath());
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        return DriverManager.getConnection("jdbc:db2:" + name, "itmuser", "itmpswd");
    }

    /** The rows a query gives, values trimmed and joined by "|", rows by ";". */
    static String rows(Connection c, String sql) throws Exception {
        StringBuilder out = new StringBuilder();
        ResultSet rs = c.createStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                out.append(i > 1 ? "|" : out.length() > 0 ? ";" : "").append(rs.getString(i).trim());
            }
        }
        return out.toString();
    }
}
