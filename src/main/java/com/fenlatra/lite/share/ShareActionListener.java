/*
 * Reacts to the outcome of a share. A completed share asks MissionPopupManager to fetch mission
 * 20005 for the current record name, and errors and cancellations are ignored.
 */
package com.fenlatra.lite.share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.fenlatra.lite.mission.MissionPopupManager;
import com.fenlatra.lite.c.helper.RecordCacheOps;

import java.util.HashMap;

final class ShareActionListener implements PlatformActionListener {
	
	ShareActionListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Held from construction because the completion callback gets no context of its own to pass to
	 * fetchMission.
	 */
	private final Activity activity;
	
	@Override
	public final void onError(Platform platform, int action,
			Throwable throwable) {
		
	}

	@Override
	public final void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		MissionPopupManager.fetchMission(activity,
				20005,
				RecordCacheOps.getName());
	}

	@Override
	public final void onCancel(Platform platform, int action) {
		
	}
}
