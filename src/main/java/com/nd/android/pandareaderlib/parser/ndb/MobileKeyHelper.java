/*
 * Works out the device id and the mobile key once per process and then serves both from static
 * fields. The key is derived from the id, so getMobileKey always goes through getDeviceId. Both
 * methods lock the class, so two threads cannot race to create or store different ids.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * The device's identity as the book server knows it. The device id is the system ANDROID_ID, or
 * when that is missing a random id made once and kept in the app's preferences. The mobile key
 * sent with requests is the upper-case MD5 hex of the device id.
 */
public final class MobileKeyHelper {

    private static final String PREFS = "device_identity";
    private static final String KEY_ID = "device_id";

    private static String deviceId;
    private static String mobileKey;

    private MobileKeyHelper() {
    }

    public static synchronized String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        // A null context gives null and caches nothing, so a later call that has a context can
        // still fill the id.
        if (context == null) {
            return null;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = null;
        }
        // An empty id, or this one listed value, is handled like a missing id.
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_ID, null);
            if (TextUtils.isEmpty(id)) {
                // 32 hex digits: the dashes of the random UUID are stripped. The id is saved at
                // once so later runs reuse it instead of making a new one.
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, id).apply();
            }
        }
        // Lower-casing fixes the case of the text that gets hashed, so the key stays stable.
        deviceId = id.toLowerCase(Locale.US);
        return deviceId;
    }

    public static synchronized String getMobileKey(Context context) {
        if (mobileKey != null) {
            return mobileKey;
        }
        String id = getDeviceId(context);
        if (id == null) {
            // The empty key is returned but not cached, so a later call with a context can compute
            // the real one.
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff keeps bytes of 0x80 and above from formatting as negative
                // numbers. Each of the 16 digest bytes becomes two upper-case hex digits, 32
                // characters in all.
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            mobileKey = sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the upper-cased id itself serves as the key.
            mobileKey = id.toUpperCase(Locale.US);
        }
        return mobileKey;
    }
}
