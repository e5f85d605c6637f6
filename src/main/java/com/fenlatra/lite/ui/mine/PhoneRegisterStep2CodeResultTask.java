/*
 * Handles, on the UI thread, the reply to a resent check code. It re-enables the resend button
 * whatever happens, then either starts the countdown or shows an error.
 */
package com.fenlatra.lite.ui.mine;

import com.melmemex.zhuishu.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.fenlatra.lite.response.BookInfo;

final class PhoneRegisterStep2CodeResultTask implements Runnable {
    final PhoneRegisterStep2CodeTask task;

    private final BookInfo.ParseResult result;

    PhoneRegisterStep2CodeResultTask(PhoneRegisterStep2CodeTask task, BookInfo.ParseResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // A null result or any type other than CheckCodeResponse is treated as a server failure
        // and shows the generic server exception text.
        if (result != null && result instanceof BookInfo.CheckCodeResponse) {
            BookInfo.CheckCodeResponse codeResponse = (BookInfo.CheckCodeResponse) result;
            task.listener.activity.getCodeAgainButton.setEnabled(true);
            if (PhoneRegisterStep2Activity.isCodeValid(codeResponse)) {
                task.listener.activity.nextSendTime = codeResponse.nextSendTime;
                task.listener.activity.startCountDown();
            } else {
                // An invalid code shows the response's own errorMessage rather than the generic
                // text.
                ToastUtil.showText(codeResponse.errorMessage);
            }
        } else {
            task.listener.activity.getCodeAgainButton.setEnabled(true);
            ToastUtil.show(R.string.lite_server_exception);
        }
    }
}
