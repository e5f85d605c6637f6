/*
 * Holds FLAG_KEEP_SCREEN_ON on the activity's window and posts a release runnable on the main
 * looper to clear it after the chosen delay. start() reads the timeout level from AppSettings on
 * every call. setEnabled(false) cancels the pending release and clears the flag at once.
 */
package com.baidu.shucheng91.setting.power;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.baidu.shucheng91.setting.AppSettings;

/**
 * Keeps a reading screen awake for the chosen screen-timeout time (level 1: 5 minutes, level 2:
 * 15 minutes) counted from each start(); afterwards the system timeout applies again. Disabled,
 * it lets the screen sleep as the system decides.
 */
public final class PowerHelper {

    private final Activity activity;
    /**
     * Bound to the main looper so the release runs on the UI thread that owns the window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled = true;

    private final Runnable release = new Runnable() {
        @Override
        public void run() {
            clearKeepOn();
        }
    };

    public PowerHelper(Activity activity) {
        this.activity = activity;
    }

    /** (Re)starts keeping the screen on for the chosen time. */
    public void start() {
        // Removing the earlier release first makes each call restart the countdown, so an older
        // timer cannot clear the flag early.
        handler.removeCallbacks(release);
        if (!enabled || activity == null) {
            clearKeepOn();
            return;
        }
        long keepMillis;
        switch (AppSettings.getInstance().getScreenTimeoutLevel()) {
            case 1:
                // 300000 ms is 5 minutes; the 900000 ms below is 15 minutes.
                keepMillis = 300000L;
                break;
            case 2:
                keepMillis = 900000L;
                break;
            // Level 0 or any unknown level keeps nothing on and clears a flag left from an earlier
            // start.
            default:
                clearKeepOn();
                return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.postDelayed(release, keepMillis);
    }

    public void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            handler.removeCallbacks(release);
            clearKeepOn();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void clearKeepOn() {
        // Guards against a missing activity or window, so disabling works even before a window
        // exists.
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
