/*
 * When an item asks for an action with a URI, a BookCover view is tagged with that URI and the
 * activity's cover loader fills it.
 */
package com.fenlatra.lite.ui.read;

import android.view.View;

import com.fenlatra.lite.ui.BookCoverListener;
import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.ItemActionListener;

final class CoverBinder implements ItemActionListener
{
    final EndRecommendActivity activity;

    CoverBinder(EndRecommendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemAction(View view, String uri)
    {
        // The instanceof test already fails for null, so null and non-cover views are both
        // ignored.
        if (view == null || !(view instanceof BookCover)) return;
        BookCover cover = (BookCover) view;
        cover.setBookUri(uri);
        // presenter is nulled in onDestroy, so a late request only sets the URI.
        if (activity.presenter != null) {
            activity.presenter.load(uri, new BookCoverListener(cover));
        }
    }
}
