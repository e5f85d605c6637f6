/*
 * Clears the shared popup reference whenever the window is dismissed, by any means.
 */
package com.fenlatra.lite.mission;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
	@Override
	public final void onDismiss() {
		MissionPopupManager.popupWindow = null;
	}
}
