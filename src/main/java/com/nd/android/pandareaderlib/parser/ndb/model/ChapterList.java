/*
 * An ordered list of chapter entries that keeps the order in which they were added.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

import java.util.ArrayList;
import java.util.List;

/** The chapters of a text NDB in reading order. */
public class ChapterList {

	private final List<ChapterEntry> entries = new ArrayList<ChapterEntry>();

	public void add(ChapterEntry entry) {
		entries.add(entry);
	}

	public ChapterEntry get(int index) {
		// An index out of range throws IndexOutOfBoundsException from the backing ArrayList.
		return entries.get(index);
	}

	public int size() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}
}
