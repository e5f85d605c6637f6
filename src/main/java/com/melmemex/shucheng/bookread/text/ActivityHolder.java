/*
 * Holds one final reference to the viewer activity and does nothing else with it.
 */
package com.melmemex.shucheng.bookread.text;

/**
 * 持有text.TextViewerActivity引用的类
 */
final class ActivityHolder {

    @SuppressWarnings("unused")
    final TextViewerActivity activity;

    ActivityHolder(TextViewerActivity activity) {
        this.activity = activity;
    }

}
