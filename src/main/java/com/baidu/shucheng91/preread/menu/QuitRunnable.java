/*
 * Stops the panel's player, if any, and clears the reference, so the panel's later null checks
 * skip all playback calls.
 */
package com.baidu.shucheng91.preread.menu;

final class QuitRunnable implements Runnable {
    final SpeedClickListener listener;
    QuitRunnable(SpeedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.panel.ttsPlayer != null) {
            listener.panel.ttsPlayer.stop();
        }
        listener.panel.ttsPlayer = null;
    }
}
