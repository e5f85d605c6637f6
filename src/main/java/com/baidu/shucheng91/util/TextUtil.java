/*
 * Holds no state and cannot be instantiated; the text goes unchanged to CommonUtils and its result
 * is returned as is.
 */
package com.baidu.shucheng91.util;

/** Text helper under the name the downloader uses; see CommonUtils.unescapeText. */
public final class TextUtil {

    private TextUtil() {
    }

    public static String unescapeText(String text) {
        return CommonUtils.unescapeText(text);
    }
}
