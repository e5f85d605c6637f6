/*
 * Forwards a search keyword to a SearchListener. The listener is either set explicitly or taken
 * from the activity when the activity implements the interface, and the keyword comes from the
 * request's keyword parameter.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

public class SearchBookNdAction extends NdAction {

	private SearchListener listener;

	/** A screen that can show search results for a keyword. */
	public interface SearchListener{
		void onSearch(String keyword);
	}

	public final void setSearchListener(SearchListener listener) {
		this.listener = listener;
	}

	@Override
	protected final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
		super.handle(webview, request, sender);

		// The page path calls the pageless one with createNdl true.
		return this.handle(request, sender, true);
	}

	@Override
	protected final int handle(ActionRequest request, NdActionHandler sender, boolean createNdl) {
		super.handle(request, sender, createNdl);

		if (request != null) {

			String text = request.getParam("keyword");
			// A screen that shows search results takes the keyword itself.
			if (listener == null && getActivity() instanceof SearchListener) {
				listener = (SearchListener) getActivity();
			}
			// An empty or missing keyword is never forwarded.
			if (!TextUtils.isEmpty(text) && listener != null) {
				SearchListener current = listener;
				current.onSearch(text);
			}
		}
		return 0;
	}

}
