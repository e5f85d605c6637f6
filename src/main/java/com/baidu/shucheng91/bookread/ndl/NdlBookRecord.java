/*
 * Record of one ndl book's shelf and update state, with public fields that callers fill in
 * directly. The defaults turn both notifications on and start with no new chapters.
 */
package com.baidu.shucheng91.bookread.ndl;

public final class NdlBookRecord {

	public String bookId, bookName;
	public String absoluteFileName;
	public String introduction;
	public int resType;
	public long updateTime;
	public String readUrl = null;
	public boolean hasNewUpdate = false;
	public int newChapterCount = 0;
	public int latestPushChapterIndex = 0;
	public boolean notifyBookShelf = true;
	public boolean notifyChapterPush = true;

	public NdlBookRecord() {}

	/**
	 * Fixes resType to 5, the type that NdlDatabase.clearNewUpdate filters on, and resets the
	 * update flag and the push index.
	 */
	public NdlBookRecord(String bookId, String bookName, long updateTime, 
							String readUrl, int newChapterCount, String introduction) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.resType = 5;
		this.updateTime = updateTime;
		this.readUrl = readUrl;
		this.hasNewUpdate = false;
		this.newChapterCount = newChapterCount;
		this.latestPushChapterIndex = 0;
		this.introduction = introduction;
	}
}
