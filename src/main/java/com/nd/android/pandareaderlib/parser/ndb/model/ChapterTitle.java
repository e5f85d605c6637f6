/*
 * Maps a magazine page-type number to its label by looking it up in a fixed table.
 */
package com.nd.android.pandareaderlib.parser.ndb.model;

/**
 * The label of a magazine page type, shown in the page indicator before the page number. Types:
 * 0 content, 1 cover, 2 preface, 3 catalogue, 4 advertisement, 5 back cover. Content pages have no
 * label (the indicator then shows only the page numbers).
 */
public class ChapterTitle {

	private static final String[] TITLES = {"", "Cover", "Preface", "Contents", "Advertisement",
			"Back cover"};

	private final int type;

	public ChapterTitle(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		// Negative or unknown types, such as 6, get the empty label, the same as content pages.
		if (type < 0 || type >= TITLES.length) {
			return "";
		}
		return TITLES[type];
	}
}
