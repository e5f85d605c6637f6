/*
 * Opens the store detail screen for the recommended book whose slot was clicked. The item view's
 * tag, set to its slot index in onCreate, selects the book. A click before any list arrives, or on
 * a slot past the list's end, does nothing.
 */
package com.fenlatra.lite.ui.read;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.analytics.core.EventTracker;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;

import java.util.List;

final class RecommendClickListener implements View.OnClickListener
{
    final EndRecommendActivity activity;

    RecommendClickListener(EndRecommendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Any exception, such as a missing or non-Integer tag, is swallowed, so a bad click does
        // nothing.
        try {
            int position = (Integer) v.getTag();
            List<BookInfo.BookItem> books = activity.recommendBooks;
            if (books == null || position < 0 || position >= books.size()) return;
            BookInfo.BookItem book = books.get(position);

            // The event is logged for every in-range slot, even when the book or its URL turns out
            // to be missing below.
            EventTracker.onEvent(activity, 20015, null);

            if (book == null || TextUtils.isEmpty(book.url)) return;
            Intent intent = new Intent(activity, ShopDetailActivity.class);
            intent.putExtra("showSearch", false);
            intent.putExtra("url", book.url);
            // Uses request code 0 and opens the detail screen without its search option.
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
        }
    }
}
