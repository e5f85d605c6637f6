/*
 * Any message, whatever its code, makes TextDraw reload its pages, passing needsRebuild as it
 * reads when the message is handled.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.os.Handler;
import android.os.Message;

final class ReloadHandler extends Handler {
    final TextDraw textDraw;

    ReloadHandler(TextDraw draw) {
        this.textDraw = draw;
    }

    @Override
    public final void handleMessage(Message msg) {
        textDraw.reloadPages(textDraw.needsRebuild);
    }
}
