/*
 * Common model type for bookmark rows, whose getType tells book rows from title rows.
 */
package com.fenlatra.lite.ui.mark;

import com.fenlatra.lite.widget.multitype.TypedItem;

/**
 * 书签Item接口
 */

public interface MarkItem extends TypedItem<Object> {

    MarkType getType();
}
