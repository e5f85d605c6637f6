/*
 * The constructor and writeObject copy left, top, right and bottom into the four saved fields,
 * then default serialization writes them. readObject reads them back and passes them to set(), so
 * the RectF edges match what was written.
 */
package com.baidu.shucheng91.bookread.text.textpanel.page;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * A RectF that can be written with the page snapshot (RectF itself is not Serializable). The
 * coordinates are kept in plain fields and restored into the RectF after reading.
 */
public final class RectFex extends RectF implements Serializable {
    private float savedLeft;
    private float savedTop;
    private float savedRight;
    private float savedBottom;

    public RectFex(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        savedLeft = left;
        savedTop = top;
        savedRight = right;
        savedBottom = bottom;
    }

    /**
     * The copies are refreshed here because RectF setters may have moved the edges since
     * construction; without this the edges from construction would be written.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        savedLeft = left;
        savedTop = top;
        savedRight = right;
        savedBottom = bottom;
        out.defaultWriteObject();
    }

    private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        set(savedLeft, savedTop, savedRight, savedBottom);
    }
}
