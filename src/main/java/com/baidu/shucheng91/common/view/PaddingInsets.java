/*
 * Plain mutable value with four public sides and two sums that give the total padding along each
 * axis.
 */
package com.baidu.shucheng91.common.view;

/**
 * Padding of a drawing area: left, top, right and bottom in pixels. Callers adjust the fields
 * directly.
 */
public final class PaddingInsets {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public PaddingInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Left 10 and right 20 give 30, the amount to take off a width.
     */
    public final int horizontal() {
        return left + right;
    }

    public final int vertical() {
        return top + bottom;
    }
}
