package com.syrerio.twh.ksz;

import static org.junit.Assert.assertTrue;

import com.syrerio.twh.ksz.dev.ETLDevEntryTest;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.ChildJvm;

public class ETLEntryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String install(File wd, String attrDir, String... more) throws Exception {
        File trace = tmp.newFile();
        List<String> props = new ArrayList<>(Arrays.asList("-Dibm.tdw.workDir=" + wd, "-Dibm.tdw.productCode=kwm",
            "-Dibm.tdw.attrDir=" + attrDir, "-Dkjr.trace.params=ERROR DETAIL", "-Dkjr.trace.file=" + trace));
        props.addAll(Arrays.asList(more));
        ChildJvm.run(props, "com.syrerio.twh.ksz.ETLEntry", "install");
        return new String(Files.readAllBytes(trace.toPath()));
    }

    @Test
    public void installSetsUpTheGeneratedProductAndFailsWithoutAttrFile() throws Exception {
        File wd = ETLDevEntryTest.generate(tmp);
        String t = install(wd, wd + "/tables/cicatrsq/ATTRLIB/");
        assertTrue(t, t.contains("Got parameters from attr and env file(s)\n  parent data product : \n  productCode     : KWM\n"
            + "  productName     : KWM\n  majorVersion    : 6\n  minorVersion    : 1\n  maintenanceVersion  : 0\n"
            + "  fixVersion      : 2\n  sourceName      : TMTPDB\n  sourceSchema    : KWM\n  sourceUser      : dbuser\n"
            + "  sourcePassword  : ********\n  sourceServerName: localhost\n  sourcePortNumber: 6789\n  sourceType      : db2\n"));
        assertTrue(t, t.contains("tableCode      : KWMHOSTS\n  tableName      : Hosts\n"));
        assertTrue(t, t.contains("columnCode      : RESPTIME\n  columnName      : Response_Time\n  dataType        : decimal\n"
            + "  dataLength      : 4\n  dataPrecision   : 10\n  dataScale       : 2\n"));
        assertTrue(t, t.contains("columnCode      : STARTED\n  columnName      : Start_Time\n  dataType        : timestamp\n"));
        assertTrue(t, t.contains("Successfully Ended : DataEntry"));

        t = install(wd, wd + "/nowhere/");
        assertTrue(t, t.contains("java.io.FileNotFoundException: " + wd + "/nowhere/kwm.atr"));
        assertTrue(t, t.contains("Failed to get parameters from attr and env file(s)") && t.contains("Failed to complete : DataEntry"));
    }

    @Test
    public void cipherTextTooShortForIvAndTagGivesNullPassword() throws Exception {
        File wd = ETLDevEntryTest.generate(tmp);
        Path cfg = new File(wd, "config/kwm.config").toPath();
        Files.write(cfg, new String(Files.readAllBytes(cfg)).replace("=dbpass", "=00112233445566778899aabbccddeeff").getBytes());
        String t = install(wd, wd + "/tables/cicatrsq/ATTRLIB/", "-Dkjr.crypto.keyfilesURL=x");
        assertTrue(t, t.contains("  sourcePassword  : null\n") && t.contains("Successfully Ended : DataEntry"));
    }
}
