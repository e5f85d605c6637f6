/*
 * Action listener for the cartoon activity that holds the activity but changes no state on either
 * confirm or cancel.
 */
package com.baidu.shucheng91.zone.ndbzone;

import com.baidu.shucheng91.common.ui.ActionListener;

final class CartoonPageListener implements ActionListener {
	final CartoonOnlineActivity activity;

	CartoonPageListener(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
	}

	@Override
	public void onCancel() {
	}
}
