/*
 * Both handle paths return -1 at once, without calling the base handler.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class WXEntryNdAction extends NdAction {

	@Override
	protected final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
		return -1;
	}

	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender, boolean createNdl) {
		return -1;
	}
}
