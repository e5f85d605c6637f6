/*
 * Immutable carrier that hands one loaded page from the search loader to the screen. Every field
 * is set in the constructor and only read afterwards, so a result can be passed between threads
 * once built.
 */
package com.fenlatra.lite.ui.shop;

import com.fenlatra.lite.ui.list.ItemWrapper;

import java.util.List;

/**
 * One page of search results from ShopSearchAsyncTaskLoader: whether the request failed (empty),
 * the keyword searched, whether more pages remain, whether the page replaces the list or is
 * appended to it, and the rows.
 */
public final class SearchResult {
    private final boolean emptyResult;
    private final String keyword;
    private final boolean more;
    private final ShopSearchLoadMode type;
    private final List<ItemWrapper> items;

    public SearchResult(boolean emptyResult, String keyword, boolean more, ShopSearchLoadMode type, List<ItemWrapper> items) {
        this.emptyResult = emptyResult;
        this.keyword = keyword;
        this.more = more;
        this.type = type;
        this.items = items;
    }

    /**
     * True marks a failed request, which is a different case from a page that merely has no rows.
     */
    public final boolean isEmptyResult() {
        return emptyResult;
    }

    public final String getKeyword() {
        return keyword;
    }

    public final boolean hasMore() {
        return more;
    }

    public final ShopSearchLoadMode getType() {
        return type;
    }

    /**
     * The list is stored as passed and not copied, so changes the caller makes to it afterwards
     * show through here.
     */
    public final List<ItemWrapper> getItems() {
        return items;
    }
}
