/*
 * Stand-in for com.c.a.a_2, an obfuscated class of the vendor statistics SDK whose library is not
 * available. Its one called member, a(Context, int, String), records an event; here it goes to the
 * com.baidu.mobstat.StatService stand-in, which only logs and counts it. Nothing leaves the device.
 */
package com.c.a;

import android.content.Context;

import com.baidu.mobstat.StatService;

public final class a_2 {
    /** Records event id with an optional label. */
    public static void a(Context context, int eventId, String label) {
        StatService.onEvent(context, String.valueOf(eventId), label);
    }
}
