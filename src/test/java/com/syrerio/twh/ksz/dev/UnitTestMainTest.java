/*
 * Runs the UnitTest main in a child JVM over the generated product, naming nine test groups plus
 * the unknown name x, with the database directory under the temporary folder. The output must
 * contain no failure or exception and exactly 42 Passed lines, and it must end with the
 * unknown-class message for x.
 */
package com.syrerio.twh.ksz.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.ChildJvm;

public class UnitTestMainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyNamedTestPassesOnTheGeneratedProduct() throws Exception {
        File wd = ETLDevEntryTest.generate(tmp);
        File db = tmp.newFolder("db");
        String out = ChildJvm.run(Arrays.asList("-Dibm.tdw.workDir=" + wd, "-Dibm.tdw.productCode=kwm",
            "-Dibm.tdw.attrDir=" + wd + "/tables/cicatrsq/ATTRLIB/", "-Dibm.tdw.interval=15", "-Ddb2stub.dir=" + db),
            "com.syrerio.twh.ksz.dev.UnitTest", "databasetool", "datastore", "etlproduct", "etlproductreader",
            "storecolumn", "storetable", "targetcolumn", "targetrow", "targettable", "x");
        assertFalse(out, out.contains("Failed") || out.contains("Exception"));
        // The number of split pieces minus one counts the occurrences of "Passed" in the output.
        assertEquals(out, 42, out.split("Passed").length - 1);
        // The connection test must have created the TMTPDB database directory, named after the
        // product's source, under db.
        assertTrue(out, out.contains("Passed - getDBConnection(db2)") && new File(db, "TMTPDB").isDirectory());
        assertTrue(out, out.contains("Passed - restoreBackupDataStore()") && out.contains("source db name: TMTPDB"));
        assertTrue(out, out.endsWith("***** Unknown class name -> x\n\n"));
    }
}
