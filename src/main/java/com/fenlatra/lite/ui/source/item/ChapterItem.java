/*
 * Row model for one reading source, made of plain fields filled through setters plus getKind,
 * which reads the SourceEntry kept as the item's content. DefaultItemBinder displays these fields.
 * CurrentChapterItem copies them one by one, so any new field must also be added to that copy.
 */
package com.fenlatra.lite.ui.source.item;

import com.fenlatra.lite.net.response.protocol.SourceEntry;
import com.fenlatra.lite.ui.source.ItemType;
import com.fenlatra.lite.ui.source.SourceItemBase;

/**
 * One reading source of the chapter: site, its chapter name, state, update time, latest chapter,
 * cover and chapter count. The content is the SourceEntry it was built from.
 */
public class ChapterItem extends SourceItemBase {

	private String siteName;
	private String chapterName;
	private int status;
	/**
	 * Milliseconds since the epoch, since DefaultItemBinder passes this value to new Date. A value
	 * of 0 or less hides the time in the row.
	 */
	private long updateTime;
	private String lastChapter;
	private String coverUrl;
	private int count;

	public final String getSiteName() {
		return siteName;
	}

	public final void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public final String getChapterName() {
		return chapterName;
	}

	public final void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The kind of the source this row shows (its SourceEntry): 0 readable here, 1 read on the web,
	 * 3 another page.
	 */
	public final int getKind() {
		Object value = getContent();
		// Content that is not a SourceEntry, null included, yields 0, the same value as a
		// SourceEntry of kind 0.
		return value instanceof SourceEntry ? ((SourceEntry) value).kind : 0;
	}

	public final long getUpdateTime() {
		return updateTime;
	}

	public final void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public final String getLastChapter() {
		return lastChapter;
	}

	public final void setLastChapter(String lastChapter) {
		this.lastChapter = lastChapter;
	}

	public final String getCoverUrl() {
		return coverUrl;
	}

	public final void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.DEFAULT;
	}
}
