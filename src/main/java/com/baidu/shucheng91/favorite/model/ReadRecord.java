package com.baidu.shucheng91.favorite.model;

import java.io.Serializable;

/**
 * One note or highlight in a book: the marked range (start and end, as text offsets), its note
 * text, its colour and the page it is on. The note store keeps the colour under readCount and the
 * row id under pageIndex.
 */
public class ReadRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private long startTime;
    private long endTime;
    private String note;
    private int pageIndex;
    private int readCount;

    public ReadRecord() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

}
