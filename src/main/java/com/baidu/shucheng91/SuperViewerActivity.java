/*
 * Base for viewer screens that applies the app's brightness handling on resume and undoes it on
 * pause. When the app follows the system, it applies the state kept by ViewerStatusHelper.
 * Otherwise it saves the current state, records the system brightness level, and applies either
 * the default low-battery level or the user's light level. BaseActivity also checks for this type
 * before binding the battery service in low-battery mode.
 */
package com.baidu.shucheng91;

import android.content.Context;
import android.os.Bundle;

import com.baidu.shucheng91.common.ViewerStatusHelper;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.power.SavePower;

public abstract class SuperViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.getInstance().isFollowSystem()) {
            ViewerStatusHelper.applyState(
                    this, ViewerStatusHelper.getState());
        } else {
            ViewerStatusHelper.saveState();
            // The system level is stored in the ModeSet that BaseActivity saves under "systemSet"
            // and restores after recreation.
            SavePower.getModeSet().setSystemLevel(
                    SavePower.getSystemLevel((Context) this));
            if (AppSettings.getInstance().getPowerMode() == SavePower.LOW_BATTERY) {
                SavePower.getInstance().resetLevel();
                SavePower.applyDefaultLevel(this);
            } else {
                SavePower.applyLevel(
                        this, AppSettings.getInstance().getLightLevel());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // State is restored only when follow-system is off, as on resume; if the setting changes
        // while the viewer is in front, the save and the restore no longer pair up.
        if (!AppSettings.getInstance().isFollowSystem())
            ViewerStatusHelper.restoreState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
