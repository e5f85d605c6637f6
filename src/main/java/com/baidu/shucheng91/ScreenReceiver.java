/*
 * Turns screen-off and screen-on broadcasts into the activity's leave and return steps, and stops
 * or starts the SavePower timer with them.
 */
package com.baidu.shucheng91;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng91.setting.power.SavePower;

/**
 * Process-wide screen on/off receiver. Screen off counts as leaving the app (resetPreferences)
 * and stops the power-save timer; screen on, with the screen still in front, counts as coming
 * back (savePreferences) and restarts the timer.
 */
final class ScreenReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    ScreenReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Screen off always cancels the timer and resets, whether or not this activity is in
        // front.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            SavePower.getInstance().cancelTimer();
            activity.resetPreferences();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // A screen-on while the activity is not resumed does nothing, so savePreferences and
            // the timer restart run only when this screen is the one shown.
            if (activity.isActivityResumed()) {
                BaseActivity.savePreferences();
                SavePower.getInstance().startTimer(activity);
            }
        }
    }
}
