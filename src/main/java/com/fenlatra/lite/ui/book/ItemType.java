/*
 * Row kinds of the book list, each carrying an int the adapter uses as its view type; fromValue
 * maps that int back to the constant.
 */
package com.fenlatra.lite.ui.book;

public enum ItemType {
    NONE(0x00),
    DEFAULT(0x01),
    LAST(0x02),
    DOWNLOAD(0x03),
    FOOTER(0x04),
    RECOMMEND(0x05);

    private final int value;

    private ItemType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static int count() {
        return values().length;
    }

    public static ItemType fromValue(int type) {
        // Indexes values() by the number, so each constant's value must equal its declaration
        // position. 2 gives LAST, while -1 or 6 give NONE.
        return type >= 0 && type < values().length ? values()[type] : NONE;
    }
}
