/*
 * String helpers: human-readable byte sizes, decoding of backslash escapes, and a user-agent
 * string built once from the device build and locale, then cached. All members are static, and
 * only the user-agent cache holds state.
 */
package com.fenlatra.lite.util;

import android.os.Build;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Locale;

public final class FormatUtil {
    private static String cachedUserAgent;

    static {
        cachedUserAgent = null;
    }

    /**
     * Scales by 1024 until the value drops below 1 in the next unit. For example, 1536 gives kb
     * 1.5 and mb about 0.0015, so the KB branch returns "1.50KB". Exactly 1073741824 bytes gives
     * gb 1.0, which is not below 1, so it reaches tb 1/1024 and returns "1.00GB".
     */
    public static String formatSize(double size) {
        double kb = size / 1024.0d;
        double mb;
        BigDecimal big;
        if (kb < 1.0d) {
            // Anything under 10.24 bytes, including 0 and negative sizes, reports the floor value
            // "0.01KB". From there up to 1024 bytes, String.format is used; 512 gives "0.50KB".
            if (kb < 0.01d) {
                return "0.01KB";
            }
            return String.format("%.2fKB", Double.valueOf(kb));
        } else {
            mb = kb / 1024.0d;
            if (mb < 1.0d) {
                // The double goes through Double.toString first, so BigDecimal starts from the
                // printed decimal digits rather than the exact binary value.
                big = new BigDecimal(Double.toString(kb));
                return String.valueOf(big.setScale(2, 4).toPlainString()) + "KB";
            }
            double gb = mb / 1024.0d;
            if (gb < 1.0d) {
                big = new BigDecimal(Double.toString(mb));
                return String.valueOf(big.setScale(2, 4).toPlainString()) + "MB";
            }
            double tb = gb / 1024.0d;
            if (tb < 1.0d) {
                big = new BigDecimal(Double.toString(gb));
                return String.valueOf(big.setScale(2, 4).toPlainString()) + "GB";
            }
            // Here the double is passed directly, so setScale rounds its exact binary expansion.
            big = new BigDecimal(tb);
            return String.valueOf(big.setScale(2, 4).toPlainString()) + "TB";
        }
    }

    public static String unescape(String in) {
        if (in != null) {
            char ch;
            int strLength = in.length();
            StringBuffer buff = new StringBuffer(strLength);
            int i = 0;
            while (i < strLength) {
                int next = i + 1;
                ch = in.charAt(i);
                if (ch == '\\') {
                    // i skips both the backslash and the escape letter, while next still points at
                    // the letter being read.
                    i = next + 1;
                    ch = in.charAt(next);
                    if (ch == 'u') {
                        int value = 0;
                        // next is reused as the digit counter for the four hex digits.
                        next = 0;
                        while (next < 4) {
                            int afterDigit = i + 1;
                            char c = in.charAt(i);
                            switch (c) {
                                case '0':
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    // Each digit shifts the value left four bits. For "0041", the
                                    // value goes 0, 0, 4, then 4*16+1 = 65, and the cast yields
                                    // 'A'.
                                    value = ((value << 4) + c) - 48;
                                    break;
                                case 'A':
                                case 'B':
                                case 'C':
                                case 'D':
                                case 'E':
                                case 'F':
                                    // For 'B', this adds 10+66-65 = 11, the digit's hex value.
                                    value = ((((value << 4) + 10) + c) - 65);
                                    break;
                                case 'a':
                                case 'b':
                                case 'c':
                                case 'd':
                                case 'e':
                                case 'f':
                                    value = ((((value << 4) + 10) + c) - 97);
                                    break;
                                default:
                                    throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                            }
                            next++;
                            i = afterDigit;
                        }
                        buff.append((char) value);
                        // next carries the read position past the escape, and it becomes i at the
                        // bottom of the loop.
                        next = i;
                    } else {
                        if (ch == 't') {
                            ch = '\t';
                        } else if (ch == 'r') {
                            ch = '\r';
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 'f') {
                            ch = '\f';
                        }
                        buff.append(ch);
                        next = i;
                    }
                } else {
                    buff.append(ch);
                }
                // next is i+1 after a plain character, or the position after the whole escape, so
                // i always moves forward.
                i = next;
            }
            return buff.toString();
        }
        return "";
    }

    /**
     * Synchronized so concurrent first calls build the string under one lock. After the first
     * build, the cached value is returned.
     */
    public static synchronized String getUserAgent() {
        String userAgent;
        if (TextUtils.isEmpty(cachedUserAgent)) {
            Locale locale = Locale.getDefault();
            StringBuffer buffer = new StringBuffer();
            String version = Build.VERSION.RELEASE;
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                buffer.append("1.0");
            }
            buffer.append("; ");
            String language = locale.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                String country = locale.getCountry();
                // getCountry returns an empty string rather than null, so a locale with no country
                // still appends the hyphen and gives "en-".
                if (country != null) {
                    buffer.append("-").append(country.toLowerCase());
                }
            } else {
                buffer.append("en");
            }
            // The model is added only on release builds. A build such as release 9, locale en_US,
            // model X and id Y yields "Mozilla/4.0 (compatible; U; Android 9; en-us; X Build/Y)".
            if ("REL".equals(Build.VERSION.CODENAME)) {
                String model = Build.MODEL;
                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(model);
                }
            }
            String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }
            userAgent = String.format("Mozilla/4.0 (compatible; U; Android %s)", new Object[]{buffer});
            cachedUserAgent = userAgent;
        } else {
            userAgent = cachedUserAgent;
        }
        return userAgent;
    }
}
