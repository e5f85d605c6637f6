/*
 * Adds nothing to HistoryDb; it only gives the store a separate type name.
 */
package com.baidu.shucheng91.favorite;

/**
 * The reading-history store as the file browser uses it; see {@link HistoryDb}.
 */
public final class FavoriteDbHelper extends HistoryDb {
    public FavoriteDbHelper() {
    }
}
