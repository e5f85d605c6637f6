/*
 * Runs LoginApi.login on a worker thread, wrapped in dialog 0 when the helper's activity is a
 * BaseActivity. It then posts a LoginResultTask to the helper's handler, so the outcome is shown
 * on that handler's thread.
 */
package com.fenlatra.lite.login;

import com.baidu.shucheng91.BaseActivity;
import com.fenlatra.lite.response.ParseResult;

final class LoginTask implements Runnable {
	final ThirdPartyLoginHelper owner;
	private final LoginInfo loginInfo;
	
	LoginTask(ThirdPartyLoginHelper parent, LoginInfo info) {
		owner = parent;
		loginInfo = info;
	}
    @Override
    public final void run() {
    	BaseActivity activity = null;
    	if (owner.activity != null && owner.activity instanceof BaseActivity) {
    		activity = (BaseActivity)owner.activity;
    	}
        if (activity != null) {
            activity.showDialogById(0);
        }
        ParseResult data = LoginApi.login(owner.activity,loginInfo);
        if (activity != null) {
            activity.dismissDialog();
        }
        // The result is posted even when null, so LoginResultTask can report the server failure.
        owner.handler.post(new LoginResultTask(this,data));
    }
}
