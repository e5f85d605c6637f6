/*
 * Runnable that fills one top panel slot: it sets the book's name on the slot's name view, then
 * makes the slot visible.
 */
package com.fenlatra.lite.ui.follow;

import android.view.View;

import com.fenlatra.lite.net.response.model.RecommendBook;

/**
 * Shows a recommended book's name in its top panel slot (UI thread).
 */
final class TopPanelBinder implements Runnable {
    final FollowFragment fragment;
    final FollowFragment.TopPanelItem item;
    final RecommendBook book;

    TopPanelBinder(FollowFragment fragment, FollowFragment.TopPanelItem item, RecommendBook book) {
        this.fragment = fragment;
        this.item = item;
        this.book = book;
    }

    @Override
    public final void run() {
        // Each view is touched only when present, so a slot without a name view is still made
        // visible.
        if (item.nameView != null) {
            item.nameView.setText(book.name);
        }
        if (item.itemView != null) {
            item.itemView.setVisibility(View.VISIBLE);
        }
    }
}
