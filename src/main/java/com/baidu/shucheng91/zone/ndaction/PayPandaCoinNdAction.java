/*
 * Starts a panda coin payment. Both handle paths run their base handler and then
 * startPandaCoinPayment. The page path passes its WebView on and the pageless path passes null.
 * The method copies request parameters into a SimplePaymentEntity and gives it to a
 * PayPandaCoinCallback.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.payment.SimplePaymentEntity;

public class PayPandaCoinNdAction extends NdAction {
	
	// 支付熊猫币
	@Override
	protected final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
		super.handle(webview, request, sender);
		startPandaCoinPayment(webview, request);
		return 0;
	}

	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender, boolean b) {
		super.handle(request, sender, b);
		startPandaCoinPayment(null, request);
		return 0;
	}

	// 重新载入页面
	static void reloadWebView(WebView webview) {
		if (webview != null) {
			webview.reload();
		}
	}
	
	private void startPandaCoinPayment(WebView webview, ActionRequest request) {

		// 支付熊猫币
		String bookid = request.getParam("book_itemid");
		String bookname = request.getParam("book_name");
		String bookprice = request.getParam("book_price");
		String tradeurl = request.getParam("book_pay_url");
		String bookid2 = request.getParam("book_id");
		String pandarecharge = request.getParam("message_recharge_panda_coin");

		SimplePaymentEntity pandaCoinPaymentEntity = new SimplePaymentEntity();
		pandaCoinPaymentEntity.setItemId(bookid);
		pandaCoinPaymentEntity.setPrice(bookprice);
		pandaCoinPaymentEntity.setBookName(bookname);
		pandaCoinPaymentEntity.setPayUrl(tradeurl);
		// Pay type 8 is fixed for every request this action handles.
		pandaCoinPaymentEntity.setPayType(8);
		pandaCoinPaymentEntity.setBookId(bookid2);
		pandaCoinPaymentEntity.setRechargeMessage(pandarecharge);

		// The callback gets this action, the activity, the entity and the WebView, which can be
		// null.
		new PayPandaCoinCallback(this, getActivity(), pandaCoinPaymentEntity, webview).startPayment();
	
	}
	
}
