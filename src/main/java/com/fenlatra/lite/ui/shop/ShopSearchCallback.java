package com.fenlatra.lite.ui.shop;

import com.analytics.event.EventTracker;
import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.SearchHistoryTable;
import com.fenlatra.lite.widget.search.SearchPanel;

final class ShopSearchCallback implements SearchPanel.SearchCallback
{
    final ShopSearchFragment fragment;
    
    ShopSearchCallback(final ShopSearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onSubmit(final String s, final boolean b) {
        SearchHistoryTable searchHistoryTable = null;
        // Event 60004 is tracked only when b is false.
        if (!b) {
            EventTracker.onEvent(this.fragment.getActivity(), 60004, null);
        }
        // Loading shows while the keyword is saved on this thread, and it is hidden before the
        // search starts.
        ShopSearchFragment.showLoading(this.fragment);
        final long currentTimeMillis = System.currentTimeMillis();
        try {
            // A failed save is logged and swallowed, and the search still runs. The table is
            // closed in finally whenever it was created, even if open threw.
            searchHistoryTable = new SearchHistoryTable(ApplicationInit.appContext);
            searchHistoryTable.open();
            searchHistoryTable.saveKeyword(s, currentTimeMillis);
        }
        catch (Exception ex) {
            ErrorLogger.e(ex);
        }
        finally {
            if (searchHistoryTable != null) {
                searchHistoryTable.close();
            }
        }
        ShopSearchFragment.hideLoading(fragment);
        ShopSearchFragment.doSearch(this.fragment, s, false);
    }
    
    @Override
    public final void onInputDismissed() {
        ShopSearchFragment.showSearchHistory(this.fragment);
    }
    
    @Override
    public final void onSearchCleared() {
        fragment.clearSearch();
    }
    
    @Override
    public final void onSearch(final String s) {
        // Old results are cleared before loading for the new text.
        ShopSearchFragment.clearSearchResults(fragment);
        ShopSearchFragment.loadKeyword(fragment, s);
    }
}
