/*
 * Handles the bind-now choice of the dialog SetPasswordActivity shows after a password is saved
 * and no bound phone is found. It opens PhoneRegisterStep1Activity titled for binding with request
 * code 2050. It then reports RESULT_OK and closes the password screen at once, without waiting for
 * the binding to finish.
 */
package com.fenlatra.lite.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.melmemex.zhuishu.R;

final class BindPhoneNowListener implements DialogInterface.OnClickListener {

    final SetPasswordActivity activity;

    BindPhoneNowListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, PhoneRegisterStep1Activity.class);
        intent.putExtra("title", activity.getString(R.string.lite_bind_phone));
        activity.startActivityForResult(intent, 2050);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
