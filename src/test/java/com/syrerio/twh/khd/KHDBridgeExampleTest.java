/*
 * Drives BridgeExample against a temporary work directory that holds config/hd.config, with the
 * user and password written through kszutil.KSZEncrypt. The first test runs in this JVM with trace
 * properties set and checks the printed rows, the table metadata, the KHDException for a missing
 * table and the trace file. It then uses khdxjdbc directly to look up a table by a lower-case
 * owner. The second test runs in a child JVM whose trace base file lies in a directory that does
 * not exist.
 */
package com.syrerio.twh.khd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.twh.khd.examples.BridgeExample;
import com.syrerio.twh.ksz.kszutil;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.Capture;
import testutil.ChildJvm;

public class KHDBridgeExampleTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        // Clears each property the first test sets, so that later tests in this JVM start without
        // them.
        for (String p : new String[] {"db2stub.dir", "ibm.tdw.khd.traceFileParams", "ibm.tdw.khd.traceParams", "ibm.tdw.khd.traceBaseFile"})
            System.clearProperty(p);
    }

    @Test
    public void exampleDrivesTheBridgeOnTheSavedSettingsAndGetsKHDExceptionForAMissingTable() throws Throwable {
        File wd = tmp.getRoot(), cfg = new File(wd, "config/hd.config");
        cfg.getParentFile().mkdirs();
        kszutil crypt = new kszutil();
        // KHD_BATCH_USE=Y is the setting under which the output must report both rows inserted in
        // one batch.
        Files.write(cfg.toPath(), Arrays.asList("KHD_WAREHOUSE_JARS=", "KHD_DBMS=DB2", "KHD_JDBCURL=jdbc:db2:WH",
            "KHD_JDBCDRIVER=COM.ibm.db2.jdbc.app.DB2Driver", "KHD_WAREHOUSE_SCHEMA=ITMUSER",
            "KHD_WAREHOUSE_USER=" + crypt.KSZEncrypt("itmuser"), "KHD_WAREHOUSE_PASSWORD=" + crypt.KSZEncrypt("pw"), "KHD_BATCH_USE=Y"));
        // db2stub.dir points the database at the temporary folder, so each test gets a fresh one
        // and the khdxjdbc calls below see the same data.
        System.setProperty("db2stub.dir", wd.getPath());
        System.setProperty("ibm.tdw.khd.traceFileParams", "MAXFILES=10 LIMIT=5 COUNT=3 PRESERVE=1");
        System.setProperty("ibm.tdw.khd.traceParams", "KHDJAVA1 ALL");
        System.setProperty("ibm.tdw.khd.traceBaseFile", new File(wd, "khd_").getPath());

        String out = Capture.stdout(() -> BridgeExample.main(new String[] {wd.getPath()}));
        assertTrue(out, out.contains("Inserted 2 rows in one batch\nRow: 1 10 disk 12.50\nRow: 2 20 memory 80.25\n"
            + "Table: ITMUSER.KHD_EXAMPLE\nColumn: ID INTEGER\nColumn: CODE SMALLINT\nColumn: NAME VARCHAR\nColumn: AVERAGE DECIMAL\n"
            + "Missing table: KHDException"));
        // Takes the first file whose name starts with khd_, the prefix given as traceBaseFile. If
        // no trace file was written, the [0] fails with an index error.
        String trace = new String(Files.readAllBytes(wd.listFiles((d, n) -> n.startsWith("khd_"))[0].toPath()));
        assertTrue(trace.contains("Table/View 'KHD_EXAMPLE' does not exist"));

        // db2stub.dir is still set at this point, so this connection reaches the same database the
        // example used.
        khdxjdbc bridge = new khdxjdbc(1);
        Connection con = bridge.getDbConnection("jdbc:db2:WH", "itmuser", "pw");
        bridge.execDirect(con, "CREATE TABLE HOSTT (ID INTEGER)");
        // The table is created under the connecting user, and the owner is passed in lower case.
        // The assertion requires sqlFetch on the getAllTables result to return 0.
        assertEquals("lower-case owner finds the table", 0, bridge.sqlFetch(bridge.getAllTables("HOSTT", "itmuser")));
        bridge.disconnectDatasource(con);
    }

    @Test
    public void sqlErrorStillGivesKHDExceptionWhenTheTraceFileCannotBeOpened() throws Exception {
        File wd = tmp.getRoot(), cfg = new File(wd, "config/hd.config");
        cfg.getParentFile().mkdirs();
        kszutil crypt = new kszutil();
        Files.write(cfg.toPath(), Arrays.asList("KHD_JDBCURL=jdbc:db2:WH", "KHD_JDBCDRIVER=COM.ibm.db2.jdbc.app.DB2Driver",
            "KHD_WAREHOUSE_SCHEMA=ITMUSER", "KHD_WAREHOUSE_USER=" + crypt.KSZEncrypt("itmuser"),
            "KHD_WAREHOUSE_PASSWORD=" + crypt.KSZEncrypt("pw"), "KHD_BATCH_USE=N"));
        // Passing the properties as -D options to a separate JVM means nothing has to be cleared
        // here. The nologs directory is never created, so the trace file cannot be opened.
        String out = ChildJvm.run(Arrays.asList("-Ddb2stub.dir=" + wd, "-Dibm.tdw.khd.traceFileParams=MAXFILES=10 LIMIT=5 COUNT=3 PRESERVE=1",
            "-Dibm.tdw.khd.traceParams=KHDJAVA1 ALL", "-Dibm.tdw.khd.traceBaseFile=" + new File(wd, "nologs/khd_")),
            "com.syrerio.twh.khd.examples.BridgeExample", wd.getPath());
        // Batch use is N here, and even so the second row is printed and the missing table still
        // surfaces as a KHDException.
        assertTrue(out, out.contains("Row: 2 20 memory 80.25\n") && out.contains("Missing table: KHDException"));
    }
}
