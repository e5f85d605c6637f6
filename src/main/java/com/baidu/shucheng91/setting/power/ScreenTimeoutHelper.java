/*
 * Reads the timeout level from AppSettings and writes a millisecond value into the system
 * SCREEN_OFF_TIMEOUT setting, reporting any failure as false.
 */
package com.baidu.shucheng91.setting.power;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * The reader's screen timeout: the level chosen in the settings and writing the system
 * SCREEN_OFF_TIMEOUT (needs the WRITE_SETTINGS permission; without it nothing is written).
 */
public final class ScreenTimeoutHelper {

    private ScreenTimeoutHelper() {
    }

    /** 0 keeps the system timeout, 1 five minutes, 2 fifteen minutes. */
    public static int getTimeoutLevel() {
        return AppSettings.getInstance().getScreenTimeoutLevel();
    }

    /** Writes the system screen timeout in milliseconds. Returns false when not allowed. */
    public static boolean setScreenTimeout(Context context, int timeoutMillis) {
        // A null context or a non-positive value is rejected before any system call.
        if (context == null || timeoutMillis <= 0) {
            return false;
        }
        try {
            // From API 23 on, writing system settings needs a grant from the user, checked with
            // canWrite; older versions rely on the manifest permission alone.
            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
                return false;
            }
            return Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, timeoutMillis);
        } catch (Exception e) {
            ErrorLogger.error(e);
            return false;
        }
    }
}
