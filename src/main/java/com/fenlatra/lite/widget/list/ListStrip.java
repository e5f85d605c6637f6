/*
 * Declares the callback interface through which SwipeRefreshListStrip reports refreshes, scrolling
 * and reaching the bottom.
 */
package com.fenlatra.lite.widget.list;

public interface ListStrip {

    interface ListStripListener {
        void onRefresh();

        void onScrolled(int offset, int previousOffset);

        void onScrolledToBottom(int offset, int previousOffset);
    }
}
