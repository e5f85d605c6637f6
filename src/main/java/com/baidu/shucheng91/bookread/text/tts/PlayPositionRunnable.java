/*
 * Runnable that restarts playback at a fixed segment position, wrapping the stored int in a
 * SegmentIndex and passing false for both flags.
 */
package com.baidu.shucheng91.bookread.text.tts;

final class PlayPositionRunnable implements Runnable {
    private final int position;

    PlayPositionRunnable(final TtsController controller, final int position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public final void run() {
        controller.startPlayback(false, false, new SegmentIndex(position));
    }

    final TtsController controller;
}
