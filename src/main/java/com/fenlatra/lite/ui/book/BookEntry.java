package com.fenlatra.lite.ui.book;

import com.fenlatra.lite.widget.multitype.TypedItem;

import java.io.Serializable;

public interface BookEntry extends TypedItem<Object>, Serializable {
    /**
     * This type decides which binder the adapter creates for the entry.
     */
    ItemType getItemType();

    Object getTag();

    /**
     * The content of a book entry is the entry itself.
     */
    default Object getContent() {
        return this;
    }

    /**
     * Sort keys used by BookItemComparator; entries without them sort as equal.
     */
    default int getRank() {
        return 0;
    }

    default long getStickTime() {
        return 0L;
    }

    default long getReadTime() {
        return 0L;
    }

    default String getName() {
        return null;
    }

    /**
     * Online book identity; null for entries that are not online books.
     */
    default String getBookId() {
        return null;
    }

    default String getBookName() {
        return getName();
    }

    default String getBookPath() {
        return null;
    }
}
