/*
 * Confirm action of the payment-success dialog: after dismissing it, turns ZoneConfig on when the
 * activity stack holds a bookshop page at position 1, or at position 2 behind a magazine_online
 * page at position 1, then calls submitPayment(true) so the result is reported and the download
 * starts.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.zone.ZoneConfig;

final class BookshopNavListener implements DialogInterface.OnClickListener {
	
	final PaymentHandler owner;

	BookshopNavListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivityStack instance = ActivityStack.getInstance();
		BaseActivity activity = instance.getActivityAt(1);
		if (activity != null
				&& activity.getPageType().equals(
						BaseActivity.PageType.bookshop)) {
			// With the flag on, case 6800 keeps the finished download data in ZoneConfig instead
			// of starting the download.
			ZoneConfig.getInstance().setEnabled(true);
		} else if (activity != null
				&& activity.getPageType().equals(
						BaseActivity.PageType.magazine_online)) {
			ActivityStack instance1 = ActivityStack.getInstance();
			BaseActivity activityAt = instance1.getActivityAt(2);
			if (activityAt != null
					&& activityAt.getPageType().equals(
							BaseActivity.PageType.bookshop)) {
				ZoneConfig.getInstance().setEnabled(true);
			}
		}
		owner.submitPayment(true);
	}
}
