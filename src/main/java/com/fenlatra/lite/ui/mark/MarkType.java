/*
 * Bookmark row categories, whose int values serve as the adapter's view types.
 */
package com.fenlatra.lite.ui.mark;

public enum MarkType {

    NONE(0),
    DEFAULT(1),
    TITLE(2),
    GROUPFIRST(3);

    private final int value;

    MarkType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Must equal the number of constants, since adapter view types have to lie between 0 and this
     * count minus one.
     */
    public static int getCount() {
        return 4;
    }

    /**
     * Any int outside 0 to 3 falls back to NONE; for example, fromValue(7) is NONE.
     */
    public static MarkType fromValue(int value) {
        MarkType type = NONE;
        switch (value) {
            case 0 : type = NONE; break;
            case 1 : type = DEFAULT; break;
            case 2 : type = TITLE; break;
            case 3 : type = GROUPFIRST; break;
        }
        return type;
    }
}
