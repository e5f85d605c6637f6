/*
 * Bounded in-memory list of notes, each prefixed with the time in milliseconds and also written to
 * logcat under the tag ActionStatistics.
 */
package com.baidu.shucheng91.common.statistics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own record of user actions (numbered action codes and short notes) kept in memory
 * for diagnostics. Nothing leaves the device.
 */
public final class ActionStatistics {

    /**
     * Once 200 entries exist, each new note drops the oldest.
     */
    private static final int MAX_ENTRIES = 200;
    private static final List<String> entries = Collections.synchronizedList(new ArrayList<String>());

    private ActionStatistics() {
    }

    public static void record(int actionCode) {
        record("action=" + actionCode);
    }

    public static void record(String note) {
        // The explicit lock makes the size check, remove and add one step; the synchronized list
        // alone guards only single calls.
        synchronized (entries) {
            if (entries.size() >= MAX_ENTRIES) {
                // Removing index 0 shifts every remaining entry, so the cost grows with
                // MAX_ENTRIES.
                entries.remove(0);
            }
            entries.add(System.currentTimeMillis() + " " + note);
        }
        // Logging happens outside the lock.
        Log.d("ActionStatistics", note);
    }
}
