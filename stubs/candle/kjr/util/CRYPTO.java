// Stand-in for the maker's utility library (candle.kjr.util), which can't be had: its own reversible encryption of the
// passwords kept in the settings files. AES-GCM with a fixed key and an IV made from the text, so the same text always
// gives the same result; the result is one line of hex digits. Text it did not make fails its tag check.
package candle.kjr.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CRYPTO {
    private static final int IV_LENGTH = 12;

    private static SecretKeySpec key(String use) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("candle.kjr.util.CRYPTO " + use).getBytes());
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encrypt(byte[] data, String keyFile, String keyLabel) throws CryptoFailedException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key("iv"));
            byte[] iv = Arrays.copyOf(mac.doFinal(data), IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key("data"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            StringBuilder text = new StringBuilder();
            for (byte b : iv) {
                text.append(String.format("%02x", b));
            }
            for (byte b : sealed) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (GeneralSecurityException e) {
            throw new CryptoFailedException("encryption failed", e);
        }
    }

    public static byte[] decrypt(String text) throws CryptoFailedException {
        try {
            if (text == null || text.length() % 2 != 0 || text.length() < 2 * (IV_LENGTH + 16)) {
                throw new IllegalArgumentException("not an encrypted text");
            }
            byte[] all = new byte[text.length() / 2];
            for (int i = 0; i < all.length; i++) {
                all[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key("data"), new GCMParameterSpec(128, all, 0, IV_LENGTH));
            return cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoFailedException("decryption failed for " + text, e);
        }
    }
}
