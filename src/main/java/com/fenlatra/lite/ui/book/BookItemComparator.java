/*
 * Orders BookEntry items in one of two modes chosen at construction. Rank mode compares rank
 * alone. Time mode breaks ties through a chain of stick time, then the LAST item type, then read
 * time, then rank, then name. Larger values sort first, and null entries sort after non-null ones.
 */
package com.fenlatra.lite.ui.book;

import com.baidu.shucheng91.browser.comparator.FileNameComparator;

import java.util.Comparator;

/**
 * Comparator to sort items.
 */
public final class BookItemComparator implements Comparator {
    /**
     * Both arguments must be BookEntry, or the cast throws ClassCastException.
     */
    public static final int SORT_BY_RANK = 0x00;
    public static final int SORT_BY_TIME = 0x01;
    private int sortMode;

    public BookItemComparator(int mode) {
        sortMode = mode;
    }

    @Override
    public final int compare(Object lhsObject, Object rhsObject) {
        BookEntry lhs = (BookEntry) lhsObject;
        BookEntry rhs = (BookEntry) rhsObject;
        // Nulls go to the end; the same instance compares equal.
        if (lhs == null) return 1;
        if (rhs == null) return -1;
        if (lhs == rhs) return 0;
        switch (sortMode) {
            case SORT_BY_RANK:
                return compareByRank(lhs, rhs);
            case SORT_BY_TIME:
                return compareByTime(lhs, rhs);
        }
        // Any other mode treats every pair as equal, leaving the order unchanged.
        return 0;
    }

    private static int compareByRank(BookEntry lhs, BookEntry rhs) {
        int result = 0;
        // Compare rank only.
        if (lhs.getRank() > rhs.getRank()) {
            // Higher rank sorts first: ranks 5 and 3 put the 5 before the 3.
            result = -1;
        } else if (lhs.getRank() < rhs.getRank()) {
            result = 1;
        }
        return result;
    }

    private static int compareByTime(BookEntry lhs, BookEntry rhs) {
        int result = 0;
        // Compare stick time.
        if (lhs.getStickTime() > rhs.getStickTime()) {
            result = -1;
        } else if (lhs.getStickTime() < rhs.getStickTime()) {
            result = 1;
        }
        // Items of type LAST go first.
        if (result == 0) {
            // When stick times tie, an entry of type LAST comes before any other.
            if (lhs.getItemType() == ItemType.LAST) {
                result = -1;
            } else if (rhs.getItemType() == ItemType.LAST) {
                result = 1;
            }
        }
        // Compare read time.
        if (result == 0) {
            result = lhs.getReadTime() > rhs.getReadTime() ? -1 : lhs.getReadTime() < rhs.getReadTime() ? 1 : 0;
        }
        // Compare rank.
        if (result == 0) {
            result = compareByRank(lhs, rhs);
        }
        // Compare name.
        if (result == 0) {
            // The name is the last tiebreaker, compared with FileNameComparator.
            result = new FileNameComparator().compare(lhs.getName(), rhs.getName());
        }
        return result;
    }
}
