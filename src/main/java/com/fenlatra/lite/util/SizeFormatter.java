package com.fenlatra.lite.util;

/** A byte count as text (KB, MB...); the same as FormatUtil.formatSize. */
public final class SizeFormatter {

    private SizeFormatter() {
    }

    public static String format(double bytes) {
        return FormatUtil.formatSize(bytes);
    }
}
