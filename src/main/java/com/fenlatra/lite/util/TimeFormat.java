/*
 * Formats epoch milliseconds with RelativeDateFormat, using two patterns: one with a ## prefix and
 * one with month and day.
 */
package com.fenlatra.lite.util;

import com.baidu.shucheng91.util.RelativeDateFormat;

import java.util.Date;

public final class TimeFormat {
    public static String formatTime(long time) {
        return new RelativeDateFormat("## HH:mm", "MM-dd HH:mm").format(new Date(time));
    }
}
