/*
 * Runs the migration tool with KHD_TOOL_OPTION=CREATE_DDL and checks the SQL scripts it writes
 * into the work directory's config folder. The first test replays the create scripts on an empty
 * database and checks that they build the expected tables. The second migrates a table whose name
 * was cut to 128 characters, then checks that both WAREHOUSEID and the insert script record it
 * under the portal file's full name.
 */
package com.ibm.itm.khd.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateDdlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheSixScriptsWhoseTablesAndIndexesBuildOnAFreshDatabase() throws Throwable {
        File wd = tmp.newFolder("wd");
        File db = tmp.newFolder("db");

        String out = MigRun.run(wd, db, "KHD_TOOL_OPTION=CREATE_DDL");

        assertTrue(out, out.contains("DDL for table : Sample_CPU created") && out.contains("DDL for table : Sample_Disk created"));
        String[] sql = new File(wd, "config").list((dir, name) -> name.endsWith(".sql"));
        Arrays.sort(sql);
        assertEquals("[khddb2crt_idx.sql, khddb2crt_tbl.sql, khddb2del_whid.sql, khddb2drp_idx.sql, khddb2drp_tbl.sql,"
            + " khddb2ins_whid.sql]", Arrays.toString(sql));
        // CREATE_DDL only writes scripts, so the WAREHOUS database must still have no tables in
        // the ITMUSER schema.
        assertFalse(MigRun.db(db, "WAREHOUS").getMetaData().getTables(null, "ITMUSER", null, null).next());
        try (Connection fresh = MigRun.db(tmp.newFolder("fresh"), "NEWWH")) {
            for (String script : new String[] {"khddb2crt_tbl.sql", "khddb2crt_idx.sql"}) {
                String text = new String(Files.readAllBytes(new File(wd, "config/" + script).toPath()), "UTF-8");
                // Whole-line "--" comments are removed before splitting on semicolons, so each
                // piece handed to execute holds only SQL; blank pieces, such as the text after the
                // last semicolon, are skipped.
                for (String statement : text.replaceAll("(?m)^--.*$", "").split(";")) {
                    if (!statement.trim().isEmpty()) {
                        fresh.createStatement().execute(statement);
                    }
                }
            }
            ResultSet tables = fresh.getMetaData().getTables(null, "ITMUSER", null, null);
            List<String> names = new ArrayList<>();
            while (tables.next()) {
                names.add(tables.getString(3));
            }
            // JDBC getTables orders its rows by type, schema and name, so the expected list is
            // alphabetical: the two sample tables plus the four others the script creates.
            assertEquals("[Sample_CPU, Sample_Disk, UTF8TEST, WAREHOUSEID, WAREHOUSELOG, WAREHOUSEMIGLOG]", names.toString());
        }
    }

    @Test
    public void aShortenedTableIsRecordedUnderThePortalsName() throws Throwable {
        File wd = tmp.newFolder("wd");
        File db = tmp.newFolder("db");
        String portal = MigRun.portal(tmp.getRoot());
        try (Connection src = MigRun.db(db, "OLDWH")) {
            // The old warehouse holds the table under the first 128 characters of LONG_TABLE,
            // while the portal file gives the full name.
            MigRun.table(src, MigRun.LONG_TABLE.substring(0, 128));
        }
        MigRun.run(portal, wd, db, "KHD_TOOL_OPTION=MIGRATE");
        try (Connection trg = MigRun.db(db, "WAREHOUS")) {
            // Ordering by RECTYPE puts the COL row for the shortened LONGATTR column before the
            // TAB row, and both carry the full table name as OBJECTNAME.
            assertEquals("COL|TULONG|" + MigRun.LONG_TABLE + "|LONGATTR;TAB|TULONG|" + MigRun.LONG_TABLE + "|", MigRun.rows(trg,
                "SELECT RECTYPE, TABLENAME, OBJECTNAME, COLUMNNAME FROM ITMUSER.WAREHOUSEID WHERE TABLENAME = 'TULONG' ORDER BY 1"));
        }

        MigRun.run(portal, wd, db, "KHD_TOOL_OPTION=CREATE_DDL");

        String ins = new String(Files.readAllBytes(new File(wd, "config/khddb2ins_whid.sql").toPath()), "UTF-8");
        assertTrue(ins, ins.contains("VALUES ('TAB','TULONG', '" + MigRun.LONG_TABLE + "', 'N/A','N/A');")
            && ins.contains("VALUES ('COL','TULONG', '" + MigRun.LONG_TABLE + "', 'LONGATTR', "));
    }
}
