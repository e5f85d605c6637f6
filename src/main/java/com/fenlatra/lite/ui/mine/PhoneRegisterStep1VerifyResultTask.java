/*
 * Handles, on the UI thread, the check-code reply for the dialog path. It applies the same outcome
 * rules as PhoneRegisterStep1ResultTask. It does not hide the loading dialog itself, because
 * PhoneRegisterStep1VerifyTask already did.
 */
package com.fenlatra.lite.ui.mine;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.response.BookInfo;

final class PhoneRegisterStep1VerifyResultTask implements Runnable {
    final PhoneRegisterStep1VerifyTask task;

    private final BookInfo.ParseResult result;
    private final DialogInterface dialog;

    PhoneRegisterStep1VerifyResultTask(PhoneRegisterStep1VerifyTask task,
                                       BookInfo.ParseResult result, DialogInterface dialog) {
        this.task = task;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (result != null) {
            if (result instanceof BookInfo.CheckCodeResponse) {
                BookInfo.CheckCodeResponse checkCodeResponse = (BookInfo.CheckCodeResponse) result;
                if (PhoneRegisterStep1Activity.getStatus(checkCodeResponse) == 1) {
                    // The passed dialog may be null. It is dismissed only when step two opens; on
                    // the bound-phone, error and message paths it is left open.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    PhoneRegisterStep1Activity.openStep2(task.activity, checkCodeResponse);
                } else if (checkCodeResponse.code == -1) {
                    PhoneRegisterStep1Activity.showPhoneBoundDialog(task.activity);
                } else {
                    PhoneRegisterStep1Activity.showSendError(checkCodeResponse.code);
                }
            } else {
                // A result that is not a CheckCodeResponse and has a null or empty message falls
                // back to showSendError(0).
                if (TextUtils.isEmpty(result.message)) {
                    PhoneRegisterStep1Activity.showSendError(0);
                } else {
                    ToastUtil.showText(result.message);
                }
            }
        } else {
            ToastUtil.show(R.string.lite_server_exception);
        }
    }
}
