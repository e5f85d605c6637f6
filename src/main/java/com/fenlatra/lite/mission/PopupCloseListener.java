/*
 * Dismisses the shared popup, if one is showing, and clears its reference so repeated clicks do
 * nothing.
 */
package com.fenlatra.lite.mission;

import android.view.View;

final class PopupCloseListener implements View.OnClickListener {
	@Override
	public final void onClick(View paramView) {
		if (MissionPopupManager.popupWindow != null) {
			MissionPopupManager.popupWindow.dismiss();
			MissionPopupManager.popupWindow = null;
		}
	}
}
