/*
 * Orders FixedViewInfo entries by position, highest first, with nulls sorted last and equal
 * positions comparing equal.
 */
package com.fenlatra.lite.widget.list;

import java.util.Comparator;

final class ItemPositionComparator implements Comparator {

    @Override
    public final int compare(Object object1, Object object2) {

        FixedViewInfo v1 = (FixedViewInfo) object1;
        FixedViewInfo v2 = (FixedViewInfo) object2;

        if(v1 == null) {
            return 1;
        }

        if(v2 == null) {
            return -1;
        }

        if(v1 == v2) {
            return 0;
        }

        // Example: positions 3 and 1 give -1, placing 3 before 1.
        if(v1.getPosition() > v2.getPosition()) {
            return -1;
        }

        if(v1.getPosition() < v2.getPosition()) {
            return 1;
        }

        return 0;
    }
}
