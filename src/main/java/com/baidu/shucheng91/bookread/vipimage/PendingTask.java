/*
 * Pairs a purchase callback with the page index it was created for; both fields are set once in
 * the constructor.
 */
package com.baidu.shucheng91.bookread.vipimage;

final class PendingTask {

	final VipPurchaseCallback callback;

	private final int pageIndex;

	PendingTask(VipPurchaseCallback vippurchasecallback, int i) {
		callback = vippurchasecallback;
		pageIndex = i;
	}
}
