/*
 * Checks what BuildInfo.main prints in four cases: the tab-separated report with no argument, the
 * single-value keys "fixpack" and "rls", the "properties" listing, and an unknown key.
 */
package candle.kjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import testutil.Capture;

public class BuildInfoTest {
    /**
     * Captures everything BuildInfo.main writes to standard output while it runs with the given
     * arguments.
     */
    private static String run(String... args) throws Throwable {
        return Capture.stdout(() -> BuildInfo.main(args));
    }

    @Test
    public void reportsAndSingleValues() throws Throwable {
        String report = run();
        assertTrue(report, report.contains("Fix Pack:\t1\nCMVC Release:\ttms630fp1\n"));
        assertTrue(report, report.contains("Build ID:\t3133a\n"));
        assertTrue(report, report.contains("Code Location:\tfile:"));
        assertEquals("1\n", run("fixpack"));
        assertEquals("tms630fp1\n", run("rls"));
        String props = run("properties");
        assertTrue(props, props.contains("buildinfo.fixpack.text =Fix Pack 1\n"));
        assertTrue(props, props.contains("buildinfo.id.julian    =133\n"));
        // An unrecognised key must print nothing at all, not even a newline.
        assertEquals("", run("unknown"));
    }
}
