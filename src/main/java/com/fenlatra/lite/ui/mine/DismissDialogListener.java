/*
 * Closes the dialog it is attached to and does nothing else; PhoneRegisterStep2Activity uses it
 * for the cancel button of its leave-page prompt.
 */
package com.fenlatra.lite.ui.mine;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final PhoneRegisterStep2Activity activity;

    DismissDialogListener(PhoneRegisterStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
