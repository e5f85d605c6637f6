/*
 * Receives the reply to the payment request from case 5300: for pay type 0 it takes the category
 * and download path from the reply's state, stores the prompt as the entity body, routes the
 * result, then calls dismissDialog on a BaseActivity.
 */
package com.baidu.shucheng91.payment;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadData;

final class ResultTaskCallback implements PaymentHelper.PaymentCallback {

	final PaymentHandler owner;

	ResultTaskCallback(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemDownloaded(String downLoadData, String title,
			int size) {
		// nothing happen
	}

	@Override
	public final void onResult(ResultMessage msg) {
		if (msg != null) {
			if (owner.entity.getPayType() == 0) {
				int type = msg.getState();
				owner.entity.setCategory(type);
				owner.downloadPath = DownloadData
						.getDownloadPath(type);
			}
		}
		owner.entity.setBody(msg
				.getPrompt());
		owner.routeResult(msg);
		if (owner.activity instanceof BaseActivity) {
			((BaseActivity) owner.activity).dismissDialog();
		}
	}
}
