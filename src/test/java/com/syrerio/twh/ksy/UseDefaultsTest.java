/*
 * Checks that KSY_USE_DEFAULTS applies the default collection, interval, summarization and pruning
 * settings to a product table that has none. The test first strips those settings from Sample
 * Network in the portal file. It then checks that a second run keeps later hand edits and that
 * KSY_RESET_DEFAULTS=Y restores the defaults.
 */
package com.syrerio.twh.ksy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;

public class UseDefaultsTest {
    @Rule
    public AgentFixture agent = new AgentFixture();

    @Test
    public void newProductsDefaultTablesGetTheDefaultsOnceOrOnReset() throws Throwable {
        agent.createSampleRawTables();
        agent.set("KSY_USE_DEFAULTS", "Y");
        agent.set("KSY_DEFAULT_COLLECTION_LOCATION", "S");
        agent.set("KSY_DEFAULT_WAREHOUSE_INTERVAL", "Off");
        // Sample Network's default table not yet configured: intervals off, no summarization or pruning lists
        List<String> lines = new ArrayList<>();
        boolean network = false;
        for (String line : Files.readAllLines(agent.portalFile())) {
            // Once the KSN product line is seen, the flag stays set for every later line in the
            // file.
            network |= line.equals("-16805a KSN");
            // substring(0, 7) keeps the seven-character code and its space, then puts -16812 as
            // the value.
            if (network && line.matches("-1681[01] .*")) line = line.substring(0, 7) + "-16812";
            if (!network || !line.matches("-1682[14] .*")) lines.add(line);
        }
        Files.write(agent.portalFile(), lines);

        String out = agent.run("takeSample");
        // Only Sample Network gets defaults, because Sample OS's table keeps its configured
        // settings.
        assertTrue(out, out.contains("pruning set for : (Sample Network)") && !out.contains("set for : (Sample OS)"));
        String ksn = portalOf("KSN");
        assertTrue(ksn, ksn.contains("-16809 CMS\n-16810 15\n-16811 0\n") && ksn.contains("-16804 [HUB_LOCAL]\n"
            + "-16821 [-16822, -16822, -16822, -16822, -16822, -16822]\n-16824 [-16837, 3, -16834, -16837, 3, -16834, -16837, 3,"
            + " -16834, -16837, 2, -16834, -16837, 1, -16834, -16837, 3, -16835, -16837, 7, -16836]"));
        // The run leaves logs/ksy.ksn.installed, and the year table for Sample_Interface is
        // created.
        assertTrue(new File(agent.workDir, "logs/ksy.ksn.installed").exists());
        assertEquals(1, agent.rows("SELECT 1 FROM SYS.SYSTABLES WHERE TABLENAME = 'Sample_Interface_Y'").size());

        // as set by hand later: a second run leaves it, a run with KSY_RESET_DEFAULTS=Y sets the defaults again
        String text = new String(Files.readAllBytes(agent.portalFile()));
        int at = text.indexOf("-16805a KSN");
        // Only text from the KSN line onward is edited, so the same "-16810 15" line in any
        // earlier product is left alone.
        text = text.substring(0, at) + text.substring(at).replace("-16810 15\n", "-16810 5\n");
        Files.write(agent.portalFile(), text.getBytes());
        assertTrue(!agent.run("takeSample").contains("pruning set for"));
        // The portal file must be byte-for-byte unchanged after the second run.
        assertEquals(text, new String(Files.readAllBytes(agent.portalFile())));
        agent.set("KSY_RESET_DEFAULTS", "Y");
        agent.run("takeSample");
        assertTrue(portalOf("KSN").contains("-16810 15\n"));
    }

    private String portalOf(String productCode) throws Exception {
        String text = new String(Files.readAllBytes(agent.portalFile()));
        // Returns everything from the product's line to the end of the file, including any
        // products that follow it.
        return text.substring(text.indexOf("-16805a " + productCode));
    }
}
