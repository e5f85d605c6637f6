/*
 * Applies a pending seek to the text view. Message 113 carrying a TextPosition moves the view to
 * the position's actual offset, marks the panel's seek as pending and redraws the page. Other
 * messages, and 113 without a TextPosition, go to the default Handler.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.ErrorLogger;

final class PositionHandler extends Handler {
    final TextViewerActivity activity;

    PositionHandler(TextViewerActivity textViewerActivity) {
        this.activity = textViewerActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // While the text view is busy, a copy of the message is re-queued after 500 ms and retried
        // until it is free.
        if (this.activity.textDraw == null || !this.activity.textDraw.isBusy()) {
            switch (message.what) {
                case 113:
                    Object obj = message.obj;
                    if (obj != null && (obj instanceof TextPosition)) {
                        try {
                            TextPosition textPosition = (TextPosition) obj;
                            if (textPosition != null) {
                                // The view moves to the actual offset, not the plain offset the
                                // position also stores.
                                this.activity.textDraw.setOffset(textPosition.getActualOffset(), 0, false, true);
                                this.activity.panelListener.seekPending = true;
                                this.activity.redrawPage();
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            ErrorLogger.error(e);
                            return;
                        }
                    } else {
                        super.handleMessage(message);
                        return;
                    }
                default:
                    super.handleMessage(message);
                    return;
            }
        } else {
            // Message.obtain copies the message because the looper recycles the original once
            // handleMessage returns.
            sendMessageDelayed(Message.obtain(message), 500);
        }
    }
}
