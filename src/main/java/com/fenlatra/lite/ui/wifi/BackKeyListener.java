/*
 * Handles key events on the transfer dialog. When the native side reports no upload in progress,
 * Back closes the dialog and clears keep-screen-on. Otherwise it opens a confirmation whose OK and
 * Cancel buttons go to ConfirmStopListener and CancelStopListener.
 */
package com.fenlatra.lite.ui.wifi;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.baidu.miniserver.JNIInterface;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	final WifiFragment fragment;
	BackKeyListener(WifiFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handle = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				int state = JNIInterface.httpIsUploadfile();
				// Zero or a negative value counts as idle; any positive value shows the
				// confirmation instead of dismissing.
				if (state <= 0) {
					fragment.dismiss();
					CommonUtils.setKeepScreenOn(fragment.getActivity(), false);
				} else {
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
			break;
		default:
			// Other keys return false, so the dialog processes them as usual.
			handle = false;
		}
		return handle;
	}
}
