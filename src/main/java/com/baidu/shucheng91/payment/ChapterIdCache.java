/*
 * Keeps chapter-id sets per book id in one process-wide map, so a list fetched once can be reused
 * by later calls.
 */
package com.baidu.shucheng91.payment;

import java.util.HashMap;
import java.util.Set;

public final class ChapterIdCache {

	/**
	 * No entry is ever removed; a put for an existing book replaces its set, and storing null
	 * makes hasChapterIds report false.
	 */
	private static HashMap<String, Set<String>> chapterIdCache = new HashMap<String, Set<String>>(0);
	
	public static Set<String> getChapterIds(String bookId) {
		return chapterIdCache.get(bookId);
	}
	
	public static void putChapterIds(String bookId, Set<String> chapterIds) {
		chapterIdCache.put(bookId, chapterIds);
	}
	
	public static boolean hasChapterIds(String bookId) {
		return chapterIdCache.get(bookId) != null;
	}
}
