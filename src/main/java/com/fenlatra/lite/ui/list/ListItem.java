/*
 * A typed item with Object content that also reports its ItemType.
 */
package com.fenlatra.lite.ui.list;

import com.fenlatra.lite.widget.multitype.TypedItem;

public interface ListItem extends TypedItem<Object> {
	ItemType getItemType();
}
