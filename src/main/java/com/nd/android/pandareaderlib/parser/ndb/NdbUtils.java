/*
 * Hands device-id and mobile-key requests straight to MobileKeyHelper, which caches both for the
 * whole process.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.content.Context;

/**
 * NDB helpers. The device id and the mobile key come from MobileKeyHelper.
 */
public final class NdbUtils {

    private NdbUtils() {
    }

    public static String createDeviceId(Context context) {
        return MobileKeyHelper.getDeviceId(context);
    }

    public static String getMobileKey(Context context) {
        return MobileKeyHelper.getMobileKey(context);
    }
}
