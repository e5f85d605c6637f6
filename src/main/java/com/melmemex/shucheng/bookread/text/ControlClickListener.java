/*
 * Click listener that, for any view, only asks the activity's panel listener to dismiss the panel;
 * the clicked view is ignored.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

/**
 *
 * 按钮点击事件监听器，只是消除面板
 */
final class ControlClickListener implements View.OnClickListener {

    final TextViewerActivity activity;

    ControlClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.panelListener.dismissPanel();
    }

}
