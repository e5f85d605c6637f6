/*
 * Orders FavoriteBook objects ascending by getSortValue, with a null entry placed after a non-null
 * one.
 */
package com.fenlatra.lite.ui.mark;

import java.util.Comparator;

import com.baidu.shucheng91.favorite.model.FavoriteBook;

public final class MarkComparator implements Comparator {

    @Override
    public final int compare(Object arg0, Object arg1) {
        // The Comparator is raw, so any element that is not a FavoriteBook throws
        // ClassCastException here.
        FavoriteBook b1 = (FavoriteBook) arg0;
        FavoriteBook b2 = (FavoriteBook) arg1;
        if (b1 == null) return 1;
        if (b2 == null) return -1;
        if (b1 == b2) return 0;
        // Example: sort values 3 and 5 give -1, so the book with 3 comes first.
        if (b1.getSortValue() > b2.getSortValue()) return 1;
        if (b1.getSortValue() < b2.getSortValue()) return -1;
        return 0;
    }
}
