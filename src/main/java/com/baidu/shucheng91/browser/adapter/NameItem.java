/*
 * Holds a chapter name and sorts by it using String ordering.
 */
package com.baidu.shucheng91.browser.adapter;

import android.graphics.drawable.Drawable;

public final class NameItem implements Comparable {
	private Drawable icon;

	private String name;

	private boolean selected = false;

	public NameItem(String name) {
		this.name = name;
		icon = null;
	}

	public final int compareTo(Object item) {
		NameItem nameItem = (NameItem) item;
		// A null own name throws IllegalArgumentException; a non-NameItem argument fails at the
		// cast.
		if (this.name != null) {
			return this.name.compareTo(nameItem.name);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public final String getName() {
		return name;
	}
}
