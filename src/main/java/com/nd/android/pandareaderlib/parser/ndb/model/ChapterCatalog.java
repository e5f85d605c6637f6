/*
 * Wraps a ChapterList; getChapterOffsets and getChapterCount read it without changing it.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

/**
 * The catalogue of a text NDB: chapter titles with their start offsets in the book text, in
 * ascending order.
 */
public class ChapterCatalog {

	private final ChapterList chapterList;

	public ChapterCatalog(ChapterList chapterList) {
		// A null list is replaced by an empty one, so the getters never meet null.
		this.chapterList = chapterList == null ? new ChapterList() : chapterList;
	}

	public ChapterList getChapterList() {
		return chapterList;
	}

	public int[] getChapterOffsets() {
		// Each call builds a new array in list order, so changing it does not change the entries.
		int[] offsets = new int[chapterList.size()];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = chapterList.get(i).getOffset();
		}
		return offsets;
	}

	public int getChapterCount() {
		return chapterList.size();
	}
}
