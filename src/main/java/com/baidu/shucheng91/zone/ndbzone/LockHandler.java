/*
 * Handler for the lock timer. Every message, whatever its code, logs a debug line and then hides
 * the activity's lock panel.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.ErrorLogger;

final class LockHandler extends Handler {
	final CartoonOnlineActivity activity;

	LockHandler(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ErrorLogger.logDebug("lock_timer_Handler");
		CartoonOnlineActivity.hideLockPanel(activity);
	}
}
