/*
 * Starts a mission fetch on a new thread and holds the single popup reference the mission classes
 * share.
 */
package com.fenlatra.lite.mission;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * 管理任务弹窗的弹出
 */
public final class MissionPopupManager {

	static PopupWindow popupWindow;

	public static void fetchMission(Activity activity, int missionId,
			String query) {
		new Thread(new MissionFetchRunnable(missionId, query, activity))
				.start();
	}


}
