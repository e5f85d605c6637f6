/*
 * Closes the dialog first, then lets the user pick a phone number through selectPhoneNumber.
 */
package com.fenlatra.lite.ui.mine;

import android.content.DialogInterface;

final class PhoneRegisterStep1DismissListener implements DialogInterface.OnClickListener {
    final PhoneRegisterStep1Activity activity;

    PhoneRegisterStep1DismissListener(PhoneRegisterStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PhoneRegisterStep1Activity.selectPhoneNumber(activity);
    }
}
