/*
 * Shows the outcome of an account login on the UI thread after AccountLoginRunnable posts it
 * there. A null result gets the generic server error, and a failed one shows the server's own
 * message. On success it toasts, sends a refresh broadcast with type 2, returns RESULT_OK and
 * closes the login activity, which it reaches through owner.owner.activity.
 */
package com.fenlatra.lite.ui.mine;

import android.app.Activity;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.webkit.WebViewHelper;

final class AccountLoginResultRunnable implements Runnable {

    private final ParseResult result;

    final AccountLoginRunnable owner;

    AccountLoginResultRunnable(AccountLoginRunnable owner, ParseResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result != null) {
            if (!result.success) {
                ToastUtil.show(result.message);
            } else {
                ToastUtil.show(R.string.lite_login_success);
                WebViewHelper.sendRefreshBroadcast(owner.owner.activity, 2);
                owner.owner.activity.setResult(Activity.RESULT_OK);
                owner.owner.activity.finish();
            }
        } else {
            ToastUtil.show(R.string.lite_server_exception);
        }
    }

}
