/*
 * Handles taps on the fragment's second button with the same check as Back. If the native side
 * reports no upload, the tap dismisses the dialog and clears keep-screen-on. Otherwise it shows a
 * confirmation: its OK button stops the transfer and closes the dialog, and its Cancel button
 * keeps the transfer. Exceptions are logged and the tap has no further effect.
 */
package com.fenlatra.lite.ui.wifi;

import android.view.View;

import com.baidu.miniserver.JNIInterface;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;
import com.baidu.shucheng91.util.CommonUtils;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;

final class TransferClickListener implements View.OnClickListener {
	final WifiFragment fragment;
	TransferClickListener(WifiFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View v) {
		try {
			int state = JNIInterface.httpIsUploadfile();
			// A result of zero or less is treated as no upload in progress.
			if (state <= 0) {
				fragment.dismiss();
				CommonUtils.setKeepScreenOn(fragment.getActivity(), false);
			} else {
				// An upload is still running: ask before stopping
				AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
				builder.setTitle(R.string.lite_title_file_transfer);
				builder.setMessage(R.string.lite_file_transfer_hint);
				builder.setPositiveButton(R.string.lite_ok, new ConfirmStopListener(fragment));
				builder.setNegativeButton(R.string.lite_cancel, new CancelStopListener(fragment));
				builder.show();
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
}
