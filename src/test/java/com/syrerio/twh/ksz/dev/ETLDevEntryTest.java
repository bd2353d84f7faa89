/*
 * Generates a product from the bundled kwm_etl.xml with ETLDevEntry install and checks the files
 * it writes. The other test classes share generate, which builds the directory tree under a work
 * dir, copies in the XML, runs the generator in a child JVM and expects only the CMS name line as
 * output. The test compares the catalog and attribute files written to both table directories,
 * then checks the history, documentation and config files.
 */
package com.syrerio.twh.ksz.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.ChildJvm;

public class ETLDevEntryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The lower-cased OS name serves as a directory under the work dir, which holds kwm/work.
     */
    static final String OS = System.getProperty("os.name").toLowerCase();

    /** Makes the directories the generator writes to (the work dir name has capitals, which must stay), puts the
     *  README's example kwm_etl.xml in it and runs ETLDevEntry install; returns the work dir. */
    public static File generate(TemporaryFolder tmp) throws Exception {
        File wd = tmp.newFolder("Work");
        // Every target directory is made here before the child JVM starts.
        for (String d : new String[] {"etlagent", "tables/cicatrsq/RKDSCATL", "tables/cicatrsq/ATTRLIB",
                "tables/cms/RKDSCATL", OS + "/kwm/work", "config"}) {
            new File(wd, d).mkdirs();
        }
        // The relative path assumes the working directory is the project root that contains
        // 011_dev.
        Files.copy(Paths.get("011_dev/src/main/resources/etlagent/kwm_etl.xml"), new File(wd, "etlagent/kwm_etl.xml").toPath());
        // workDir is passed here with a trailing slash, unlike the runtime tests, which pass it
        // without one.
        String out = ChildJvm.run(Arrays.asList("-Dibm.tdw.workDir=" + wd + "/", "-Dibm.tdw.productCode=kwm",
            "-Dibm.tdw.cmsName=CMS"), "com.syrerio.twh.ksz.dev.ETLDevEntry", "install");
        // Any other output, such as a stack trace, fails generation at once.
        assertEquals("CMS Name = CMS\n", out);
        return wd;
    }

    private static String read(File wd, String name) throws Exception {
        return new String(Files.readAllBytes(new File(wd, name).toPath()));
    }

    @Test
    public void installWritesTheProductFilesFromTheXml() throws Exception {
        File wd = generate(tmp);
        String cat = read(wd, "tables/cicatrsq/RKDSCATL/kwm.cat");
        assertEquals(cat, read(wd, "tables/cms/RKDSCATL/kwm.cat"));
        assertTrue(cat, cat.startsWith("@KWM     KWM       1") && cat.contains("6.1.0.2   6.1.0.2"));
        // Splitting on a newline followed by C counts the lines that start with C, so exactly 8
        // column records are expected.
        assertEquals(8, cat.split("\nC").length - 1);
        // Catalog records are fixed-width, so the column record is matched with its exact spacing.
        assertTrue(cat, cat.contains("\nCKWM     KWMTRANS  RESPTIME                              KWMI4     VSE1EMT1KWM3"));
        assertTrue(cat, cat.contains("\nTKWM     KWMHOSTS  ") && cat.contains("\nDKWM     KWMT16 "));
        String atr = read(wd, "tables/cicatrsq/ATTRLIB/kwm.atr");
        assertEquals(atr, read(wd, "tables/cms/RKDSCATL/kwm.atr"));
        assertTrue(atr, atr.contains("\nappl KWM\n") && atr.contains("\ncvrm 6.1.2\n") && atr.contains("\ntabl KWMHOSTS\n"));
        assertTrue(atr, atr.contains("name TMTPTransaction.Response_Time\nfrmt \"%10.2f\"\n"));
        // STARTED, a timestamp, is recorded as type 2 with precision and length 16.
        assertTrue(atr, atr.contains("colu STARTED\ntype 2\nprec 16\nslng 16\n"));
        String his = read(wd, OS + "/kwm/work/kwm.his");
        assertTrue(his, his.contains("*** \"OMA for Example Transactions\"") && his.contains("RULENAME=\"KWM.KWMHOSTS\""));
        String doc = read(wd, OS + "/kwm/work/dockwm");
        // TRANSNAME is marked as the second primary-key part, PRIMARYKEY{2}, with type S and
        // length 64.
        assertTrue(doc, doc.contains("*PROJ: KWM,6.1.0.2\n") && doc.contains("*ATTR: TRANSNAME\n*COLUMN: TRANSNAME\n"
            + "*OPTION: PRIMARYKEY{2}\n*TYPE: S,64\n") && doc.contains("*BEHAV: AVG\n"));
        String env = read(wd, "config/kwm.config");
        // The config must end with the source type line, so that key is written last.
        assertTrue(env, env.contains("\nKWM_SOURCE_USER=dbuser\n") && env.endsWith("\nKWM_SOURCE_TYPE=db2\n"));
    }
}
