// Example of the host's part of the warehouse proxy's JDBC bridge (com.syrerio.twh.khd.khdxjdbc). Its real host is the
// native warehouse proxy agent, which can't be had; this class makes the calls that host makes, in Java. It reads the
// settings that the configuration program (OblaLia.KHDConfigureAgent) saved in <workDir>/config/hd.config (driver, URL,
// user and password, the last two decrypted with kszutil), starts the bridge, creates a table, inserts rows (in a batch
// when KHD_BATCH_USE=Y), reads them back, lists the table and its columns, drops it again and shows that a SQL error (a
// missing table) reaches the caller as KHDException. The JVM needs the driver jars on -cp and the trace properties
// ibm.tdw.khd.traceFileParams, ibm.tdw.khd.traceParams and ibm.tdw.khd.traceBaseFile (see the README).
// Run: java [trace properties] -cp ... com.syrerio.twh.khd.examples.BridgeExample WORKDIR   (or -Dibm.tdw.workDir=WORKDIR)
package com.syrerio.twh.khd.examples;

import com.syrerio.twh.khd.KHDException;
import com.syrerio.twh.khd.KHDFilePathTool;
import com.syrerio.twh.khd.khdxjdbc;
import com.syrerio.twh.ksz.kszutil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class BridgeExample {
    public static void main(String[] args) throws Exception {
        String workDir = System.getProperty("ibm.tdw.workDir", args.length > 0 ? args[0] : ".");
        String file = KHDFilePathTool.getEnvFileDir(workDir, "KHD") + KHDFilePathTool.getEnvFileName("KHD");
        Map<String, String> cfg = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            int eq = line.indexOf('=');
            if (line.startsWith("KHD") && eq > 0) cfg.put(line.substring(0, eq), line.substring(eq + 1));
        }
        kszutil crypt = new kszutil();
        String url = cfg.get("KHD_JDBCURL"), schema = cfg.get("KHD_WAREHOUSE_SCHEMA");
        boolean batch = "Y".equalsIgnoreCase(cfg.get("KHD_BATCH_USE"));

        khdxjdbc.initJDBC(cfg.get("KHD_JDBCDRIVER"));
        khdxjdbc bridge = new khdxjdbc(1);
        bridge.setDriver(url);
        Connection con = bridge.getDbConnection(url, crypt.KSZDecrypt(cfg.get("KHD_WAREHOUSE_USER")),
                                                crypt.KSZDecrypt(cfg.get("KHD_WAREHOUSE_PASSWORD")));
        System.out.println("Connected to " + bridge.getDatabaseProductName() + " with " + bridge.getDriverName());

        bridge.execDirect(con, "CREATE TABLE KHD_EXAMPLE (ID INTEGER, CODE SMALLINT, NAME VARCHAR(32), AVERAGE DECIMAL(9,2))");
        bridge.setAutoCommit(con, false);
        PreparedStatement ps = bridge.prepare(con, "INSERT INTO KHD_EXAMPLE VALUES (?, ?, ?, ?)");
        String[] names = {"disk", "memory"}, averages = {"12.50", "80.25"};
        for (int i = 0; i < names.length; i++) {
            bridge.setInt(ps, 1, i + 1);
            bridge.setShort(ps, 2, (short) (10 * (i + 1)));
            bridge.setString(ps, 3, names[i]);
            bridge.setFloat(ps, 4, averages[i]);
            if (batch) bridge.addBatch(ps); else bridge.execute(ps);
        }
        if (batch) bridge.executeBatch(ps);
        bridge.commit(con);
        bridge.SQL_StmtClose(ps);
        System.out.println("Inserted " + names.length + " rows" + (batch ? " in one batch" : ""));

        ResultSet rs = bridge.execDirect(con, "SELECT ID, CODE, NAME, AVERAGE FROM KHD_EXAMPLE ORDER BY ID");
        while (bridge.sqlFetch(rs) == 0)
            System.out.println("Row: " + bridge.getIntData(rs, 1) + " " + bridge.getShortData(rs, 2) + " "
                               + bridge.getCharData(rs, 3) + " " + bridge.getCharData(rs, 4));
        bridge.SQL_RSClose(rs);

        rs = bridge.getAllTables("KHD_EXAMPLE", schema);
        while (bridge.sqlFetch(rs) == 0) System.out.println("Table: " + bridge.getCharData(rs, 2) + "." + bridge.getCharData(rs, 3));
        bridge.SQL_RSClose(rs);
        rs = bridge.sqlColumns("KHD_EXAMPLE", schema);
        while (bridge.sqlFetch(rs) == 0) System.out.println("Column: " + bridge.getCharData(rs, 4) + " " + bridge.getCharData(rs, 6));
        bridge.SQL_RSClose(rs);

        bridge.execDirect(con, "DROP TABLE KHD_EXAMPLE");
        bridge.commit(con);
        try {
            bridge.execDirect(con, "SELECT * FROM KHD_EXAMPLE");
        } catch (KHDException e) {
            System.out.println("Missing table: " + e.getClass().getSimpleName() + " (the SQL error is in the trace file)");
        }
        bridge.disconnectDatasource(con);
    }
}
