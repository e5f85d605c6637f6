/*
 * Row model exposing an ItemType, which SourceItemBase maps to a view type.
 */
package com.fenlatra.lite.ui.source;

import com.fenlatra.lite.widget.multitype.TypedItem;

public interface SourceItem extends TypedItem<Object> {
	ItemType getItemType();
}
