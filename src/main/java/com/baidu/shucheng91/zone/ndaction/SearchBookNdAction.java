package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

public class SearchBookNdAction extends NdAction {

	private SearchListener listener;

	public interface SearchListener{
		
	}

	@Override
	protected final int handle(WebView webview, ActionRequest request, NdMessageSender sender) {
		super.handle(webview, request, sender);

		// View calls always pass createNdl true.
		return this.handle(request, sender, true);
	}

	@Override
	protected final int handle(ActionRequest request, NdMessageSender sender, boolean createNdl) {
		super.handle(request, sender, createNdl);

		// A null request and an empty keyword are allowed. It returns 0 either way.
		if (request != null) {

			String text = request.getParam("keyword");
			if (!TextUtils.isEmpty(text) && listener != null) {
				SearchListener current = listener;
			}
		}
		return 0;
	}

}
