/*
 * Data for the row that opens more works by an author; only the author name can be read back,
 * while count and url are stored through setters.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.BaseListItem;
import com.fenlatra.lite.ui.list.ItemType;

public final class AuthorMoreItem extends BaseListItem {
	private int count;
	private String url;
	private String authorName;
	
	@Override
	public final ItemType getItemType() {
		return ItemType.AUTHOR_MORE;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final String getAuthorName() {
		return authorName;
	}
	
	public final void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
}
