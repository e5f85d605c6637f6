/*
 * Receives the result of the Weibo profile request and passes a non-empty response to the helper's
 * handler as a TYPE_WEIBO message. An empty response is dropped and an exception is only logged,
 * so neither starts a login.
 */
package com.fenlatra.lite.login;

import android.os.Message;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.utils.LogUtil;

final class WeiboRequestListener implements RequestListener {
	
	final ThirdPartyLoginHelper owner;
	WeiboRequestListener(ThirdPartyLoginHelper parent) {
		owner = parent;
	}
	
    @Override
    public final void onComplete(String response) {
        if (!TextUtils.isEmpty(response)) {
            LogUtil.i("ThirdPartyLoginHelper", response);
            Message msg = new Message();
            msg.obj = response;
            msg.what = LoginInfo.TYPE_WEIBO;
            // Sending the message rather than handling it here moves the response onto the
            // handler's thread.
            owner.handler.sendMessage(msg);
        }
    }

    @Override
    public final void onWeiboException(WeiboException e) {
        LogUtil.e("ThirdPartyLoginHelper", e.getMessage());
        ErrorInfo.parse(e.getMessage());
    }
}
