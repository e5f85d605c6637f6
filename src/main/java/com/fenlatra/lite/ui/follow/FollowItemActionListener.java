/*
 * Cover requests from shelf rows come through here. The listener tags the BookCover with the
 * requested path and starts an asynchronous load from the fragment's database loader. When the
 * callback arrives, the drawable is set only if the cover still carries that path.
 */
package com.fenlatra.lite.ui.follow;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenlatra.lite.image.DrawableLoader;
import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.ItemActionListener;

/**
 * The shelf rows ask for their cover here (view = the BookCover, action = the book's path); the
 * cover loader fetches it and it is set if the row still shows that book.
 */
final class FollowItemActionListener implements ItemActionListener {
    final FollowFragment fragment;

    FollowItemActionListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemAction(View view, String action) {
        // Does nothing for other views or before the fragment has a database loader.
        if (!(view instanceof BookCover) || fragment.database == null) {
            return;
        }
        final BookCover cover = (BookCover) view;
        cover.setBookUri(action);
        fragment.database.load(action, new DrawableLoader.Callback() {
            @Override
            public void onLoaded(String url, boolean placeholder, Drawable drawable) {
                if (drawable != null && cover.matchesBookUri(url)) {
                    cover.setImageDrawable(drawable);
                    // A placeholder image shows the book name over it; a real cover hides the
                    // name.
                    cover.setShowBookName(placeholder);
                }
            }
        });
    }
}
