/*
 * Checks that Util packs files into a zip and unpacks them again, and that the Image, Install and
 * Uninstall mains exit with an error on an unknown action. zipRoundTrip sets the shared static
 * Util.tmpDir first, because the test builds every file path from it. It then checks that file
 * contents survive a round trip and that an entry naming a parent directory is refused. The second
 * test runs each main in a child JVM, since a bad action ends the process.
 */
package com.syrerio.twh.ksy.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.ChildJvm;

/** Image packs tmpDir's files into image/ksy_image.zip; Install unpacks that into tmpDir. */
public class ImageZipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipRoundTrip() throws Exception {
        // Util.tmpDir is static and shared by every test in the JVM, so it is set again here; the
        // trailing separator matters because the paths below are built by plain concatenation.
        Util.tmpDir = tmp.newFolder("temp").getPath() + File.separator;
        String zip = tmp.newFolder("image").getPath() + File.separator + "ksy_image.zip";
        List parts = new ArrayList();
        for (String n : new String[] {"ksy.jar", "KSYENV"}) {
            Files.write(new File(Util.tmpDir + n).toPath(), n.getBytes());
            parts.add(Util.tmpDir + n);
        }
        Util.zip(parts, zip);
        // Deleting and recreating the directory before unZip proves that the files checked below
        // come from the archive, not from what was already on disk.
        Util.deleteDir(new File(Util.tmpDir));
        new File(Util.tmpDir).mkdirs();
        Util.unZip(zip, Util.tmpDir);
        assertEquals("KSYENV", new String(Files.readAllBytes(new File(Util.tmpDir + "KSYENV").toPath())));
        assertEquals("ksy.jar", new String(Files.readAllBytes(new File(Util.tmpDir + "ksy.jar").toPath())));

        // Overwrites the archive with one empty entry named "../evil.txt", which would resolve
        // outside tmpDir; unZip must throw, and nothing may appear in the temporary root above it.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        zos.putNextEntry(new ZipEntry("../evil.txt"));
        zos.close();
        try {
            Util.unZip(zip, Util.tmpDir);
            fail("an entry outside the target was unpacked");
        } catch (AnyException expected) {
            assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        }
    }

    @Test
    public void unknownActionIsUsageErrorAndExits1() throws Exception {
        // Each main gets the action "bogus" and must echo it, print "ended with errors" and exit
        // with status 1, which ChildJvm.exitValue holds once run returns.
        for (Class main : new Class[] {Image.class, Install.class, Uninstall.class}) {
            String out = ChildJvm.run(Collections.emptyList(), main.getName(), "bogus");
            assertTrue(out, out.contains("action = (bogus)") && out.contains("ended with errors"));
            assertEquals(out, 1, ChildJvm.exitValue);
        }
    }
}
