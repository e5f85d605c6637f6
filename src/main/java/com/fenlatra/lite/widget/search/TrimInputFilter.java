/*
 * Trims whitespace from each chunk of inserted text. For example, pasting " ab " inserts ab, and a
 * single typed space inserts nothing. Empty or null input is returned unchanged.
 */
package com.fenlatra.lite.widget.search;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public final class TrimInputFilter implements InputFilter {
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!TextUtils.isEmpty(source)) {
            return source.toString().trim();
        }
        return source;
    }
}
