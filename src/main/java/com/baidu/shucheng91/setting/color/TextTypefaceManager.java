/*
 * Maps a small integer setting to one of four system typefaces held in a fixed array.
 */
package com.baidu.shucheng91.setting.color;

import android.graphics.Typeface;

/** The built-in reading typefaces by index: 0 default, 1 sans serif, 2 serif, 3 monospace. */
public final class TextTypefaceManager {

    private static final Typeface[] TYPEFACES = {
            Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE
    };

    private TextTypefaceManager() {
    }

    public static Typeface getTypeface(int index) {
        // Out-of-range indices such as -1 or 4 fall back to DEFAULT instead of throwing.
        return index >= 0 && index < TYPEFACES.length ? TYPEFACES[index] : Typeface.DEFAULT;
    }
}
