/*
 * OK button of the stop-transfer confirmation. It dismisses the transfer dialog and clears the
 * keep-screen-on flag that was set while the address was shown.
 */
package com.fenlatra.lite.ui.wifi;

import android.content.DialogInterface;

import com.baidu.shucheng91.util.CommonUtils;

final class ConfirmStopListener implements DialogInterface.OnClickListener {
	final WifiFragment fragment;
	ConfirmStopListener(WifiFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.dismiss();
		CommonUtils.setKeepScreenOn(fragment.getActivity(), false);
	}
}
