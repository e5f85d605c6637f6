/*
 * Pair of a value and an int count, both set once in the constructor and only read after.
 */
package com.fenlatra.lite.ui.book;

/**
 * Pairs a value with a number.
 */
public final class IndexedValue<D> {
    private D value;
    private int count;

    public IndexedValue(D value, int count) {
        this.value = value;
        this.count = count;
    }

    public final D getValue() {
        return value;
    }

    public final int getCount() {
        return count;
    }
}
