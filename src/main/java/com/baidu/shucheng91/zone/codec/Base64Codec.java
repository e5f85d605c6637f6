/*
 * Decodes Base64 text into bytes with a 128-entry lookup table that the static initializer builds
 * once. decode drops spaces, tabs, CR and LF, and requires the remaining length to be a multiple
 * of four. It turns each full four-character group into three bytes and handles the last group on
 * its own, so that one or two '=' shorten the result. Any character outside the alphabet, a
 * misplaced '=', or nonzero leftover bits in a padded group makes decode return null instead of
 * throwing.
 */
package com.baidu.shucheng91.zone.codec;

public final class Base64Codec {
    /**
     * Maps each ASCII code to its 6-bit value, or to -1 for a character outside the alphabet; only
     * codes below 128 may be looked up.
     */
    private static final byte[] DECODE_TABLE;
    private static final char[] ENCODE_TABLE;

    static {
        int i;
        DECODE_TABLE = new byte[128];
        ENCODE_TABLE = new char[64];
        // Every entry starts as -1, so any code the loops below do not set counts as invalid, '='
        // included.
        for (i = 0; i < 128; i++) {
            DECODE_TABLE[i] = (byte)-1;
        }
        for (i = 90; i >= 65; i--) {
            DECODE_TABLE[i] = (byte)(i - 65);
        }
        for (i = 122; i >= 97; i--) {
            DECODE_TABLE[i] = (byte)((i - 97) + 26);
        }
        for (i = 57; i >= 48; i--) {
            DECODE_TABLE[i] = (byte)((i - 48) + 52);
        }
        // Only '+' and '/' complete the alphabet, so '-' and '_' are rejected.
        DECODE_TABLE[43] = (byte)62;
        DECODE_TABLE[47] = (byte)63;
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char)(i + 65);
        }
        int i2 = 26;
        int k = 0;
        while (i2 <= 51) {
            ENCODE_TABLE[i2] = (char)(k + 97);
            i2 += 1;
            k += 1;
        }
        i = 52;
        k = 0;
        while (i <= 61) {
            ENCODE_TABLE[i] = (char)(k + 48);
            i += 1;
            k += 1;
        }
        ENCODE_TABLE[62] = (char)43;
        ENCODE_TABLE[63] = (char)47;
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    private static boolean isBase64Char(char c) {
        // The c < 128 test comes first, so a non-ASCII char never indexes past the table.
        return c < 128 && DECODE_TABLE[c] != -1;
    }

    public static byte[] decode(String base64Data) {
        if (base64Data == null) {
            return null;
        }
        char[] base64Chars = base64Data.toCharArray();
        int length;
        if (base64Chars == null) {
            length = 0;
        } else {
            // whitespace is dropped in place; length counts the remaining characters
            length = 0;
            for (int i = 0; i < base64Chars.length; i++) {
                char c = base64Chars[i];
                boolean isWhiteSpace = c == ' ' || c == '\r' || c == '\n' || c == '\t';
                if (!isWhiteSpace) {
                    base64Chars[length++] = base64Chars[i];
                }
            }
        }
        if (length % 4 != 0) {
            return null;
        }
        int quadCount = length / 4;
        if (quadCount == 0) {
            return new byte[0];
        }
        // Sized for an unpadded result; padded endings copy into a shorter array instead.
        byte[] iBuf = new byte[quadCount * 3];
        int dataIndex = 0;
        int encodedIndex = 0;
        int quad;
        // Every group but the last must be four alphabet characters, so an '=' before the final
        // group fails.
        for (quad = 0; quad < quadCount - 1; quad++) {
            char c1 = base64Chars[dataIndex++];
            if (!isBase64Char(c1)) {
                return null;
            }
            char c2 = base64Chars[dataIndex++];
            if (!isBase64Char(c2)) {
                return null;
            }
            char c3 = base64Chars[dataIndex++];
            if (!isBase64Char(c3)) {
                return null;
            }
            char c4 = base64Chars[dataIndex++];
            if (!isBase64Char(c4)) {
                return null;
            }
            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            // Four 6-bit values become three bytes split 6+2, 4+4 and 2+6 bits; for "TWFu" the
            // values 19, 22, 5, 46 give 77, 97, 110.
            iBuf[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            iBuf[encodedIndex++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            iBuf[encodedIndex++] = (byte) (b3 << 6 | b4);
        }
        char c1 = base64Chars[dataIndex++];
        if (!isBase64Char(c1)) {
            return null;
        }
        char c2 = base64Chars[dataIndex++];
        if (!isBase64Char(c2)) {
            return null;
        }
        byte b1 = DECODE_TABLE[c1];
        byte b2 = DECODE_TABLE[c2];
        // The last two characters are read without advancing, since they may be padding.
        char c3 = base64Chars[dataIndex];
        char c4 = base64Chars[dataIndex + 1];
        if (isBase64Char(c3) && isBase64Char(c4)) {
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            iBuf[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            iBuf[encodedIndex++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            iBuf[encodedIndex] = (byte) (b4 | b3 << 6);
            return iBuf;
        }
        if (isPadding(c3) && isPadding(c4)) {
            // With "==" only 12 bits carry data, so the low four bits of b2 must be zero; "QQ=="
            // gives 16 and 16, which make one byte, 65.
            if ((b2 & 0xf) != 0) {
                return null;
            }
            byte[] tmp = new byte[quad * 3 + 1];
            System.arraycopy(iBuf, 0, tmp, 0, quad * 3);
            tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
            return tmp;
        }
        if (!isPadding(c3) && isPadding(c4)) {
            byte b3 = DECODE_TABLE[c3];
            // One '=' leaves 18 bits for two bytes, so the low two bits of b3 must be zero.
            if ((b3 & 3) != 0) {
                return null;
            }
            byte[] tmp = new byte[quad * 3 + 2];
            System.arraycopy(iBuf, 0, tmp, 0, quad * 3);
            tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
            tmp[encodedIndex + 1] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            return tmp;
        }
        // Any other ending, such as '=' followed by a letter, is rejected.
        return null;
    }
}
