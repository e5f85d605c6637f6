/*
 * Runs the base page handler and returns 0. It also exposes the public reload_expand key as a
 * static field.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class ReloadNdAction extends NdAction {
	public static String reloadExpandKey = "reload_expand";

	@Override
	public final int handle(WebView webview, ActionRequest request,
							NdActionHandler sender) {
		super.handle(webview, request, sender); // 先执行一下父类
		return 0;
	}

}
