/*
 * Three mask modes, NONE, BACKGROUND and SRC, with fixed int codes 0, 1 and 2.
 */
package com.fenlatra.lite.widget.multitype;

public enum MaskMode {
    NONE(0), BACKGROUND(1), SRC(2);

    private final int value;

    MaskMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /** Same as getValue. */
    public final int getCode() {
        return getValue();
    }

}
