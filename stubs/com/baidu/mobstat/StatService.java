/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), a vendor analytics SDK that
 * no registry serves. Nothing is sent anywhere: page visits and events are written to the log
 * (tag "StatService") and counted in memory, so callers keep their calls and nothing leaves the
 * device.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static final Map<String, Long> pageStart = new HashMap<String, Long>();
    private static final Map<String, Integer> eventCount = new HashMap<String, Integer>();

    /** Marks the start of a visit to the given screen. */
    public static synchronized void onResume(Context context) {
        if (context == null) {
            return;
        }
        pageStart.put(context.getClass().getName(), Long.valueOf(System.currentTimeMillis()));
    }

    /** Ends the visit begun by onResume and logs how long it lasted. */
    public static synchronized void onPause(Context context) {
        if (context == null) {
            return;
        }
        String page = context.getClass().getName();
        Long start = pageStart.remove(page);
        if (start != null) {
            Log.d(TAG, "page " + page + " " + (System.currentTimeMillis() - start.longValue()) + " ms");
        }
    }

    /** Records one occurrence of the event, with an optional label. */
    public static synchronized void onEvent(Context context, String eventId, String label) {
        Integer n = eventCount.get(eventId);
        int count = n == null ? 1 : n.intValue() + 1;
        eventCount.put(eventId, Integer.valueOf(count));
        Log.d(TAG, "event " + eventId + (label != null && label.length() > 0 ? " [" + label + "]" : "") + " #" + count);
    }

}
