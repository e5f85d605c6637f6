/*
 * Receives changed recommendation lists. When the fragment is attached and has top panel slots, it
 * stores the list on the fragment and binds its books into the slots.
 */
package com.fenlatra.lite.ui.follow;

/**
 * Binds changed recommendations into the top panel.
 */
final class RecommendUpdateListener implements FollowManager.StateListener {
    final FollowFragment fragment;

    RecommendUpdateListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(RecommendList list) {
        if (list == null || list.getBooks() == null || fragment.getActivity() == null
                || fragment.topPanelItems == null || fragment.topPanelItems.isEmpty()) {
            return;
        }
        // Stored before binding, so TopItemClickListener reads tapped indexes from this same list.
        fragment.recommendData = list;
        fragment.bindRecommendBooks(list.getBooks());
    }
}
