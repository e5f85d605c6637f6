/*
 * Timer task that OrientationHandler schedules for message 1; when it fires, it sends message 0 to
 * the activity's timerHandler if one is set.
 */
package com.baidu.shucheng91.zone.ndbzone;

import java.util.TimerTask;

final class LandscapeTimerTask extends TimerTask {
	final OrientationHandler handler;

	LandscapeTimerTask(OrientationHandler paramOrientationHandler) {
		this.handler = paramOrientationHandler;
	}

	public void run() {
		if (handler.activity.timerHandler != null)
			handler.activity.timerHandler.sendEmptyMessage(0);
	}
}
