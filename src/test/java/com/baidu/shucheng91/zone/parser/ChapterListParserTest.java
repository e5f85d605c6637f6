/*
 * Feeds ChapterListParser hand-built XML catalogue replies and checks the parsed chapters and page
 * info. The page figures are read through static getters, so they reflect the last reply parsed.
 */
package com.baidu.shucheng91.zone.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.shucheng91.bookread.book.BookChapter;

import org.junit.Test;

public class ChapterListParserTest {

	/**
	 * Wraps the items with the given result code and a fixed pageinfo block: pagenum 7, recordnum
	 * 20, pageindex 2.
	 */
	private static String reply(int code, String items) {
		return "<root><resultState><code>" + code + "</code></resultState><data>" + items + "</data>"
				+ "<pageinfo><pagenum>7</pagenum><recordnum>20</recordnum><pageindex>2</pageindex></pageinfo></root>";
	}

	@Test
	public void catalogueReplyGivesChaptersAndPageInfo() throws Exception {
		BookChapter[] chapters = new ChapterListParser(reply(0,
				"<item><chapterName> One </chapterName><downloadUrl>http://h/1</downloadUrl></item>"
						+ "<item><chapterName>Two</chapterName><downloadUrl>http://h/2</downloadUrl></item>")).parseChapters();
		assertEquals(2, chapters.length);
		// The title " One " comes back trimmed.
		assertEquals("One", chapters[0].getTitle());
		assertEquals("http://h/2", chapters[1].getUrl());
		assertEquals(7, ChapterListParser.getPageNum());
		assertEquals(2, ChapterListParser.getPageIndex());
		assertEquals(20, ChapterListParser.getRecordNum());
	}

	@Test
	public void failedOrEmptyReplyGivesNoChapters() throws Exception {
		// A non-zero result code yields null even when items are present, and an empty data
		// element yields null rather than an empty array.
		assertNull(new ChapterListParser(reply(1, "<item><chapterName>x</chapterName><downloadUrl>u</downloadUrl></item>")).parseChapters());
		assertNull(new ChapterListParser(reply(0, "")).parseChapters());
	}
}
