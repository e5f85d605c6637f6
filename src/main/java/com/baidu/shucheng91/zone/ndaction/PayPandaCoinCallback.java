/*
 * Payment callback for a PayPandaCoinNdAction that keeps a WebView and reloads it both when
 * payment starts and when a result arrives. It never reports a payment as payable, whatever the
 * entity holds, and a failed payment leaves the page as it is.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.PaymentHandler;

final class PayPandaCoinCallback extends PaymentHandler {

	final PayPandaCoinNdAction action;

	private final WebView webView;
	
	PayPandaCoinCallback(PayPandaCoinNdAction action, Activity activity,
			PaymentEntity entity, WebView webView) {
		super(activity, entity);
		this.action = action;
		this.webView = webView;
	}

	@Override
	public boolean isPayable(PaymentEntity entity) {
		return false;
	}

	@Override
	public void onPayStart(PaymentEntity paymentEntity) {
		PayPandaCoinNdAction.reloadWebView(webView);
	}

	@Override
	public void onPayFailed(ResultMessage resultMessage) {
	}

	@Override
	public void handleResult(ResultMessage resultMessage) {
		PayPandaCoinNdAction.reloadWebView(webView);
	}
	
}
