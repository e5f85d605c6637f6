/*
 * Data for one ranked work in an author's list: name, summary and rank are read by
 * AuthorWorksItemView, which styles ranks 1 to 3 differently; url and count are stored through
 * setters.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.BaseListItem;
import com.fenlatra.lite.ui.list.ItemType;

public final class AuthorWorksItem extends BaseListItem {
	private int count;
	private String url;
	private String name;
	private int rank;
	private CharSequence summary;
	
	@Override
	public final ItemType getItemType() {
		return ItemType.AUTHOR_WORKS;
	}
	
	public final String getName() {
		return name;
	}
	
	public final CharSequence getSummary() {
		return summary;
	}
	
	public final int  getRank() {
		return rank;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The summary is a CharSequence, so styled text can be passed in and shown as is.
	 */
	public final void setSummary(CharSequence summary) {
		this.summary =summary;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
	public final void setRank(int rank) {
		this.rank = rank;
	}
}
