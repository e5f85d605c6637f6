/*
 * Click listener with an empty body: registering it makes a view clickable, but no action follows
 * a click.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

/**
 *
 * 空点击事件监听器
 */
final class EmptyClickListener implements View.OnClickListener {

    @SuppressWarnings("unused")
    final TextViewerActivity activity;

    EmptyClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 不做任何处理
    }

}
