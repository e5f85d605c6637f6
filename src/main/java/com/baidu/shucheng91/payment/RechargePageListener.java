/*
 * A dialog button handler that always dismisses the dialog and always ends the attempt with
 * message 4900, whether or not the recharge page could be opened.
 */
package com.baidu.shucheng91.payment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.config.AppConfig;
import com.melmemex.zhuishu.R;

/**
 * "Recharge now" on the dialog of PaymentHandler step 6400 (not enough coins): opens the payment
 * server's recharge page (AppConfig's RechargeWebURL) in the browser and ends this payment attempt
 * unpaid (4900); the purchase can be made again once the server has credited the account.
 */
final class RechargePageListener implements DialogInterface.OnClickListener {

	final PaymentHandler owner;

	RechargePageListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String url = AppConfig.getInstance().getRechargeWebUrl();
		// A missing url, a null activity, or no app able to view the url all end in the same
		// toast. None of them skips the 4900 dispatch below.
		if (TextUtils.isEmpty(url) || owner.activity == null) {
			ToastUtil.show(R.string.recharge_unavailable);
		} else {
			try {
				owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				ToastUtil.show(R.string.recharge_unavailable);
			}
		}
		owner.dispatchMessage(4900);
	}
}
