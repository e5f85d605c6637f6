/*
 * Shows the outcome of a login on the handler thread that LoginTask posts it to. A null result
 * gives a server-error toast and a failed one shows the server's message. Success gives a toast
 * and a refresh broadcast, and closes AccountLoginActivity with RESULT_OK.
 */
package com.fenlatra.lite.login;

import android.app.Activity;
import android.util.Log;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.ui.mine.AccountLoginActivity;
import com.fenlatra.lite.webkit.WebViewHelper;

final class LoginResultTask implements Runnable {
	final LoginTask task;
	private final ParseResult result;
	
	LoginResultTask(LoginTask parent,ParseResult data) {
		task = parent;
		result = data;
	}
	
	@Override
    public final void run() {
        if (result != null) {
            if (!result.result) {
                ToastUtil.show(result.message);
            } else {
                ToastUtil.show(R.string.lite_login_success);
                if (result != null && result.result) {
                    Log.e("###", "### data.result = true");
                    WebViewHelper.sendRefreshBroadcast(task.owner.activity, 2);
                }
                // Only AccountLoginActivity is closed with RESULT_OK; other activities stay open
                // after the success toast and broadcast.
                if (task.owner.activity != null && task.owner.activity instanceof AccountLoginActivity) {
                    Log.e("###", "### mActivity instanceof AccountLoginActivity");
                    task.owner.activity.setResult(Activity.RESULT_OK);
                    task.owner.activity.finish();
                }
            }
        } else {
            ToastUtil.show(R.string.lite_server_exception);
        }
    }
}
