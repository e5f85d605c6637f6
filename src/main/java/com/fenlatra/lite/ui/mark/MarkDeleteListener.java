/*
 * Dialog button handler that deletes one bookmark: it ignores which button fired, logs stats event
 * 50007 for the fragment's activity, then asks the DetailMarkFragment to delete the FavoriteBook
 * fixed at construction.
 */
package com.fenlatra.lite.ui.mark;

import android.content.DialogInterface;

import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.stats.event.EventStats;

final class MarkDeleteListener implements DialogInterface.OnClickListener {

    final DetailMarkFragment fragment;

    private final FavoriteBook favorite;

    MarkDeleteListener(DetailMarkFragment fragment, FavoriteBook favorite) {
        this.fragment = fragment;
        this.favorite = favorite;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EventStats.logEvent(fragment.getActivity(), 50007, "");
        fragment.deleteBookmark(favorite);
    }
}
