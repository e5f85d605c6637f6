/*
 * Wraps refreshPinnedView in a Runnable so the refresh can be posted or scheduled.
 */
package com.fenlatra.lite.widget.list;

final class PinnedRefresher
        implements Runnable {

    final PinnedSectionListView listView;

    PinnedRefresher(PinnedSectionListView listView) {
        this.listView = listView;
    }

    public void run() {
        listView.refreshPinnedView();
    }
}
