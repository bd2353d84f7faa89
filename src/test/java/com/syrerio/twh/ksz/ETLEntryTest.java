/*
 * Checks the runtime side of a product built by ETLDevEntryTest.generate: ETLEntry install run in
 * a child JVM with its trace sent to a file, and a DataStore written in this JVM. install
 * assembles the system properties, adds any extra ones and returns the trace text, which the tests
 * search for the parsed parameters and for success or failure lines. storeWithOneRow reads the
 * attribute file into an ETLProduct, writes one TMTPTransaction row built by row and closes the
 * store, so its data and header files can be inspected or reopened.
 */
package com.syrerio.twh.ksz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.twh.cdw.DataColumn;
import com.syrerio.twh.cdw.DataValue;
import com.syrerio.twh.ksz.dev.ETLDevEntryTest;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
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

    /**
     * Each call gets a new trace file from the temporary folder, so the returned text holds only
     * this run; the properties in more go after the fixed ones on the command line.
     */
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
        // The expected block lists the parameters read from the attribute and env files, with the
        // password masked.
        assertTrue(t, t.contains("Got parameters from attr and env file(s)\n  parent data product : \n  productCode     : KWM\n"
            + "  productName     : KWM\n  majorVersion    : 6\n  minorVersion    : 1\n  maintenanceVersion  : 0\n"
            + "  fixVersion      : 2\n  sourceName      : TMTPDB\n  sourceSchema    : KWM\n  sourceUser      : dbuser\n"
            + "  sourcePassword  : ********\n  sourceServerName: localhost\n  sourcePortNumber: 6789\n  sourceType      : db2\n"));
        assertTrue(t, t.contains("tableCode      : KWMHOSTS\n  tableName      : Hosts\n"));
        assertTrue(t, t.contains("columnCode      : RESPTIME\n  columnName      : Response_Time\n  dataType        : decimal\n"
            + "  dataLength      : 4\n  dataPrecision   : 10\n  dataScale       : 2\n"));
        assertTrue(t, t.contains("columnCode      : STARTED\n  columnName      : Start_Time\n  dataType        : timestamp\n"));
        assertTrue(t, t.contains("Successfully Ended : DataEntry"));

        // With attrDir pointing at a directory that has no kwm.atr, the trace must name the
        // missing file and show both failure lines, though the same work dir succeeded above.
        t = install(wd, wd + "/nowhere/");
        assertTrue(t, t.contains("java.io.FileNotFoundException: " + wd + "/nowhere/kwm.atr"));
        assertTrue(t, t.contains("Failed to get parameters from attr and env file(s)") && t.contains("Failed to complete : DataEntry"));
    }

    @Test
    public void cipherTextTooShortForIvAndTagGivesNullPassword() throws Exception {
        File wd = ETLDevEntryTest.generate(tmp);
        Path cfg = new File(wd, "config/kwm.config").toPath();
        // Replaces the stored password with 32 hex digits, 16 bytes of cipher text, which the test
        // expects to be too short for an IV plus a tag; the password then reads as null and
        // install still succeeds.
        Files.write(cfg, new String(Files.readAllBytes(cfg)).replace("=dbpass", "=00112233445566778899aabbccddeeff").getBytes());
        String t = install(wd, wd + "/tables/cicatrsq/ATTRLIB/", "-Dkjr.crypto.keyfilesURL=x");
        assertTrue(t, t.contains("  sourcePassword  : null\n") && t.contains("Successfully Ended : DataEntry"));
    }

    /** The generated product read in this JVM, its TMTPTransaction store written with one row for node and closed. */
    private DataStore storeWithOneRow(TargetTable[] table, String node) throws Exception {
        File wd = ETLDevEntryTest.generate(tmp);
        ETLProduct p = new ETLProduct();
        p.setWorkDir(wd.getPath());
        p.setProductCode("kwm");
        new ETLProductReader(p).getAttributeData(wd + "/tables/cicatrsq/ATTRLIB/kwm.atr");
        table[0] = p.getTargetTable("TMTPTransaction");
        // The kwm header directory is created before the store is opened and written.
        new File(KSZFilePathTool.getHdrFileDir(wd.getPath(), "kwm")).mkdirs();
        DataStore store = table[0].getDataStore();
        store.open();
        // One row is written and the store closed, so the data is on disk; the table goes back
        // through table[0] because the method returns the store.
        store.write(row(table[0], node, "buy"));
        store.close();
        return store;
    }

    /** A TMTPTransaction row: Origin_Node, Transaction_Name, Response_Time, Failures, Start_Time (null: no value set). */
    private static TargetRow row(TargetTable t, String node, String name) {
        TargetRow r = new TargetRow(t);
        // The five values follow the column order in the doc comment; a null name leaves that
        // value unset, which the restore test uses to make write fail.
        Object[] v = {node, name, new BigDecimal("1.25"), 3, Timestamp.valueOf("2026-12-14 06:00:00")};
        for (int i = 0; i < v.length; i++) {
            DataValue dv = new DataValue((DataColumn) t.getDataColumns().get(i));
            // The setter is chosen by each value's Java class: String, BigDecimal, Integer,
            // otherwise Timestamp; a null passes every branch, so its DataValue is added with no
            // value set.
            if (v[i] instanceof String) dv.setStringValue((String) v[i]);
            else if (v[i] instanceof BigDecimal) dv.setDecimalValue((BigDecimal) v[i]);
            else if (v[i] instanceof Integer) dv.setIntValue((Integer) v[i]);
            else if (v[i] != null) dv.setTimestampValue((Timestamp) v[i]);
            r.addDataValue(dv);
        }
        return r;
    }

    @Test
    public void storeRecordKeepsTheHeaderOffsetsForNonAsciiText() throws Exception {
        TargetTable[] t = new TargetTable[1];
        DataStore store = storeWithOneRow(t, "n\u00f6de");
        String hdr = new String(Files.readAllBytes(new File(store.getStoreName() + ".hdr").toPath()));
        // With "nöde" the ö takes two bytes in UTF-8, yet transname still starts at 52 (20 + 32),
        // so offsets follow the declared widths, not the encoded text length; INTERVAL at 144 plus
        // 4 bytes gives the 148-byte record.
        assertTrue(hdr, hdr.contains("KWMTRANS.originnode(char,20,32)\tKWMTRANS.transname(char,52,64)\t")
            && hdr.endsWith("INTERVAL(int,144,4)"));
        byte[] rec = Files.readAllBytes(new File(store.getStoreName()).toPath());
        assertEquals(148, rec.length);
        // Bytes 52 to 115 hold "buy" padded with spaces to 64 characters.
        assertEquals(String.format("%-64s", "buy"), new String(rec, 52, 64, "UTF-8"));
    }

    @Test
    public void restoreAfterAFailedRowLeavesTheStoreAsItWas() throws Exception {
        TargetTable[] t = new TargetTable[1];
        DataStore store = storeWithOneRow(t, "nodeA");
        // The bytes after the first row are kept, to compare with the file after the failed write.
        byte[] before = Files.readAllBytes(new File(store.getStoreName()).toPath());
        store.open();
        try {
            // A row with a null transaction name makes write throw NullPointerException;
            // restoreBackupDataStore must then return true, and after close the file must equal
            // the saved bytes.
            store.write(row(t[0], "nodeB", null));
        } catch (NullPointerException expected) {
            assertTrue(store.restoreBackupDataStore());
        }
        store.close();
        assertArrayEquals(before, Files.readAllBytes(new File(store.getStoreName()).toPath()));
    }
}
