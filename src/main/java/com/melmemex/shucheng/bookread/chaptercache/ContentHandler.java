/*
 * Waits for the content activity to finish initializing by re-sending message 0 to its handler
 * every 5 ms. Once the activity is initialized, it drops any queued 0 messages and runs load
 * start, chapter adapter setup and chapter store setup, in that order.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.os.Handler;
import android.os.Message;

final class ContentHandler extends Handler {
    final BdlContentActivity activity;

    ContentHandler(BdlContentActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message message) {
        if (this.activity.initialized) {
            this.activity.handler.removeMessages(0);
            BdlContentActivity.onLoadStart();
            BdlContentActivity.initChapterAdapter(this.activity);
            BdlContentActivity.initChapterStore(this.activity);
            return;
        }
        this.activity.handler.sendEmptyMessageDelayed(0, 5);
    }
}
