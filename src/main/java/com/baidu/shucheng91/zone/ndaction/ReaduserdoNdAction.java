/*
 * Handles a request to read what the user has acted on. The pageless path runs the base pageless
 * handler, then the page handler with a null WebView, and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

/**
 * 读取用户操作过的内容
 *
 */
public class ReaduserdoNdAction extends NdAction {
	
	@Override
	public final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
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
