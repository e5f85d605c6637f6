/*
 * Base list item holding one content object; its view type is its ItemType code, so a DETAIL item
 * gives 4.
 */
package com.fenlatra.lite.ui.list;

public abstract class BaseListItem implements ListItem {
	private Object data;
	
	@Override
	public final Object getContent() {
		return this.data;
	}
	
	public final void setData(Object data) {
		this.data = data;
	}
	
	@Override
	public final int getViewType() {
		return getItemType().getCode();
	}
}
