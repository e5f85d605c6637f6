/*
 * A list row whose content is a File and which also reports its ItemType.
 */
package com.fenlatra.lite.ui.local;

import java.io.File;

import com.fenlatra.lite.widget.multitype.TypedItem;

public interface LocalItem extends TypedItem<File> {

	public abstract ItemType getItemType();
}
