/*
 * Handles two messages for a RechargePandaCoinNdAction. What 4020 shows msg.obj as a toast, and
 * what 4010 starts a recharge, first asking the user when the pending request carries prompt text.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;

final class RechargeHandler extends Handler {

	final RechargePandaCoinNdAction action;

	RechargeHandler(RechargePandaCoinNdAction action) {
		this.action = action;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4020:
			// A null or non-String payload is dropped without a toast.
			if (msg.obj != null && msg.obj instanceof String) {
				ToastUtil.show((String) msg.obj);
			}
			break;
		case 4010:
			String message = action.pendingRequest
					.getParam("message_recharge_panda_coin");
			// An empty or missing message_recharge_panda_coin parameter skips the dialog and
			// starts the recharge at once. Otherwise the confirm button starts it, and the cancel
			// button uses the action's own clickListener.
			if (TextUtils.isEmpty(message)) {
				RechargePandaCoinNdAction.startRecharge(action);
			} else {
				AlertDialogBuilder builder = new AlertDialogBuilder(
						action.getActivity());
				builder.setTitle(R.string.hite_humoral);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.recharge_now,
						new RechargeConfirmListener(this));
				builder.setNegativeButton(R.string.cancel, action.clickListener);
				builder.show();
			}
			break;
		}
	}

}
