/*
 * Static view helpers: one hides the soft keyboard for a given view's window, the other colors the
 * start of a text with a color resource.
 */
package com.fenlatra.lite.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewUtilsKt {

    public static void hideKeyboard(Context context, View editView) {
        if (context == null || editView == null) {
            return;
        }

        InputMethodManager imm
                = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(editView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static SpannableString applyForegroundColor(Context context, CharSequence text, int length, int replaceResId) {
        // Returns null when coloring is impossible or would cover the whole text. For "12.50" (5
        // chars), length 2 colors "12", while length 5 or more gives null.
        if (context == null || TextUtils.isEmpty(text) || replaceResId == 0 || length >= text.length()) {
            return null;
        }

        int replaceColor = context.getResources().getColor(replaceResId);
        SpannableString priceString = new SpannableString(text);
        priceString.setSpan(new ForegroundColorSpan(replaceColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceString;
    }
}
