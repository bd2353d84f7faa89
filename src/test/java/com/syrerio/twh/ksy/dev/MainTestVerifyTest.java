/*
 * Runs one MainTest case end to end against the embedded Derby database that db2stub.dir locates,
 * then checks how Util picks a directory out of a script's printed output. setupQueryAndCompare
 * builds a minimal install tree under the temporary root and writes the env file, a setup script,
 * a query script and the expected output. After the run it checks that the written config holds
 * the credentials encrypted and that compareFiles reports mismatches. The second test puts an
 * executable script named reg in the directory given to setupCandleHome.
 */
package com.syrerio.twh.ksy.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.twh.ksz.kszutil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One MainTest test on the DB2 stand-in: agent env file, setup script, query script, compare. */
public class MainTestVerifyTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    @Test
    public void setupQueryAndCompare() throws Exception {
        // Set before any connection is opened, so the database is created under this test's
        // temporary folder rather than the current directory.
        System.setProperty("db2stub.dir", tmp.getRoot().getPath());
        Util.setupEnvironment();
        Util.testDir = tmp.getRoot().getPath();
        // newFolder creates home/config/LOGS; going up two parents, tmp/home/config/LOGS to
        // tmp/home/config to tmp/home, makes candleHome the home directory.
        Util.candleHome = tmp.newFolder("home", "config", "LOGS").getParentFile().getParent();
        tmp.newFolder("home", "cnps");
        tmp.newFolder("t");
        write("home/config/LOGS/KSYRAS1.log", "");
        write("t/t.docknt", "");
        write("ksytestenv", "KSY_WAREHOUSE_DRIVER=COM.ibm.db2.jdbc.app.DB2Driver\nKSY_WAREHOUSE_URL=jdbc:db2:WH\n"
            + "KSY_WAREHOUSE_USER=u\nKSY_WAREHOUSE_PASSWORD=p\n");
        // The setup script has statements that span lines and a terminator on a line of its own.
        write("t/t.sql", "-- setup\nCREATE TABLE T (ID INT,\n NAME VARCHAR(9))\n;\nINSERT INTO T\n VALUES (1, 'one'), (2, NULL);\n");
        write("t/t_v.sql", "SELECT * FROM T\n ORDER BY ID;\nSELECT * FROM NOSUCH;\n");
        // For each query the expected output holds the SQL joined onto one line, the header, the
        // values with SQL NULL shown as null, and a row count; the failing second query gives only
        // its error message.
        String text = "SQL:\nSELECT * FROM T ORDER BY ID; \n\nHeader:\nID,NAME\n\nValues:\n1,one\n2,null\n\n"
            + "Msg: Rows selected: 2\n\nSQL:\nSELECT * FROM NOSUCH; \n\nMsg:\nTable/View 'NOSUCH' does not exist.\n\n";
        write("t/t_x.out", text);
        assertEquals("SUCCESS", new MainTest().runTest("t", "n"));
        Util.con.close();
        // The fifth and sixth lines of ksy.config hold the user and password encrypted; decrypting
        // them must give back u and p from ksytestenv.
        List<String> env = Files.readAllLines(new File(Util.candleHome, "config/ksy.config").toPath());
        assertEquals("u p", new kszutil().KSZDecrypt(env.get(4).replace("KSY_WAREHOUSE_USER=", "")) + " "
            + new kszutil().KSZDecrypt(env.get(5).replace("KSY_WAREHOUSE_PASSWORD=", "")));
        String out = tmp.getRoot() + "/t/results1/t_v.out";
        // Two altered expectations, one with a changed value and one with an extra row, must each
        // be reported as NO MATCH against the results1 output.
        assertTrue(Util.compareFiles(out, write("y.out", text.replace("2,null", "2,two"))).startsWith("NO MATCH"));
        assertTrue(Util.compareFiles(out, write("z.out", text + "3,three\n")).startsWith("NO MATCH"));
    }

    @Test
    public void registryOutputWithBlankAndOtherLinesGivesTheValue() throws Exception {
        Util.tmpDir = tmp.newFolder("temp").getPath() + File.separator;
        // The script prints a blank line and an unrelated line before the tab-separated REG_SZ
        // line, so the parse has to skip them and take its last field, /opt/candle.
        File reg = new File(write("reg", "#!/bin/sh\nprintf '\\nListing\\nREG_SZ\\tDirectory\\t/opt/candle\\n'\n"));
        reg.setExecutable(true);
        Util.setupCandleHome(tmp.getRoot().getPath() + File.separator);
        assertEquals("/opt/candle", Util.candleHome);
    }
}
