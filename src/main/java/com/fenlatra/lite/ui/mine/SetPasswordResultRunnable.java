/*
 * Handles the password reply on the UI thread after SetPasswordSubmitRunnable posts it. The
 * loading dialog is dismissed first, so it closes on every path. A null reply, or one that is not
 * a BindPhoneResponse, shows the generic server error. A resultCode other than 1 shows the
 * server's message, and only code 1 reaches onPasswordSaved.
 */
package com.fenlatra.lite.ui.mine;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.net.parser.model.BindPhoneResponse;
import com.fenlatra.lite.response.ParseResult;

final class SetPasswordResultRunnable implements Runnable {

    private final ParseResult result;

    final SetPasswordSubmitRunnable owner;

    SetPasswordResultRunnable(SetPasswordSubmitRunnable owner, ParseResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        owner.activity.dismissDialog();
        if (result == null || !(result instanceof BindPhoneResponse)) {
            ToastUtil.show(R.string.lite_server_exception);
            return;
        }
        BindPhoneResponse msg = (BindPhoneResponse) result;
        if (msg.resultCode != 1) {
            ToastUtil.show(msg.resultMessage);
            return;
        }
        SetPasswordActivity.onPasswordSaved(owner.activity);
    }

}
