/*
 * Requests a check code for the dialog path by calling requestCheckCode with the phone text and
 * then hiding the loading dialog. It posts the result, together with the original dialog, to
 * PhoneRegisterStep1VerifyResultTask.
 */
package com.fenlatra.lite.ui.mine;

import android.content.DialogInterface;

import com.fenlatra.lite.response.BookInfo;

final class PhoneRegisterStep1VerifyTask implements Runnable {
    final PhoneRegisterStep1Activity activity;
    private final DialogInterface dialog;

    PhoneRegisterStep1VerifyTask(PhoneRegisterStep1Activity activity, DialogInterface dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        BookInfo.ParseResult response = PhoneRegisterStep1Activity.requestCheckCode(activity, activity.phoneInput.getText().toString());
        activity.dismissDialog();
        activity.postToUi(new PhoneRegisterStep1VerifyResultTask(this, response, dialog));
    }
}
