package com.syrerio.twh.ksy.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MainTest's verification steps: setup script, query script, compare, on the DB2 stand-in. */
public class MainTestVerifyTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    @Test
    public void setupQueryAndCompare() throws Exception {
        System.setProperty("db2stub.dir", tmp.getRoot().getPath());
        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        Util.con = DriverManager.getConnection("jdbc:db2:WH", "u", "p");
        Util.runSQLExecScript(write("t.sql", "-- setup\nCREATE TABLE T (ID INT,\n NAME VARCHAR(9))\n;\n"
            + "INSERT INTO T\n VALUES (1, 'one'), (2, NULL);\n"));
        String out = tmp.getRoot() + "/t_v.out";
        Util.runSQLQueryScript(write("t_v.sql", "SELECT * FROM T\n ORDER BY ID;\nSELECT * FROM NOSUCH;\n"), out);
        Util.con.close();
        String text = new String(Files.readAllBytes(new File(out).toPath()));
        assertEquals("SQL:\nSELECT * FROM T ORDER BY ID; \n\nHeader:\nID,NAME\n\nValues:\n1,one\n2,null\n\n"
            + "Msg: Rows selected: 2\n\nSQL:\nSELECT * FROM NOSUCH; \n\nMsg:\nTable/View 'NOSUCH' does not exist.\n\n", text);
        assertEquals("MATCH", Util.compareFiles(out, write("x.out", text)));
        assertTrue(Util.compareFiles(out, write("y.out", text.replace("2,null", "2,two"))).startsWith("NO MATCH"));
        assertTrue(Util.compareFiles(out, write("z.out", text + "3,three\n")).startsWith("NO MATCH"));
        assertTrue(Util.compareFiles(write("empty.out", ""), out).startsWith("NO MATCH"));
    }
}
