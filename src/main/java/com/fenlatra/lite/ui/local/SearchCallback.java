/*
 * Forwards SearchBox events to SearchFragment: dismissing the input closes the search, submitting
 * text searches for it, and clearing resets the search input.
 */
package com.fenlatra.lite.ui.local;

import com.fenlatra.lite.widget.search.SearchBox;

final class SearchCallback implements SearchBox.SearchListener {
	final SearchFragment fragment;

	SearchCallback(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onInputDismissed() {
		fragment.closeSearch();
	}

	@Override
	public final void onSearch(String input) {
		SearchFragment.performSearch(fragment, input);
	}

	@Override
	public final void onSearchCleared() {
		SearchFragment.clearSearchInput(fragment);
	}
}
