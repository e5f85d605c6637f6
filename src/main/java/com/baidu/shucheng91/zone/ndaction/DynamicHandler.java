/*
 * Shows a confirmation dialog for a DynamicNdAction on whatever Looper it was built with, and
 * handles only what 4501. The text is read from action.msgText when the message is handled, so it
 * must be set before posting. The two buttons delegate to DynamicConfirmListener and
 * DynamicCancelListener.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;

final class DynamicHandler extends Handler {

	final DynamicNdAction action;
	
	DynamicHandler(DynamicNdAction action, Looper looper) {
		super(looper);
		this.action = action;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4501:
			AlertDialogBuilder builder = new AlertDialogBuilder(
					action.getActivity());
			builder.setTitle(R.string.msg_title)
					.setMessage(action.msgText)
					.setPositiveButton(R.string.label_confirm,
							new DynamicConfirmListener(this));
			builder.setNegativeButton(R.string.cancel,
					new DynamicCancelListener(this));
			builder.show();
			break;
		}
	}
	
}
