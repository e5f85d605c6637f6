/*
 * Static helpers only, with a private constructor; the hex text is built one digest byte at a
 * time.
 */
package common.lib.crypto.hash.digest;

import java.security.MessageDigest;
import java.util.Locale;

/** MD5 digests as lower-case hex, as the server's request signatures use. */
public final class Digester {

    private Digester() {
    }

    /** The MD5 of the text's UTF-8 bytes; null gives null. */
    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The 0xff mask turns negative bytes into 0..255, so byte -1 prints as "ff" and
                // the 16-byte MD5 always becomes 32 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest lookup or the encoding are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
