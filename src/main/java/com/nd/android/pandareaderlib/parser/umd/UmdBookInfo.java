/*
 * Result holder that UmdLoader.load fills through package-private setters; readers only use the
 * getters. The chapter list and the offset array are set together, with offset i belonging to
 * chapter i. Title and author never hold null, because null is stored as an empty string.
 */
package com.nd.android.pandareaderlib.parser.umd;

/**
 * What UmdLoader hands to the chapter list: the book's type and title, and its chapters with
 * their start offsets (bytes into the unpacked text file for text books, picture indexes for
 * comics).
 */
public class UmdBookInfo {
    /** Chapter start offsets, ascending; empty when the book has no chapter table. */
    public int[] chapterOffsets = new int[0];
    private UmdChapterList chapters = new UmdChapterList();
    private int type;
    private String title = "";
    private String author = "";
    /**
     * Null for comics and before a text book is loaded.
     */
    private String textPath;

    public UmdChapterList getChapters() {
        return chapters;
    }

    /**
     * Both values must come from the same load, so that chapter i and offset i agree.
     */
    void setChapters(UmdChapterList chapters, int[] offsets) {
        this.chapters = chapters;
        this.chapterOffsets = offsets;
    }

    /** The start of chapter index, or 0 when there is no such chapter. */
    public long getChapterLocation(int index) {
        // An index out of range gives 0 rather than throwing; for example, index 5 of a
        // three-chapter book.
        if (index < 0 || index >= chapterOffsets.length) {
            return 0;
        }
        return chapterOffsets[index];
    }

    public int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getAuthor() {
        return author;
    }

    void setAuthor(String author) {
        this.author = author == null ? "" : author;
    }

    /** Where the text of a text book was unpacked, or null. */
    public String getTextPath() {
        return textPath;
    }

    void setTextPath(String textPath) {
        this.textPath = textPath;
    }
}
