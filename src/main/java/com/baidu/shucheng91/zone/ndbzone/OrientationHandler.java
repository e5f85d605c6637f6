/*
 * Reacts to orientation messages for the cartoon activity by showing its unlock panel and
 * scheduling a 3-second timer task that messages timerHandler. Both codes compare the stored
 * screen orientation setting with the static flags orientationChecked and portraitMode.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.Timer;

final class OrientationHandler extends Handler {
	final CartoonOnlineActivity activity;

	OrientationHandler(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		// For code 1 the panel is shown only if the setting is 1, an earlier check happened and
		// portraitMode is set. Afterwards checking is enabled and portraitMode is cleared.
		if (msg.what == 1) {
			if (activity.settingHolder != null
					&& activity.settingHolder.getScreenOrientation() == 1
					&& CartoonOnlineActivity.orientationChecked
					&& CartoonOnlineActivity.portraitMode) {
				ErrorLogger.logError("isLANDSCAPE");
				CartoonOnlineActivity.showUnlockPanel(activity);
				// Cancelling the earlier timer leaves only one pending task.
				if (activity.orientationTimer != null) {
					activity.orientationTimer.cancel();
				}
				activity.orientationTimer = new Timer();
				activity.orientationTimer
						.schedule(new LandscapeTimerTask(this),
								3000L);
			}
			CartoonOnlineActivity.orientationChecked = true;
			CartoonOnlineActivity.portraitMode = false;
		}
		// Code 2 is the mirror case, needing setting 0 and portraitMode clear; it sets
		// portraitMode and leaves orientationChecked as it was.
		if (msg.what == 2) {
			if (activity.settingHolder != null
					&& activity.settingHolder.getScreenOrientation() == 0
					&& CartoonOnlineActivity.orientationChecked
					&& !CartoonOnlineActivity.portraitMode) {
				CartoonOnlineActivity.showUnlockPanel(activity);
				if (activity.orientationTimer != null) {
					activity.orientationTimer.cancel();
				}
				activity.orientationTimer = new Timer();
				activity.orientationTimer
						.schedule(new PortraitTimerTask(this),
								3000L);
			}
			CartoonOnlineActivity.portraitMode = true;
		}
	}
}
