/*
 * Receiver that reacts to battery level broadcasts: below 20 it enters low-power mode once and
 * shows a toast, at 20 or above it asks SavePower to leave low-power mode.
 */
package com.baidu.shucheng91;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.shucheng91.setting.power.SavePower;
import com.melmemex.zhuishu.R;

final class BatteryReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    BatteryReceiver(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing level extra reads as 0 and so counts as low.
        int ele = intent.getIntExtra("level", 0);
        if (ele < 20) {
            // pauseCount guards entry: a level of 15 enters low power and sets it to 1, so a later
            // 12 does nothing; this receiver never resets it.
            if (activity.pauseCount == 0) {
                activity.pauseCount = activity.pauseCount + 1;
                SavePower.getInstance().enterLowPower();
                Toast.makeText(activity,
                        activity.getString(R.string.set_lowPower), Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            // Exceptions from leaving low power are dropped so the broadcast handling still
            // completes.
            try {
                SavePower.getInstance().exitLowPower();
            } catch (Exception e) {
            }
        }
    }
}
