/*
 * Data for an author heading row: the author name and works count read by AuthorTitleItemView,
 * plus a url and an unread counter that resetUnread sets back to zero.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.BaseListItem;
import com.fenlatra.lite.ui.list.ItemType;

public final class AuthorTitleItem extends BaseListItem {
	private int unread;
	private int count;
	private String url;
	private String authorName;
	
	@Override
	public final ItemType getItemType() {
		return ItemType.AUTHOR_TITLE;
	}
	
	public final String getAuthorName() {
		return authorName;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	
	public final void resetUnread() {
		unread = 0;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
}
