/*
 * A Handler tied to a SmartSplitChapter whose handleMessage drops every message, so anything
 * posted to it has no effect.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;

final class NoOpHandler extends Handler {
    final SmartSplitChapter service;
    NoOpHandler(SmartSplitChapter smartsplitchapter) {
        super();
        service = smartsplitchapter;
    }

    @Override
    public final void handleMessage(Message msg) {
        // messages are ignored
    }
}
