/*
 * Handles input in the discover search box: tapping the hint area and choosing a hint each log a
 * stat event and then open the search page in the fragment's page stack.
 */
package com.fenlatra.lite.ui.discover;

import com.stat.event.EventStat;
import com.fenlatra.lite.widget.search.HintFlipper;

/**
 * 搜索框点击监听器
 */
final class SearchBarListener implements HintFlipper.HintListener {
    final DiscoverFragment fragment;

    SearchBarListener(DiscoverFragment df) {
        fragment = df;
    }

    @Override
    public final void onHintsClick() {
        EventStat.onEvent(fragment.getActivity(), 30001, null);
        // A tap on the box opens search with an empty url, while a chosen hint passes its own url.
        fragment.openSearch(fragment.containerId, "");
    }

    @Override
    public final void onHintSelected(String url) {
        EventStat.onEvent(fragment.getActivity(), 30002, null);
        fragment.openSearch(fragment.containerId, url);
    }
}
