/*
 * Handles a request to read the last browsed web page. The pageless path forwards to the page
 * path, which runs the base page handler.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

/**
 * 网页阅读上次浏览的ndaction
 *
 */
public class PyhreadbyteNdAction extends NdAction {

	@Override
	protected final int handle(WebView webview, ActionRequest request,
			NdActionHandler sender) {
		super.handle(webview, request, sender); // 先执行一下父类

		return 0;
	}

	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender,
			boolean createNdl) {
		// A null WebView is passed here, and the sender is kept.
		return this.handle(null, request, sender);
	}
}
