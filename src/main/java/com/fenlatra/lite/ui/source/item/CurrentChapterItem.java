/*
 * Builds the CURRENT row as a field-by-field copy of a ChapterItem, sharing its content object.
 */
package com.fenlatra.lite.ui.source.item;

import com.fenlatra.lite.ui.source.ItemType;

/**
 * The source the chapter is read from now: a copy of its ChapterItem shown as the CURRENT row,
 * which is not clickable.
 */
public final class CurrentChapterItem extends ChapterItem {

	public CurrentChapterItem(ChapterItem source) {
		// A null source gives an item with every field at its default and no content, so getKind
		// returns 0.
		if (source != null) {
			// The content reference is shared rather than copied, so getKind matches the source's
			// kind.
			setValue(source.getContent());
			setSiteName(source.getSiteName());
			setChapterName(source.getChapterName());
			setStatus(source.getStatus());
			setUpdateTime(source.getUpdateTime());
			setLastChapter(source.getLastChapter());
			setCoverUrl(source.getCoverUrl());
			setCount(source.getCount());
		}
	}

	@Override
	public final ItemType getItemType() {
		return ItemType.CURRENT;
	}
}
