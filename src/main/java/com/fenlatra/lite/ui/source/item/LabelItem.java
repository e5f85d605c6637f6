/*
 * Plain holder of section label text, which TitleItemBinder displays under the TITLE type.
 */
package com.fenlatra.lite.ui.source.item;

import com.fenlatra.lite.ui.source.ItemType;
import com.fenlatra.lite.ui.source.SourceItemBase;

/**
 * Section label row ("current source", "N readable sources"); not clickable.
 */
public final class LabelItem extends SourceItemBase {

	/**
	 * Null until set, and the binder then shows an empty label.
	 */
	private String text;

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	@Override
	public final ItemType getItemType() {
		return ItemType.TITLE;
	}
}
