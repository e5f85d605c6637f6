/*
 * Holder for a book result row: cover URL, name, author, status, subtitle, description, count and
 * an auto-click flag, all set and read through accessors. The accessors are final, while
 * getItemType is left open so AccurateItem can report ACCURATE instead of DETAIL.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.BaseListItem;
import com.fenlatra.lite.ui.list.ItemType;

public class DetailItem extends BaseListItem {
	private String coverUrl;
	private String name;
	private String author;
	private String status;
	/**
	 * Subtitle and description are CharSequence so styled text can reach the TextViews unchanged.
	 */
	private CharSequence subtitle;
	private CharSequence description;
	private int count;
	/**
	 * When true, DetailItemView clicks the row's status text by itself shortly after binding,
	 * reporting ACCURATE once.
	 */
	private boolean autoClick;
	
	public final String getName() {
		return name;
	}
	
	public final String getCoverUrl() {
		return coverUrl;
	}
	
	public final String getAuthor() {
		return author;
	}
	
	public final String getStatus() {
		return status;
	}
	
	public final CharSequence getSubtitle() {
		return subtitle;
	}
	
	public final CharSequence getDescription() {
		return description;
	}
	
	public final int  getCount() {
		return count;
	}
	
	public final boolean isAutoClick() {
		return autoClick;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public final void setAuthor(String author) {
		this.author = author;
	}
	
	public final void setStatus(String status) {
		this.status = status;
	}
	
	public final void setSubtitle(CharSequence subtitle) {
		this.subtitle =subtitle;
	}
	
	public final void setDescription(CharSequence description) {
		this.description =description;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
	public final void setAutoClick(boolean autoClick) {
		this.autoClick = autoClick;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.DETAIL;
	}
	
}
