/*
 * Handles a request to read user messages. The pageless path runs the base pageless handler and
 * then this class's page handler with a null WebView. Both paths return 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class ReaduserMessageNdAction extends NdAction {

	@Override
	protected final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
		super.handle(webview, request, sender); // 先执行一下父类

		return 0;
	}

	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender, boolean createNdl) {
		super.handle(request, sender, createNdl); // 先执行一下父类
		
		// The base page handler then also runs.
		return this.handle(null, request, sender);
	}

}
