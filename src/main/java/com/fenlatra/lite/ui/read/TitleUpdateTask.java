/*
 * Sets a slot's title to its book's name. RecommendDisplayTask posts it only after checking that
 * the holder, book and name are present.
 */
package com.fenlatra.lite.ui.read;

import com.fenlatra.lite.response.BookInfo;

final class TitleUpdateTask implements Runnable
{
    final EndRecommendActivity activity;
    private final EndRecommendActivity.RecommendItem holder;
    private final BookInfo.BookItem book;

    TitleUpdateTask(EndRecommendActivity activity, EndRecommendActivity.RecommendItem holder, BookInfo.BookItem book)
    {
        this.activity = activity;
        this.holder = holder;
        this.book = book;
    }

    @Override
    public final void run()
    {
        this.holder.nameView.setText(this.book.name);
    }
}
