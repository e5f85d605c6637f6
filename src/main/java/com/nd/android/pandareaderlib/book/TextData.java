/*
 * Holds a paragraph's characters and the byte position each came from, so a reader can map a
 * character index back to the file; the constructor derives the start from the first offset, and
 * getOffsetAt falls back to the start or the end when offsets are absent or the index is out of
 * range.
 */
package com.nd.android.pandareaderlib.book;

/**
 * One paragraph of text together with the byte offset in the file of each of its characters.
 */
public final class TextData {
    private int type;
    private long startOffset;
    private String text;
    private long[] offsets;
    private long endOffset;

    public TextData() {
    }

    public TextData(String text, long[] offsets, long endOffset) {
        this.text = text;
        this.offsets = offsets;
        this.endOffset = endOffset;
        // With no offsets (null or empty) the paragraph starts where it ends, so it spans zero
        // bytes.
        this.startOffset = offsets != null && offsets.length > 0 ? offsets[0] : endOffset;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final long getStartOffset() {
        return startOffset;
    }

    public final void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public final String getText() {
        return text;
    }

    /** Plain text without offsets: every character maps to startOffset. */
    public final void setText(String text) {
        this.text = text;
        this.offsets = null;
    }

    public final int getLength() {
        return text == null ? 0 : text.length();
    }

    /**
     * Byte offset of character index; the length itself gives the end of the paragraph.
     */
    public final long getOffsetAt(int index) {
        // Example: text "ab" with offsets {100, 103} and end 106 gives 103 for index 1, 106 for
        // index 2 and 100 for index -1.
        if (offsets == null) {
            return startOffset;
        }
        if (index < 0) {
            return startOffset;
        }
        if (index >= offsets.length) {
            return endOffset;
        }
        return offsets[index];
    }

    public final long getEndOffset() {
        return endOffset;
    }
}
