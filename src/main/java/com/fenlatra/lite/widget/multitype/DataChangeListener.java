/*
 * Single callback that signals the underlying data has changed.
 */
package com.fenlatra.lite.widget.multitype;

public interface DataChangeListener {
    void onDataChanged();
}
