/*
 * Wraps one value; the multi-type adapter reads each row's item through getData.
 */
package com.fenlatra.lite.widget.multitype;

public interface DataHolder<E> {
    E getData();
}
