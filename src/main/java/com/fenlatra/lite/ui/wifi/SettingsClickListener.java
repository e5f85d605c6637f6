/*
 * When the settings button is tapped, opens the system Wi-Fi settings screen through the standard
 * settings intent action.
 */
package com.fenlatra.lite.ui.wifi;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
	final WifiFragment fragment;
	SettingsClickListener(WifiFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent("android.settings.WIFI_SETTINGS");
		fragment.startActivity(intent);
	}
}
