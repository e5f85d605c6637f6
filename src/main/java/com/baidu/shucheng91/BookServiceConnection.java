/*
 * Binds the activity to the setting service: on connect it stores the ModeService proxy on the
 * activity and registers the activity's modeClient with it; on disconnect it calls the activity's
 * isBatteryLow.
 */
package com.baidu.shucheng91;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.shucheng91.setting.settingservice.ModeService;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class BookServiceConnection implements ServiceConnection {
    final BaseActivity activity;

    BookServiceConnection(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.settingService = ModeService.Stub.asInterface(service);
        // A failure to register is logged, and the stored proxy stays in place.
        try {
            activity.settingService.registerClient(activity.modeClient);
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        try {
            activity.isBatteryLow();
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
    }
}
