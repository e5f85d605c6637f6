/*
 * Detail-item data for the accurate-match row, adding a book id and a latest-chapter label and
 * text, reported as type ACCURATE.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.ItemType;

public final class AccurateItem extends DetailItem {
	
	public String bookName;
	public String bookId;
	public String coverUrl2;
	public String label;
	public String lastChapter;
	public String extra;
	
	@Override
	public final ItemType getItemType() {
		return ItemType.ACCURATE;
	}
	
}
