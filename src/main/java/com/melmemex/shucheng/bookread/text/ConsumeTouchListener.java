/*
 * Touch listener that claims every touch event on its view, so no other handler in the chain
 * receives it.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.MotionEvent;
import android.view.View;

/**
 *
 * text.TextViewerActivity中消费全部触摸事件的监听器
 */
final class ConsumeTouchListener implements View.OnTouchListener {

    final TextViewerActivity activity;

    ConsumeTouchListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // 阻止其它事件继续传递
        return true;
    }

}
