/*
 * Runs only the base page handler and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

/**
 * 访问页面的ndaction
 *
 */
public class VisitNdAction extends NdAction {

	@Override
	protected final int handle(WebView webview, ActionRequest request,
							   NdActionHandler sender) {
		super.handle(webview, request, sender); // 先执行一下父类

		return 0;
	}
}
