/*
 * Retry button of the retry dialog: asks the controller to start speaking again with
 * startPlayback(false, true, null), passing no segment index.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.DialogInterface;

final class SpeakRetryClickListener implements DialogInterface.OnClickListener {
    final TtsSpeechListener owner;

    SpeakRetryClickListener(final TtsSpeechListener listener) {
        owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.controller.startPlayback(false, true, null);
    }
}
