/*
 * Runs the UnitTest main class in a child JVM with a temporary work directory and product code
 * kwm. It names eight data classes and the unknown name x, then checks the printed pass report and
 * the marker file the run writes.
 */
package com.syrerio.twh.cdw.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.ChildJvm;

public class UnitTestMainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyNamedTestPasses() throws Exception {
        File wd = tmp.getRoot();
        // The marker file is read from this path under the work directory, so the directory is
        // created before the run.
        File work = new File(wd, System.getProperty("os.name").toLowerCase() + "/kwm/work");
        work.mkdirs();
        String out = ChildJvm.run(Arrays.asList("-Dibm.tdw.workDir=" + wd, "-Dibm.tdw.productCode=kwm"),
            "com.syrerio.twh.cdw.dev.UnitTest", "datacolumn", "datamarker", "dataproduct", "datarow", "datatable",
            "datatool", "datatype", "datavalue", "x");
        assertFalse(out, out.contains("Failed") || out.contains("Exception"));
        // Each "Passed" adds one piece to the split, so pieces minus one counts the passes.
        // Trailing empty pieces are dropped, but the output ends with the unknown-class line, not
        // with "Passed".
        assertEquals(out, 81, out.split("Passed").length - 1);
        assertTrue(out, out.contains("Passed - getYearTimestamp()") && out.contains("Passed - getMonthTimestamp()"));
        assertEquals("YYY", new String(Files.readAllBytes(new File(work, "ByronsMarker.mrk").toPath())));
        // The unknown name x comes last in the arguments, and its message has to be the very end
        // of the output.
        assertTrue(out, out.endsWith("***** Unknown class name -> x\n\n"));
    }
}
