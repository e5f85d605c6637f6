package com.fenlatra.lite.ui.book;

import com.fenlatra.lite.widget.multitype.TypedItem;

import java.io.Serializable;

public interface BookEntry extends TypedItem<Object>, Serializable {
    /**
     * This type decides which binder the adapter creates for the entry.
     */
    ItemType getType();
}
