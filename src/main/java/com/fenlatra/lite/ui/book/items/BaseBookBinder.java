package com.fenlatra.lite.ui.book.items;

import com.fenlatra.lite.widget.multitype.ItemViewBinder;

/**
 * Root of the shelf row binders. The rows bind any shelf entry (BookData, LastBookItem ...), so the
 * binder is declared on the raw item type and each row casts to the model it expects.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseBookBinder implements ItemViewBinder {
}
