/*
 * Cancel button of the retry dialog: clears the controller's retry counter, when present, and
 * stops playback, the same as the back-key path.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final TtsSpeechListener owner;

    CancelClickListener(TtsSpeechListener listener) {
        owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.controller.retryCounter != null) {
            owner.controller.retryCounter.reset();
        }
        owner.controller.stop();
    }
}
