/*
 * Opens the local file browser and records statistics code 4. Both handle paths do this, but only
 * the page path runs the base handle first. Both paths return 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.baidu.shucheng91.browser.filebrowser.FileBrowser;
import com.baidu.shucheng91.common.statistics.ActionStatistics;

public class LocalLibNdAction extends NdAction {
	
	@Override
	protected final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
		super.handle(webview, request, sender);
		
		ActionStatistics.record(4);
		
		Intent intent = new Intent(getActivity(), FileBrowser.class);
		getActivity().startActivity(intent);
		
		return 0;
	}

	/** The same without a page (the dispatcher's path). */
	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender, boolean sync) {
		ActionStatistics.record(4);
		getActivity().startActivity(new Intent(getActivity(), FileBrowser.class));
		return 0;
	}

}
