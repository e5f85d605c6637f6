/*
 * Handles the receive-reward button: it closes the shared popup first, then opens
 * ShopDetailActivity for the reward's url with the search option off.
 */
package com.fenlatra.lite.mission;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenlatra.lite.ui.shop.ShopDetailActivity;

final class ReceiveRewardListener implements View.OnClickListener {
	private final Activity hostActivity;
	private final String url;
	ReceiveRewardListener(Activity activity, String url) {
		this.hostActivity = activity;
		this.url = url;
	}
	@Override
	public final void onClick(View paramView) {
		if (MissionPopupManager.popupWindow != null) {
			MissionPopupManager.popupWindow.dismiss();
			MissionPopupManager.popupWindow = null;
		}
		Intent intent = new Intent(hostActivity, ShopDetailActivity.class);
		intent.putExtra("showSearch", false);
		intent.putExtra("url",url);
		// Request code 0 is used, so the result comes back to the host activity's
		// onActivityResult.
		hostActivity.startActivityForResult(intent, 0);
	}
}
