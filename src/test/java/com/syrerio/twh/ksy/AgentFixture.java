package com.syrerio.twh.ksy;

import com.syrerio.twh.ksy.core.DetailTrace;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import testutil.Capture;

/**
 * A work dir for the summarization and pruning agent on the stand-ins, as a JUnit rule: config/sy.config (the shipped
 * settings), logs/, a copy of the sample portal file, the shipped attr/ksy.atr, a warehouse database of its own, and the
 * system properties a run reads (restored afterwards).
 */
public class AgentFixture extends ExternalResource {
    private static final String RESOURCES = "001_com/src/main/resources/";
    private final TemporaryFolder tmp = new TemporaryFolder();
    private final Map<String, String> saved = new HashMap<>();
    private File dbDir;
    public File workDir;

    protected void before() throws Throwable {
        tmp.create();
        workDir = tmp.newFolder("work");
        dbDir = tmp.newFolder("db");
        new File(workDir, "config").mkdir();
        new File(workDir, "logs").mkdir();
        Files.copy(Paths.get(RESOURCES + "config/sy.config"), config());
        Files.copy(Paths.get(RESOURCES + "portal/history.txt"), portalFile());
        property("ibm.tdw.workDir", workDir.getPath());
        property("ibm.tdw.attrDir", new File(RESOURCES + "attr").getAbsolutePath());
        property("db2stub.dir", dbDir.getPath());
        property("portalstub.file", portalFile().toString());
        property("kjr.trace.params", "ERROR");
        // the trace is kept for the JVM's next run: start a new trace file (in this work dir) and forget old errors
        DetailTrace.getDetailTraceInstance().setLineCount(1);
        DetailTrace.getDetailTraceInstance().setFirstException(null);
    }

    protected void after() {
        saved.forEach((key, old) -> {
            if (old == null) System.clearProperty(key); else System.setProperty(key, old);
        });
        try {
            DriverManager.getConnection("jdbc:derby:" + new File(dbDir, "WAREHOUS") + ";shutdown=true");
        } catch (SQLException shutDown) {
            // Derby reports a shutdown (or a database never made) as an SQLException
        }
        tmp.delete();
    }

    /** Sets a system property for this test only. */
    public void property(String key, String value) {
        saved.putIfAbsent(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    public Path config() {
        return workDir.toPath().resolve("config/sy.config");
    }

    public Path portalFile() {
        return workDir.toPath().resolve("history.txt");
    }

    /** Sets key=value in config/sy.config, replacing the key's line or adding one. */
    public void set(String key, String value) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(config()));
        lines.removeIf(line -> line.startsWith(key + "="));
        lines.add(key + "=" + value);
        Files.write(config(), lines);
    }

    /** In the portal file, replaces the first line starting with start after the -16816 line of table by line. */
    public void portal(String table, String start, String line) throws IOException {
        String text = new String(Files.readAllBytes(portalFile()));
        int at = text.indexOf("\n" + start, text.indexOf("-16816 " + table + "\n")) + 1;
        Files.write(portalFile(), (text.substring(0, at) + line + text.substring(text.indexOf('\n', at))).getBytes());
    }

    /** Runs the agent, Enable.main(args), and returns what it printed. */
    public String run(String... args) throws Throwable {
        return Capture.stdout(() -> Enable.main(args));
    }

    /** Everything the agent's trace files in logs/ hold. */
    public String trace() throws IOException {
        StringBuilder text = new StringBuilder();
        for (File log : new File(workDir, "logs").listFiles((dir, name) -> name.endsWith(".log"))) {
            text.append(new String(Files.readAllBytes(log.toPath())));
        }
        return text.toString();
    }

    private Connection connect() throws Exception {
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        return DriverManager.getConnection("jdbc:db2:WAREHOUS", "itmuser", "itmpswd1");
    }

    /** Runs an SQL update on the warehouse database with the values as parameters; returns the update count. */
    public int sql(String statement, Object... values) throws Exception {
        try (Connection con = connect(); PreparedStatement stmt = con.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
            return stmt.executeUpdate();
        }
    }

    /** Runs a query on the warehouse database; returns its rows, each a list of column values. */
    public List<List<Object>> rows(String query, Object... values) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        try (Connection con = connect(); PreparedStatement stmt = con.prepareStatement(query)) {
            for (int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) row.add(rs.getObject(c));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Creates the raw tables (no rows) of the sample portal file's three tables in the warehouse schema ITMUSER. */
    public void createSampleRawTables() throws Exception {
        String prefix = "\"TMZDIFF\" INTEGER, \"WRITETIME\" CHAR(16), \"System_Name\" CHAR(32), \"Timestamp\" CHAR(16), ";
        sql("CREATE TABLE \"ITMUSER\".\"Sample_CPU\" (" + prefix + "\"CPU_ID\" INTEGER, \"Busy_Pct\" DECIMAL(31,2))");
        sql("CREATE TABLE \"ITMUSER\".\"Sample_Disk\" (" + prefix + "\"Mount_Point\" CHAR(64), \"Free_MB\" INTEGER)");
        sql("CREATE TABLE \"ITMUSER\".\"Sample_Interface\" (" + prefix + "\"Interface_Name\" CHAR(32), \"Bytes_Received\" INTEGER)");
    }
}
