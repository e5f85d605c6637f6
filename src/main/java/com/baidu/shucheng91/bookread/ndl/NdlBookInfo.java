/*
 * Serializable holder for the fields that NdlBookUtils.readBookInfo reads out of an archive's
 * BookInfo.xml. Only bookId and resType can be read back, and callers use them to match an archive
 * to a requested book.
 */
package com.baidu.shucheng91.bookread.ndl;

import java.io.Serializable;

public final class NdlBookInfo implements Serializable {

	private String bookName;
	private String author;
	private String bookId;
	/**
	 * Kept as the raw XML text. Callers either compare it as a string or parse it as an int.
	 */
	private String resType;
	private String imgUrl;
	private String readUrl;
	private String introduction;
	/**
	 * Seconds since the epoch, as readBookInfo divides the parsed date's milliseconds by 1000.
	 */
	private long updateTime;
	private int chapterNum;

	public final void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public final void setAuthor(String author) {
		this.author = author;
	}

	public final String getBookId() {
		return bookId;
	}

	public final void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public final String getResType() {
		return resType;
	}

	public final void setResType(String resType) {
		this.resType = resType;
	}

	public final void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public final void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public final void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public final void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public final void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}
}
