/*
 * Handler that makes the viewer activity leave reading whenever any message arrives, ignoring the
 * message's what code and payload.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * text.TextViewerActivity线程Handler
 */
final class ActivityHandler extends Handler {

    final TextViewerActivity activity;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates it.
     */
    ActivityHandler(TextViewerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.exitReading();
    }

}
