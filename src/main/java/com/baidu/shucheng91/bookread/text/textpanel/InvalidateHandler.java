/*
 * Redraws the TextDraw view on the handler's thread. Message 0 only invalidates, while message 1
 * also calls setPercentInvalidate first. Both refresh the visible pages only while the app is in
 * front, and any other message code does nothing.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.common.ActivityStack;

final class InvalidateHandler extends Handler {
    final TextDraw textDraw;

    InvalidateHandler(TextDraw draw) {
        this.textDraw = draw;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            if (ActivityStack.isAppOnTop()) {
                TextDraw.updateVisiblePages(textDraw);
            }
            textDraw.invalidate();
        } else if (msg.what == 1) {
            if (ActivityStack.isAppOnTop()) {
                TextDraw.updateVisiblePages(textDraw);
            }
            textDraw.setPercentInvalidate();
            textDraw.invalidate();
        }
    }
}
