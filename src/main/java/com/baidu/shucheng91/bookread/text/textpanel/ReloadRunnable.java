/*
 * When run, advances the TextDraw reached through a RollingListener as if the next key were
 * pressed, by calling handleKeyNext(true).
 */
package com.baidu.shucheng91.bookread.text.textpanel;

final class ReloadRunnable implements Runnable {
    final TextDraw.RollingListener owner;

    ReloadRunnable(TextDraw.RollingListener rollingListener) {
        this.owner = rollingListener;
    }

    @Override
    public final void run() {
        this.owner.textDraw.handleKeyNext(true);
    }
}
