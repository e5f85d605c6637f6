/*
 * Row item that reports the view type choosing its binder, plus content.
 */
package com.fenlatra.lite.widget.multitype;

public interface TypedItem<T> {
    int getViewType();

    T getContent();
}
