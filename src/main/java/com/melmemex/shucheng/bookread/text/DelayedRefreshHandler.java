/*
 * Turns any message it receives into a display refresh of the activity held by the given
 * InitFinishHandler; the message's code and contents are ignored.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;

final class DelayedRefreshHandler extends Handler {
    final InitFinishHandler handler;

    DelayedRefreshHandler(InitFinishHandler messageHandler) {
        handler = messageHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        TextViewerActivity.refreshDisplay(handler.activity);
    }

}
