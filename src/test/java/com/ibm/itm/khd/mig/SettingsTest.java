/*
 * Checks how the tool fails when settings are missing. The first two tests start Enable in a
 * separate JVM, because its main ends by exiting the process, and they check the exit code 1 and
 * the console text. The third test runs the tool in-process through MigRun with no settings file,
 * expects a KHDException, and looks for the missing file's path in the trace.
 */
package com.ibm.itm.khd.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.itm.khd.mig.common.KHDException;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void withoutWorkDirPrintsUsageAndExits1() throws Exception {
        // Uses this JVM's java binary and class path so the child process sees the same classes;
        // without ibm.itm.khd.workDir it must print the usage line.
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "-Dibm.itm.khd.productCode=khd", Enable.class.getName())
            .directory(tmp.getRoot()).redirectErrorStream(true).start();
        String out = new String(java.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(1, java.waitFor());
        assertTrue(out, out.contains("Usage: java -Dibm.itm.khd.workDir=<workDir> -Dibm.itm.khd.productCode=<productCode>"));
    }

    @Test
    public void withoutSettingsFileExits1() throws Exception {
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "-Dibm.itm.khd.workDir=" + tmp.newFolder("wd"),
            "-Dibm.itm.khd.productCode=khd", Enable.class.getName())
            .directory(tmp.getRoot()).redirectErrorStream(true).start();
        String out = new String(java.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 1, java.waitFor());
        assertTrue(out, out.contains("The Warehouse migration tool ended with errors"));
    }

    @Test
    public void missingSettingsFileIsNamedInTheTrace() throws Throwable {
        File wd = tmp.newFolder("wd");
        try {
            MigRun.run(wd, tmp.newFolder("db"));
            fail("ran without settings");
        } catch (KHDException expected) {
        }
        // MigRun creates a folder named after the lowercased OS name inside the work directory,
        // and the trace is read from the first file listed there.
        File trace = new File(wd, System.getProperty("os.name").toLowerCase()).listFiles()[0];
        String text = new String(Files.readAllBytes(trace.toPath()), "UTF-8");
        assertTrue(text, text.contains("Config file '" + wd + "/config/khd.config' does not exist."));
    }
}
