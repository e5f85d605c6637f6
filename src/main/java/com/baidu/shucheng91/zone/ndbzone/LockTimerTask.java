/*
 * Timer task that logs a debug line on the timer's thread, then sends message 0 to the activity's
 * timerHandler if one is set.
 */
package com.baidu.shucheng91.zone.ndbzone;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.TimerTask;

final class LockTimerTask extends TimerTask {
	final CartoonOnlineActivity activity;

	LockTimerTask(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	public void run() {
		ErrorLogger.logDebug("lock_timer new TimerTask");
		if (activity.timerHandler != null)
			activity.timerHandler.sendEmptyMessage(0);
	}
}
