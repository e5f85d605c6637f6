/*
 * Holds a reading position as a page index plus start and end offsets, with plain setters and
 * getters.
 */
package com.baidu.shucheng91.bookread.text.readfile;

public final class ReaderPosition {

    /**
     * 页码
     */
    private int pageIndex;

    private int startOffset;

    private int endOffset;

    /**
     * 设置页码
     */
    public final void setPageIndex(int index) {
        this.pageIndex = index;
    }

    /**
     * 获取页码
     */
    public final int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * 设置偏移
     */
    public final void setOffsets(int start, int end) {
        // Both offsets are stored as given, with no check that start does not exceed end.
        startOffset = start;
        endOffset = end;
    }

    public final int getStartOffset() {
        return startOffset;
    }

    public final int getEndOffset() {
        return endOffset;
    }

}
