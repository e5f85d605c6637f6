/*
 * Forwards each message's what field to SmartSplitChapter.setProgress as the new split progress,
 * so senders put the progress number in what.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
    final SmartSplitChapter service;
    ProgressHandler(SmartSplitChapter smartsplitchapter) {
        super();
        service = smartsplitchapter;
    }

    @Override
    public final void handleMessage(Message msg) {
        int i = msg.what;
        SmartSplitChapter.setProgress(service, i);
    }
}
