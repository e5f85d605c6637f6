/*
 * Reacts only to the bars being hidden, by calling hideControls on the held activity; when the
 * bars are shown again the controls are left as they are.
 */
package com.baidu.shucheng91.zone.ndbzone;

import com.baidu.shucheng91.common.SystemBarController;

/**
 * Keeps the comic reader's controls in step with the system bars: when the bars are hidden (by the
 * system or the user) the jump bar and the rotate buttons go too.
 */
final class SystemBarListener implements SystemBarController.Listener {
	final CartoonOnlineActivity activity;

	SystemBarListener(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (!visible) {
			activity.hideControls();
		}
	}
}
