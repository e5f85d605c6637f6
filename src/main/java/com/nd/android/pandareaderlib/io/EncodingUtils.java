/*
 * detect checks a byte order mark, then a UTF-8 structure pass. Only for bytes failing both does
 * it compare two scores, one per double-byte encoding. nameOf turns the returned constant into a
 * charset name. The constants index the NAMES table directly, so their values and the table order
 * must stay in step.
 */
package com.nd.android.pandareaderlib.io;

/**
 * Guesses the character encoding of raw text bytes: a byte order mark first, then whether the
 * bytes are valid UTF-8, then which of GBK and Big5 reads them with fewer rare characters. Text
 * without non-ASCII bytes counts as UTF-8.
 */
public final class EncodingUtils {
    public static final int UTF8 = 0;
    public static final int GBK = 1;
    public static final int BIG5 = 2;
    public static final int UTF16LE = 3;
    public static final int UTF16BE = 4;

    private static final String[] NAMES = {"UTF-8", "GBK", "Big5", "UTF-16LE", "UTF-16BE"};

    private EncodingUtils() {
    }

    /** One of UTF8, GBK, BIG5, UTF16LE, UTF16BE. */
    public static int detect(byte[] data) {
        if (data == null || data.length == 0) {
            return UTF8;
        }
        // An EF BB BF mark gives UTF-8; FF FE and FE FF marks give the two UTF-16 byte orders.
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return UTF8;
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return UTF16LE;
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return UTF16BE;
        }
        if (isUtf8(data)) {
            return UTF8;
        }
        // A tie goes to GBK.
        return gbkScore(data) >= big5Score(data) ? GBK : BIG5;
    }

    /** The charset name of a detect() result ("UTF-8" for an unknown code). */
    public static String nameOf(int encoding) {
        return encoding >= 0 && encoding < NAMES.length ? NAMES[encoding] : NAMES[UTF8];
    }

    private static boolean isUtf8(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            int follow;
            if (b < 0x80) {
                i++;
                continue;
            } else if (b >= 0xC2 && b <= 0xDF) {
                follow = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                follow = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            for (int k = 1; k <= follow; k++) {
                if (i + k >= data.length) {
                    return true; // cut off at the end of a sample: what was there was valid
                }
                if ((data[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }

    /** Double-byte pairs in the common GB2312 hanzi range (lead 0xB0-0xD7). */
    private static int gbkScore(byte[] data) {
        int score = 0;
        // Each byte at 0x80 or above is read together with the next one as a pair, and both are
        // skipped. In-range pairs add to the score and others cost 2, so one stray pair outweighs
        // one weak match.
        for (int i = 0; i + 1 < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b >= 0x80) {
                int c = data[i + 1] & 0xFF;
                if (b >= 0xB0 && b <= 0xD7 && c >= 0xA1 && c <= 0xFE) {
                    score += 2;
                } else if (b >= 0x81 && b <= 0xFE && c >= 0x40 && c <= 0xFE && c != 0x7F) {
                    score += 1;
                } else {
                    score -= 2;
                }
                i++;
            }
        }
        return score;
    }

    /** Double-byte pairs in the frequent Big5 hanzi range (lead 0xA4-0xC6). */
    private static int big5Score(byte[] data) {
        int score = 0;
        for (int i = 0; i + 1 < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b >= 0x80) {
                int c = data[i + 1] & 0xFF;
                // A Big5 trail byte is 40-7E or A1-FE; a trail in 7F-A0 makes the pair cost 2.
                boolean trail = (c >= 0x40 && c <= 0x7E) || (c >= 0xA1 && c <= 0xFE);
                if (b >= 0xA4 && b <= 0xC6 && trail) {
                    score += 2;
                } else if (b >= 0xA1 && b <= 0xF9 && trail) {
                    score += 1;
                } else {
                    score -= 2;
                }
                i++;
            }
        }
        return score;
    }
}
