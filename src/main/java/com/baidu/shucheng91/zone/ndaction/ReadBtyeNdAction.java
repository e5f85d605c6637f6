/*
 * Handles a read-by-byte request. The page path ignores its WebView and calls the pageless path
 * with createNdl false.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class ReadBtyeNdAction extends NdAction {

	@Override
	protected final int handle(WebView webview, ActionRequest request,
			NdActionHandler sender) {
		return handle(request, sender, false);
	}

	@Override
	protected final int handle(ActionRequest request,
			NdActionHandler sender, boolean createNdl) {
		// The base handler always gets false here, whatever flag came in.
		super.handle(request, sender, false); // 先执行一下父类

		return 0;
	}
}
