/*
 * A fixed pair of a title and an offset; toString gives the title alone.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

/** One catalogue line of a text NDB: the chapter title and its start offset in the text. */
public class ChapterEntry {

	private final String title;
	private final int offset;

	public ChapterEntry(String title, int offset) {
		this.title = title;
		this.offset = offset;
	}

	public String getTitle() {
		return title;
	}

	public int getOffset() {
		return offset;
	}

	@Override
	public String toString() {
		return title;
	}
}
