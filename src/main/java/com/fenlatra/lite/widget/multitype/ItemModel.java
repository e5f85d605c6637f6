/*
 * Serializable base wrapper holding one typed item fixed at construction; getData and getItem
 * return that same item.
 */
package com.fenlatra.lite.widget.multitype;

import java.io.Serializable;

public abstract class ItemModel<E extends TypedItem<?>> implements DataHolder<E>, Serializable {
    private E item;

    @Override
    public final E getData() {
        return item;
    }

    public ItemModel(E item) {
        this.item = item;
    }

    public final E getItem() {
        return item;
    }
}
