/*
 * Plain mutable holder of panel state: a code starting at -1001, an index, a count, a message,
 * visible, locked and auto-play flags, and a pixel padding fixed at construction. The action,
 * slide-offset and threshold accessors are aliases that read or write the code, the index and the
 * padding.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.os.Message;

public final class PanelState {
    private boolean locked;
    private Message message;
    /**
     * A density-independent size that the constructor turns into paddingPx.
     */
    private static int paddingDp = 40;
    private int code;
    private int index;
    private int count;
    private boolean visible;
    private int paddingPx;

    public PanelState(Context context) {
        this.code = -1001;
        this.index = 0;
        this.paddingPx = 0;
        float density = 1.0F;
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }

        // Rounds 40dp to pixels. Density 2.0 gives 80.5, truncated to 80, and density 1.5 gives
        // 60. With a null context the density stays 1.0, giving 40.
        this.paddingPx = (int) ((float) paddingDp * density + 0.5F);
    }

    // ---- The names TextDraw and the chapter jump use ----

    private boolean autoPlay;
    private int autoPlaybook;

    /**
     * Shares the code field with getCode() and setCode().
     */
    public final int getAction() {
        return getCode();
    }

    public final void setAction(int action) {
        setCode(action);
    }

    /**
     * Backed by index, so getIndex() sees the same value.
     */
    public final int getSlideOffset() {
        return getIndex();
    }

    public final void setSlideOffset(int offset) {
        setIndex(offset);
    }

    /**
     * Returns the padding computed from paddingDp.
     */
    public final int getThreshold() {
        return getPaddingPx();
    }

    public final boolean isAutoPlay() {
        return autoPlay;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final int getAutoPlaybook() {
        return autoPlaybook;
    }

    public final void setAutoPlaybook(int autoPlaybook) {
        this.autoPlaybook = autoPlaybook;
    }

    public final int getPaddingPx() {
        return this.paddingPx;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int c) {
        this.code = c;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setVisible(boolean c) {
        this.visible = c;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setLocked(boolean l) {
        this.locked = l;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final void setCount(int c) {
        this.count = c;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setMessage(Message m) {
        this.message = m;
    }

    public final Message getMessage() {
        return this.message;
    }
}
