/*
 * Checks the encryption helpers in kszutil: what main prints, and a decrypt of text that was never
 * encrypted.
 */
package com.syrerio.twh.ksz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import testutil.Capture;

public class KszutilTest {
    @Test
    public void mainRoundTripsItsTestText() throws Throwable {
        // main prints the plain text, its hex cipher text, then the decrypted text, which must
        // equal the first.
        String[] lines = Capture.stdout(() -> kszutil.main(new String[0])).split("\n");
        assertEquals("test1 = abcd", lines[0]);
        assertTrue(lines[1], lines[1].matches("enctest1 = [0-9a-f]+"));
        assertEquals("test2 = abcd", lines[2]);
    }

    @Test
    public void decryptOfTextNeverEncryptedGivesNull() {
        assertNull(new kszutil().KSZDecrypt("plaintext"));
    }
}
