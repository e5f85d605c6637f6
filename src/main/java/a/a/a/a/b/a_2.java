/*
 * Hashes a text in one static call to the hex form of its MD5 digest. A null text is hashed as the
 * empty string, and a missing MD5 or UTF-8 surfaces as an unchecked IllegalStateException.
 */
package a.a.a.a.b;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signature hash of the payment requests (PaymentHelper: the "sign" parameter of NovelPay.aspx
 * qt=1001 and qt=1006): the MD5 digest of the UTF-8 bytes of the signed text, as 32 lower-case hex
 * digits. The server computes the same digest over the same fields and key to check a request.
 */
public final class a_2 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private a_2() {
    }

    public static String a(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // High nibble first; the mask drops the sign bits that >> copies in from a
                // negative byte. For 0xA3 (-93), -93 >> 4 is -6, and & 0x0f gives 10, so 'a'; the
                // low nibble gives '3', making "a3".
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
