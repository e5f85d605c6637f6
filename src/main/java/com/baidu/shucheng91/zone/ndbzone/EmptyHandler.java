/*
 * Handler tied to the cartoon activity whose handleMessage ignores every message it receives.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

final class EmptyHandler extends Handler {
	final CartoonOnlineActivity activity;

	EmptyHandler(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message message) {
	}
}
