/*
 * Holds the heading text of the source list's first row, which ChapterNameItemBinder displays
 * under the CHAPTER_NAME type.
 */
package com.fenlatra.lite.ui.source.item;

import com.fenlatra.lite.ui.source.ItemType;
import com.fenlatra.lite.ui.source.SourceItemBase;

/**
 * First row of the source list: the name of the chapter whose sources are listed.
 */
public final class BookTitleItem extends SourceItemBase {

	/**
	 * Null until set, in which case the binder shows an empty heading.
	 */
	private String bookName;

	public final String getBookName() {
		return bookName;
	}

	public final void setBookName(String bookName) {
		this.bookName = bookName;
	}

	@Override
	public final ItemType getItemType() {
		return ItemType.CHAPTER_NAME;
	}
}
