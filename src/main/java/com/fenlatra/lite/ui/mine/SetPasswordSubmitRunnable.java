/*
 * Runs the password request off the UI thread: it reads the old and new fields and calls
 * requestSetPassword. It then posts the reply, which may be null, to the UI thread inside a
 * SetPasswordResultRunnable.
 */
package com.fenlatra.lite.ui.mine;

import com.fenlatra.lite.response.ParseResult;

final class SetPasswordSubmitRunnable implements Runnable {

    final SetPasswordActivity activity;

    SetPasswordSubmitRunnable(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ParseResult result = SetPasswordActivity.requestSetPassword(activity.oldPasswordInput.getText().toString(),
                activity.newPasswordInput.getText().toString());
        activity.postToUi(new SetPasswordResultRunnable(this, result));
    }

}
