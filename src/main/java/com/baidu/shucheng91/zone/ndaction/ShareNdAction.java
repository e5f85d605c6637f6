/*
 * Starts sharing through a ShareHolder built with this action and the request, then flushes the
 * ZoneController singleton. Neither path calls the base handler.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.zone.manager.ZoneController;

public class ShareNdAction extends NdAction {

	@Override
	protected final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
		
		// The page path ignores its WebView and calls the pageless path with createNdl false.
		return this.handle(request, sender, false);
	}
	
	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender,
			boolean createNdl) {
		ZoneController zoneController = ZoneController.getInstance();
		getActivity();
		new ShareHolder(this, request);
		zoneController.flush();
		return 0;
	}
	
}
