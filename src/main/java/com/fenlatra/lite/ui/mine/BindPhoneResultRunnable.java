/*
 * Reports the result of a phone binding submitted from PhoneRegisterStep2Activity; it runs on the
 * UI thread and keeps the submitting task as owner. A BindPhoneResponse whose resultCode is 1
 * saves the phone to the cached user and closes the activity, and its resultMessage is toasted
 * either way. Any other result type shows its message, and null shows the generic server error.
 */
package com.fenlatra.lite.ui.mine;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.net.parser.model.BindPhoneResponse;
import com.fenlatra.lite.response.ParseResult;

final class BindPhoneResultRunnable implements Runnable {

    private final ParseResult result;

    final PhoneRegisterStep2SubmitTask owner;

    BindPhoneResultRunnable(PhoneRegisterStep2SubmitTask owner, ParseResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result != null) {
            if (result instanceof BindPhoneResponse) {
                BindPhoneResponse msg = (BindPhoneResponse) result;
                PhoneRegisterStep2Activity activity = owner.listener.activity;
                if (PhoneRegisterStep2Activity.isBindSuccess(msg)) {
                    PhoneRegisterStep2Activity.savePhoneAndFinish(activity);
                }
                // The toast comes after savePhoneAndFinish, so on success it still appears once
                // the activity has been asked to finish.
                ToastUtil.show(msg.resultMessage);
            } else {
                ToastUtil.show(result.message);
            }
        } else {
            ToastUtil.show(R.string.lite_server_exception);
        }
    }

}
