/*
 * While the reader is in front, it swaps the system screen-off timeout for one chosen by a level
 * setting, and starts a PowerHelper. On resume the system timeout is read once into savedTimeout.
 * Then the level's timeout, or the saved one, is applied. On pause the saved value is written
 * back. An AtomicBoolean pairs each read with one restore, so a failed read or a repeated pause
 * never writes a stale value.
 */
package com.baidu.shucheng91;

import android.os.Bundle;
import android.provider.Settings;

import com.baidu.shucheng91.setting.power.PowerHelper;
import com.baidu.shucheng91.setting.power.ScreenTimeoutHelper;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReaderActivity extends SuperViewerActivity {

    /**
     * True from a successful read of the system timeout until onPause restores it; compareAndSet
     * keeps the read and the restore strictly paired.
     */
    private AtomicBoolean screenTimeoutSet;
    private int savedTimeout;
    private PowerHelper powerHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenTimeoutSet = new AtomicBoolean(false);
        powerHelper = new PowerHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 首次进入时记录系统的屏幕超时时间
        try {
            if (screenTimeoutSet != null
                    && screenTimeoutSet.compareAndSet(false, true)) {
                // The system value is read only when the flag goes from false to true. If the read
                // throws, the flag is turned back, so no timeout is applied and the next resume
                // tries again.
                savedTimeout = Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
            }
        } catch (Exception e) {
            if (screenTimeoutSet != null) {
                screenTimeoutSet.compareAndSet(true, false);
            }
            ErrorLogger.error(e);
        }

        // 按设置的等级调整屏幕超时时间（毫秒）
        if (screenTimeoutSet != null && screenTimeoutSet.get()) {
            // Level 1 gives 300000 ms (5 minutes) and level 2 gives 900000 ms (15 minutes). Any
            // other level applies savedTimeout again, leaving the system value in effect.
            int level = ScreenTimeoutHelper.getTimeoutLevel();
            int timeout = this.savedTimeout;
            if (this != null) {
                switch (level) {
                    case 1:
                        timeout = 300000;
                        break;
                    case 2:
                        timeout = 900000;
                        break;
                    default:
                        break;
                }
                ScreenTimeoutHelper.setScreenTimeout(this, timeout);
            }
        }

        if (powerHelper != null) {
            powerHelper.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores only if a value was saved, and clears the flag so that the next resume reads
        // the system timeout afresh.
        if (screenTimeoutSet != null
                && screenTimeoutSet.compareAndSet(true, false)) {
            ScreenTimeoutHelper.setScreenTimeout(this, savedTimeout);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public final void setPowerHelperEnabled(final boolean enabled) {
        if (powerHelper != null) {
            powerHelper.setEnabled(enabled);
        }
    }

}
