/*
 * Holds no state and cannot be instantiated; the book URL goes unchanged to CommonUtils and its
 * result is returned as is.
 */
package com.baidu.shucheng91.util;

/** Book name from a book URL; see CommonUtils.extractBookName. */
public final class NameUtils {

    private NameUtils() {
    }

    public static String extractBookName(String bookUrl) {
        return CommonUtils.extractBookName(bookUrl);
    }
}
