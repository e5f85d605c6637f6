/*
 * Cancel button of the stop-transfer confirmation. It leaves the transfer dialog open and only
 * clears the activity's keep-screen-on flag.
 */
package com.fenlatra.lite.ui.wifi;

import android.content.DialogInterface;

import com.baidu.shucheng91.util.CommonUtils;

final class CancelStopListener implements DialogInterface.OnClickListener {
	final WifiFragment fragment;
	CancelStopListener(WifiFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CommonUtils.setKeepScreenOn(fragment.getActivity(), false);
	}
}
