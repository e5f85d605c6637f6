/*
 * Broadcast receiver that turns the three time actions into onTimeChanged, and battery updates
 * into a charge fraction for onBatteryChanged on its owner's callback.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

final class TimeBatteryReceiverImpl extends BroadcastReceiver {
    final TimeBatteryReceiver owner;

    TimeBatteryReceiverImpl(TimeBatteryReceiver owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String data = intent.getAction();
        // An empty action, or an action outside the four, is ignored, and a null callback drops
        // the event.
        if (!TextUtils.isEmpty(data)) {
            if (!data.equals("android.intent.action.TIME_TICK") && !data.equals("android.intent.action.TIME_SET") && !data.equals("android.intent.action.TIMEZONE_CHANGED")) {
                if (data.equals("android.intent.action.BATTERY_CHANGED")) {
                    int current = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    // The fraction is level over scale, so level 45 with scale 100 gives 0.45. A
                    // missing level reads as 0 and a missing scale as 100.
                    float batteryLevel = (float) current / ((float) scale * 1.0F);
                    if (this.owner.callback != null) {
                        this.owner.callback.onBatteryChanged(batteryLevel);
                    }
                }
            } else if (this.owner.callback != null) {
                this.owner.callback.onTimeChanged();
            }
        }

    }
}
