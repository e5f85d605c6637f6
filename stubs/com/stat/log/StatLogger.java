/*
 * Stand-in for the app's event tracker com.stat.log.StatLogger, an analytics wrapper (over Baidu Mobile
 * Statistics) whose library is not available. Events go to the com.baidu.mobstat.StatService
 * stand-in, which only logs and counts them; nothing leaves the device.
 */
package com.stat.log;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class StatLogger {
    /** Records event id with an optional label. */
    public static void onEvent(Context context, int eventId, String label) {
        StatService.onEvent(context, String.valueOf(eventId), label);
    }
}
