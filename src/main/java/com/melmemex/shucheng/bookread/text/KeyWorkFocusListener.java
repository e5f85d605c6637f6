/*
 * Focus listener that calls setKeyWorkRequest(true) on the activity's textDraw whenever its view
 * gains focus; losing focus does nothing.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

/**
 *
 * text.TextViewerActivity的焦点变化监听器，获取焦点时通知TextDraw
 */
final class KeyWorkFocusListener implements View.OnFocusChangeListener {

    final TextViewerActivity activity;

    KeyWorkFocusListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // The null check skips the call while textDraw is null.
        if (hasFocus && activity.textDraw != null)
            activity.textDraw.setKeyWorkRequest(true);
    }

}
