package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.baidu.shucheng91.browser.filebrowser.FileBrowser;
import com.baidu.shucheng91.common.statistics.ActionStatistics;

/**
 * Opens the local file browser after recording statistics code 4. It always returns 0.
 */
public class LocalLibNdAction extends NdAction {
	
	@Override
	protected final int handle(WebView webview, ActionRequest request, NdMessageSender sender) {
		super.handle(webview, request, sender);
		
		ActionStatistics.record(4);
		
		Intent intent = new Intent(getActivity(), FileBrowser.class);
		getActivity().startActivity(intent);
		
		return 0;
	}

}
