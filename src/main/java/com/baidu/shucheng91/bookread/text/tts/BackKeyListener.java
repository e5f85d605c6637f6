/*
 * Handles keys pressed on the retry dialog. A back key (code 4) clears the controller's retry
 * counter, if there is one, and stops playback.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
    final TtsSpeechListener owner;

    BackKeyListener(TtsSpeechListener listener) {
        owner = listener;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 4:
                if (owner.controller.retryCounter != null) {
                    owner.controller.retryCounter.reset();
                }
                owner.controller.stop();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the dialog still does its own back
        // handling.
        return false;
    }
}
