/*
 * Handles an SMS code request. The page path runs the base page handler and then the pageless path
 * with createNdl false, which stores the request in a field.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class RequestSMSCodeNdAction extends NdAction {
	
	private ActionRequest request;
	
	@Override
	protected final int handle(WebView webview, ActionRequest request,
			NdActionHandler sender) {
		super.handle(webview, request, sender);
		
		return this.handle(request, sender, false);
	}

	@Override
	protected final int handle(ActionRequest request,
			NdActionHandler sender, boolean createNdl) {
		super.handle(request, sender, createNdl);
		this.request = request;
		if (this.request != null) {
			"2".equals(this.request.getParam("rechargepandacoin_pid"));
		}
		return 0;
	}
	
}
