/*
 * Dismiss listener for the tip dialog that saves the TipAddBdl flag and then runs the activity's
 * strategy check.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;

/**
 *
 * 关联书架逻辑中的提示对话框消失回调类
 */
final class TipDismissListener implements DialogInterface.OnDismissListener {

    final TextViewerActivity activity;

    private final TextView tipView;

    TipDismissListener(TextViewerActivity activity, TextView tipView) {
        this.activity = activity;
        this.tipView = tipView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A missing tip view or an unselected one gives true; a selected one gives false.
        boolean addBdl = tipView == null || !tipView.isSelected();
        // Mode 0 is MODE_PRIVATE for the "bare_setup" preferences file.
        SharedPreferences.Editor editor = ApplicationInit.appContext
                .getSharedPreferences("bare_setup", 0)
                .edit();
        editor.putBoolean("TipAddBdl", addBdl);
        // commit writes synchronously, so the flag is stored before bdlStrategyCheck01 runs.
        editor.commit();
        activity.bdlStrategyCheck01();
    }

}
