/*
 * Reports the result of a check-code login submitted from PhoneRegisterStep2Activity, running on
 * the UI thread. Only a LoginResponse with success set saves the verified phone to the cached
 * user, closes the activity and toasts success. A failed LoginResponse or any other result type
 * shows the result's message, and a null result shows the generic server error.
 */
package com.fenlatra.lite.ui.mine;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.net.parser.model.LoginResponse;
import com.fenlatra.lite.response.ParseResult;

final class LoginResultRunnable implements Runnable {

    private final ParseResult result;

    final PhoneRegisterStep2SubmitTask owner;

    LoginResultRunnable(PhoneRegisterStep2SubmitTask owner, ParseResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result != null) {
            if (result instanceof LoginResponse) {
                LoginResponse loginResult = (LoginResponse) result;
                if (loginResult.success) {
                    PhoneRegisterStep2Activity.savePhoneAndFinish(owner.listener.activity);
                    ToastUtil.show(R.string.lite_login_success);
                } else {
                    ToastUtil.show(result.message);
                }
            } else {
                ToastUtil.show(result.message);
            }
        } else {
            ToastUtil.show(R.string.lite_server_exception);
        }
    }

}
