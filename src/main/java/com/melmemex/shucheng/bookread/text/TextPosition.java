/*
 * Holds a text position as an index, an offset and an actual offset. Only the actual offset can be
 * read back, and toString prints all three, as in "index: 2, offset: 40, actualOffset: 45".
 */
package com.melmemex.shucheng.bookread.text;

public final class TextPosition {
    private int index;
    private long offset;
    private long actualOffset;

    public final void setIndex(int idx) {
        index = idx;
    }

    public final void setOffset(long l) {
        offset = l;
    }

    public final long getActualOffset() {
        return actualOffset;
    }

    public final void setActualOffset(long l) {
        actualOffset = l;
    }

    @Override
    public final String toString() {
        return "index: " + index + ", offset: " + offset + ", actualOffset: " + actualOffset;
    }
}
