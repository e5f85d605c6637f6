/*
 * Timer task that, each time it fires, sends message 0 to the activity's timerHandler if one is
 * set.
 */
package com.baidu.shucheng91.zone.ndbzone;

import java.util.TimerTask;

final class DelayedRefreshTask extends TimerTask {
	final CartoonOnlineActivity activity;

	DelayedRefreshTask(CartoonOnlineActivity activity) {
		this.activity = activity;
	}
	public void run() {
		if (this.activity.timerHandler != null)
			activity.timerHandler.sendEmptyMessage(0);
	}
}
