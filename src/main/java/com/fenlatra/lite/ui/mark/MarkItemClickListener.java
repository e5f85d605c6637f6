/*
 * Opens the book behind a tapped bookmark row. Only MarkBaseItem rows whose content is a
 * FavoriteBook lead anywhere: with both name and author present the book opens through
 * BookCacheHelper, otherwise through the fragment's opener. Title rows are not MarkBaseItem and
 * are skipped.
 */
package com.fenlatra.lite.ui.mark;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.stats.event.EventStats;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;

final class MarkItemClickListener implements AdapterView.OnItemClickListener {

    final DetailMarkFragment fragment;

    MarkItemClickListener(DetailMarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MarkItem item = fragment.adapter.getItemAt(position).getItem();
        if (item instanceof MarkBaseItem) {
            // The event is logged before the content is checked, so a row whose content is not a
            // FavoriteBook is still counted but opens nothing.
            EventStats.logEvent(fragment.getActivity(), 50007, "");
            MarkBaseItem markItem = (MarkBaseItem) item;
            // TextUtils.isEmpty is true for null and for empty strings, so a missing name or
            // author sends the tap down the opener path.
            if (!TextUtils.isEmpty(markItem.getName()) && !TextUtils.isEmpty(markItem.getAuthor())) {
                Object obj = markItem.getContent();
                if (obj != null && obj instanceof FavoriteBook) {
                    FavoriteBook favorite = (FavoriteBook) obj;
                    BookCacheHelper.openBookFromFavorite(fragment.getActivity(), markItem.getId(), markItem.getName(), markItem.getAuthor(), favorite);
                }
            } else {
                Object obj = markItem.getContent();
                if (obj != null && obj instanceof FavoriteBook) {
                    FavoriteBook favorite = (FavoriteBook) obj;
                    fragment.opener.open(favorite);
                }
            }
        }
    }
}
