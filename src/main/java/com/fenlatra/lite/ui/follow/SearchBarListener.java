/*
 * Routes the shelf search bar into the search page of the shelf container.
 */
package com.fenlatra.lite.ui.follow;

import com.fenlatra.lite.widget.search.HintFlipper;

/**
 * The shelf search bar: a tap opens the search page, a picked hint searches for it.
 */
final class SearchBarListener implements HintFlipper.HintListener {
    final FollowFragment fragment;

    SearchBarListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onHintsClick() {
        // An empty query opens the search page with nothing filled in.
        fragment.openSearch(fragment.followContainerId, "");
    }

    @Override
    public final void onHintSelected(String hint) {
        // The picked hint text becomes the query, so the search starts with it.
        fragment.openSearch(fragment.followContainerId, hint);
    }
}
