/*
 * ModeClient handed to the setting service: each ping posts MSG_POWER_SAVE to the activity's
 * uiHandler, and it supplies no binder of its own.
 */
package com.baidu.shucheng91;

import android.os.IBinder;

import com.baidu.shucheng91.setting.power.SavePower;
import com.baidu.shucheng91.setting.settingservice.ModeClient;

final class PowerServiceCallback implements ModeClient {
    final BaseActivity activity;

    PowerServiceCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final void ping() {
        activity.uiHandler.sendEmptyMessage(SavePower.MSG_POWER_SAVE);
    }
}
