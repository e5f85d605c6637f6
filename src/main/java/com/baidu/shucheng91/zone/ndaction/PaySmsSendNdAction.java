/*
 * Handles an SMS payment send request; both paths return 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class PaySmsSendNdAction extends NdAction {
	
	// 发送短信支付指令
	@Override
	protected final int handle(WebView webview, ActionRequest request,
			NdActionHandler sender) {
		super.handle(webview, request, sender);
		return 0;
	}

	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender,
			boolean createNdl) {
		super.handle(request, sender, createNdl);
		
		// The pageless path runs the base pageless handler and then this class's page handler,
		// with null WebView and sender. So both base handlers run.
		return this.handle(null, request, null);
	}
}
