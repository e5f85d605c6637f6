/*
 * Confirms a cache clear from the settings dialog: it posts PtlSettingAccess's ClearCacheTask onto
 * the activity. This only happens when the access still holds a BaseActivity.
 */
package com.fenlatra.lite.js.ptl;

import android.content.DialogInterface;

import com.baidu.shucheng91.BaseActivity;

final class ConfirmClearCacheListener implements DialogInterface.OnClickListener {

    ConfirmClearCacheListener(PtlSettingAccess psa) {
        settingAccess = psa;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // mActivity is nulled by PtlSettingAccess.destroy, so a click after destroy does nothing
        // instead of posting work.
        if (settingAccess.mActivity == null
                || !(settingAccess.mActivity instanceof BaseActivity)) {
            return;
        }

        ((BaseActivity)settingAccess.mActivity).postTask(settingAccess.new ClearCacheTask());
    }

    private final PtlSettingAccess settingAccess;
}
