/*
 * Handles, on the UI thread, the check-code reply for the first registration screen. It hides the
 * loading dialog, then picks exactly one outcome from the parsed result.
 */
package com.fenlatra.lite.ui.mine;

import android.text.TextUtils;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.response.BookInfo;

final class PhoneRegisterStep1ResultTask implements Runnable {
    final PhoneRegisterStep1CodeTask task;
    private final BookInfo.ParseResult result;

    PhoneRegisterStep1ResultTask(PhoneRegisterStep1CodeTask task, BookInfo.ParseResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        task.listener.activity.dismissDialog();
        if (result != null) {
            if (result instanceof BookInfo.CheckCodeResponse) {
                BookInfo.CheckCodeResponse checkCodeResponse = (BookInfo.CheckCodeResponse) result;
                // Status is checked before code. A response with status 1 opens step two whatever
                // its code. With any other status, code -1 calls showPhoneBoundDialog and code 5
                // calls showSendError(5).
                if (PhoneRegisterStep1Activity.getStatus(checkCodeResponse) == 1) {
                    PhoneRegisterStep1Activity.openStep2(task.listener.activity, checkCodeResponse);
                } else if (checkCodeResponse.code == -1) {
                    PhoneRegisterStep1Activity.showPhoneBoundDialog(task.listener.activity);
                } else {
                    PhoneRegisterStep1Activity.showSendError(checkCodeResponse.code);
                }
            } else {
                // Other result types fall back to showSendError(0) when their message is null or
                // empty; otherwise the server's message is toasted.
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
