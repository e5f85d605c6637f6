/*
 * Handles taps on the password screen. A tap on the background hides the keyboard, and commit
 * submits only after checkPasswordsMatch, which toasts any mismatch itself. Whether commit is
 * enabled at all is decided separately by SetPasswordTextWatcher from the field lengths.
 */
package com.fenlatra.lite.ui.mine;

import android.view.View;

import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

final class SetPasswordClickListener implements View.OnClickListener {

    final SetPasswordActivity activity;

    SetPasswordClickListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                CommonUtils.hideKeyboard(activity);
                break;
            case R.id.commit:
                if (SetPasswordActivity.checkPasswordsMatch(activity)) {
                    SetPasswordActivity.submitPassword(activity);
                }
                break;
            default:
                break;
        }
    }

}
