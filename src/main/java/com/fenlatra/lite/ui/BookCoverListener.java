/*
 * Applies a loaded cover to a BookCover view only while the view still matches the loaded URI, so
 * a result for a book the view no longer shows is dropped. A null drawable falls back to the
 * default cover image.
 */
package com.fenlatra.lite.ui;

import android.graphics.drawable.Drawable;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.image.DrawableLoader;
import com.fenlatra.lite.widget.BookCover;

public final class BookCoverListener implements DrawableLoader.Callback {
    private BookCover cover;

    public BookCoverListener(BookCover cover) {
        this.cover = cover;
    }

    @Override
    public final void onLoaded(String coverUri, boolean showBookName, Drawable drawable) {
        if (this.cover != null && this.cover.matchesBookUri(coverUri)) {
            this.cover.setShowBookName(showBookName);
            if (drawable != null) {
                this.cover.setImageDrawable(drawable);
            } else {
                this.cover.setImageResource(R.drawable.lite_default_book_cover);
            }
        }
    }
}
