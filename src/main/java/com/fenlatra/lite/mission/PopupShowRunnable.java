/*
 * Run on the UI thread, it creates a MissionPopupHandler on that looper and posts a zero-delay
 * message, so the popup is built on a later loop pass.
 */
package com.fenlatra.lite.mission;

import android.app.Activity;

import com.fenlatra.lite.response.MissionResponse;

final class PopupShowRunnable implements Runnable {
	private final MissionResponse reward;
	private final Activity hostActivity;
	PopupShowRunnable(MissionResponse resp, Activity activity) {
		this.reward = resp;
		this.hostActivity = activity;
	}
	@Override
	public final void run()
	{
		new MissionPopupHandler(this, reward, hostActivity).sendEmptyMessageDelayed(0, 0L);
	}
}
