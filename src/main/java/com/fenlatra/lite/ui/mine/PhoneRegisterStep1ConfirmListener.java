/*
 * Confirms the dialog by switching loginType to 2, then hands the still-open dialog to
 * sendCheckCode.
 */
package com.fenlatra.lite.ui.mine;

import android.content.DialogInterface;

final class PhoneRegisterStep1ConfirmListener implements DialogInterface.OnClickListener {
    final PhoneRegisterStep1Activity activity;

    PhoneRegisterStep1ConfirmListener(PhoneRegisterStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loginType = 2;
        PhoneRegisterStep1Activity.sendCheckCode(activity, dialog);
    }
}
