/*
 * Handler that, on any message, cancels the SavePower timer and starts it again for its activity.
 */
package com.baidu.shucheng91;

import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.setting.power.SavePower;

final class ScreenPowerHandler extends Handler {
    final BaseActivity activity;

    ScreenPowerHandler(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Cancel runs before start, so each message resets the timer for this activity.
        SavePower.getInstance().cancelTimer();
        SavePower.getInstance().startTimer(activity);
    }
}
