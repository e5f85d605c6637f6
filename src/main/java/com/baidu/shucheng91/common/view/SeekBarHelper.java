/*
 * Static helpers. setup applies the padding style and then enables the bar. setSeekEnabled changes
 * the enabled state and the opacity together, so both always match.
 */
package com.baidu.shucheng91.common.view;

import android.widget.SeekBar;

/**
 * Common set-up of the readers' page seek bars: a little more touch room around the thumb, and
 * seeking switched on and off without hiding the bar (a disabled bar shows faded).
 */
public final class SeekBarHelper {

    private SeekBarHelper() {
    }

    /** Prepares a page seek bar (style, enabled). */
    public static void setup(SeekBar seekBar) {
        applyStyle(seekBar);
        setSeekEnabled(seekBar, true);
    }

    /** Gives the bar enough side padding that the thumb can reach both ends. */
    public static void applyStyle(SeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        // 12dp in pixels, truncated by the cast: at density 3.0 this gives 36px, and the thumb
        // offset becomes 18px.
        int pad = (int) (12 * seekBar.getResources().getDisplayMetrics().density);
        // Top and bottom padding stay as they were.
        seekBar.setPadding(pad, seekBar.getPaddingTop(), pad, seekBar.getPaddingBottom());
        seekBar.setThumbOffset(pad / 2);
    }

    public static void setSeekEnabled(SeekBar seekBar, boolean enabled) {
        if (seekBar == null) {
            return;
        }
        seekBar.setEnabled(enabled);
        // An alpha of 0.4 marks a disabled bar while it stays visible.
        seekBar.setAlpha(enabled ? 1f : 0.4f);
    }
}
