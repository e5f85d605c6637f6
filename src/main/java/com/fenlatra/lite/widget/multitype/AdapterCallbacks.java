/*
 * Mutable set of listeners the adapter hands to each bind; unset fields stay null.
 */
package com.fenlatra.lite.widget.multitype;

public final class AdapterCallbacks<E extends TypedItem<?>> {
    public DataChangeListener dataChangeListener;
    public ItemEventListener<E> itemEventListener;
    public ItemActionListener itemActionListener;
    public ItemRestorer itemRestorer;
}
