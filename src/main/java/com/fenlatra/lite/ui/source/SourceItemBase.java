/*
 * Holds a row's content object and derives the view type from getItemType().getValue(), so
 * subclasses only choose a type.
 */
package com.fenlatra.lite.ui.source;

public abstract class SourceItemBase implements SourceItem {

	private Object value;
	
	@Override
	public final Object getContent() {
		return this.value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}
	
	@Override
	public final int getViewType() {
		return getItemType().getValue();
	}
}
