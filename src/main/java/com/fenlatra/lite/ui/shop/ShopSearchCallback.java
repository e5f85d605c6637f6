/*
 * Handles search-panel events for the shop search fragment. Typing shows the related list and
 * starts its loader, and clearing or dismissing the input returns to the initial list. A submit
 * shows the waiting view, saves the keyword with the current time in search history, hides the
 * waiting view and then runs the search.
 */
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
        // The analytics event is sent only when b is false.
        if (!b) {
            EventTracker.onEvent(this.fragment.getActivity(), 60004, null);
        }
        this.fragment.showWaiting();
        final long currentTimeMillis = System.currentTimeMillis();
        // A failure to open or write history is logged and swallowed, so the search still runs;
        // finally closes the table whenever it was created, even if open threw.
        try {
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
        fragment.hideWaiting();
        ShopSearchFragment.doSearch(this.fragment, s, false);
    }
    
    @Override
    public final void onInputDismissed() {
        ShopSearchFragment.showInitList(this.fragment);
    }
    
    @Override
    public final void onSearchCleared() {
        ShopSearchFragment.showInitList(fragment);
    }
    
    @Override
    public final void onSearch(final String s) {
        ShopSearchFragment.showRelateList(fragment);
        ShopSearchFragment.startRelateLoader(fragment, s);
    }
}
