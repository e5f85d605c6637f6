/*
 * Handles the do-later choice on the bind-phone prompt: the password is already saved, so it
 * reports RESULT_OK and closes the password screen without binding.
 */
package com.fenlatra.lite.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;

final class SetPasswordSkipListener implements DialogInterface.OnClickListener {

    final SetPasswordActivity activity;

    SetPasswordSkipListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
