/*
 * Chooses between two SimpleDateFormat patterns by comparing the local calendar-day numbers of the
 * given time and of now, in the default time zone and locale.
 */
package com.baidu.shucheng91.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time relative to now: a time today uses the first pattern, in which "##" stands for
 * the word for today (or yesterday, for a time yesterday); any other time uses the second pattern.
 */
public final class RelativeDateFormat {

    private final String recentPattern;
    private final String otherPattern;

    public RelativeDateFormat(String recentPattern, String otherPattern) {
        this.recentPattern = recentPattern;
        this.otherPattern = otherPattern;
    }

    public String format(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // Positive when the date falls on an earlier local day; a future date gives a negative
        // count and uses the other pattern.
        int days = dayIndex(now) - dayIndex(then);
        if (days == 0 || days == 1) {
            String word = days == 0 ? "Today" : "Yesterday";
            // The word is wrapped in single quotes so SimpleDateFormat prints it literally instead
            // of reading its letters as pattern fields.
            String pattern = recentPattern.replace("##", "'" + word + "'");
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat(otherPattern, Locale.getDefault()).format(date);
    }

    private static int dayIndex(Calendar c) {
        // Adds the zone and daylight offsets to turn UTC millis into local wall-clock millis, then
        // floors by 86,400,000 ms per day; floor rather than integer division keeps times before
        // 1970 on the right day, e.g. -1 ms gives day -1, not 0.
        long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return (int) Math.floor(local / 86400000.0);
    }
}
