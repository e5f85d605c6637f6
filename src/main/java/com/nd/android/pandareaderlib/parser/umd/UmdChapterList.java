/*
 * Thin wrapper over an ArrayList of chapters, filled by UmdLoader in chapter-table order.
 */
package com.nd.android.pandareaderlib.parser.umd;

import java.util.ArrayList;

/**
 * The chapters of a UMD book, in reading order.
 */
public class UmdChapterList {
    private final ArrayList<UmdChapter> chapters = new ArrayList<>();

    public void add(UmdChapter chapter) {
        chapters.add(chapter);
    }

    public int size() {
        return chapters.size();
    }

    public boolean isEmpty() {
        return chapters.isEmpty();
    }

    /**
     * An index outside 0 to size() - 1 throws IndexOutOfBoundsException from the list.
     */
    public UmdChapter get(int index) {
        return chapters.get(index);
    }
}
