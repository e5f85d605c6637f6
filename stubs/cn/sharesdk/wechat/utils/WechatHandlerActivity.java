/*
 * Stand-in for ShareSDK's WeChat callback activity base (vendor SDK, not on a registry). WeChat
 * starts the app's wxapi.WXEntryActivity with a request; here the request is read from the intent
 * extras "_wxappextendobject_extInfo" and "_wxapi_command_type" (3 = get message, 4 = show message).
 * The hooks are called and the activity finishes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
	public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
	public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
		finish();
	}

	private void handle(Intent intent) {
		if (intent == null) {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage();
		String extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
		if (extInfo != null) {
			msg.mediaObject = new WXAppExtendObject(extInfo);
		}
		int type = intent.getIntExtra("_wxapi_command_type", 0);
		if (type == COMMAND_GETMESSAGE_FROM_WX) {
			onGetMessageFromWXReq(msg);
		} else if (type == COMMAND_SHOWMESSAGE_FROM_WX) {
			onShowMessageFromWXReq(msg);
		}
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
