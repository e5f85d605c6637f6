/*
 * Confirms the leave-page prompt of PhoneRegisterStep2Activity: it dismisses the dialog first,
 * then leaves the page through the activity's exitPage.
 */
package com.fenlatra.lite.ui.mine;

import android.content.DialogInterface;

final class LastStepDialogListener implements DialogInterface.OnClickListener {

    final PhoneRegisterStep2Activity activity;

    LastStepDialogListener(PhoneRegisterStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.exitPage();
    }

}
