/*
 * Turns a tap on a top panel slot into opening the recommendation found at the slot's index in the
 * fragment's recommendData. The tag, the list and the index are each checked first, so a stale or
 * unbound slot does nothing.
 */
package com.fenlatra.lite.ui.follow;

import android.text.TextUtils;
import android.view.View;

import com.fenlatra.lite.net.response.model.RecommendBook;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;

import java.util.List;

/**
 * A tap on a recommended book of the top panel (the view tag is the slot index) opens its detail
 * page, or starts reading it when no detail page is known.
 */
final class TopItemClickListener implements View.OnClickListener {
    final FollowFragment fragment;

    TopItemClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();
        // A tag that is not an Integer, or no recommendations yet, means the tap is ignored.
        if (!(tag instanceof Integer) || fragment.recommendData == null) {
            return;
        }
        List<RecommendBook> books = fragment.recommendData.getBooks();
        int index = (Integer) tag;
        // The index must fall inside the current list, e.g. tag 3 with three books is out of range
        // and ignored.
        if (books == null || index < 0 || index >= books.size()) {
            return;
        }
        RecommendBook book = books.get(index);
        if (book == null) {
            return;
        }
        if (!TextUtils.isEmpty(book.detailUrl)) {
            fragment.openDetail(fragment.followContainerId, book.detailUrl, null, null);
        } else if (!TextUtils.isEmpty(book.bookId)) {
            // Without a detail URL the book is opened by id and site; with neither, nothing
            // happens.
            BookCacheHelper.openBook(fragment.getActivity(), book.name, book.bookId, book.siteId);
        }
    }
}
