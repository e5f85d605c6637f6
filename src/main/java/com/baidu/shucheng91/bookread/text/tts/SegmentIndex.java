/*
 * Immutable holder for a segment position that callers hand to startPlayback.
 */
package com.baidu.shucheng91.bookread.text.tts;

public final class SegmentIndex {
    private final int index;

    public SegmentIndex(final int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }
}
