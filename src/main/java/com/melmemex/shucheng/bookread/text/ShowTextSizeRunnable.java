/*
 * Refreshes the text size label from the font size level and makes bottomBar2 visible;
 * HideTextSizeRunnable hides it again.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.melmemex.zhuishu.R;

final class ShowTextSizeRunnable implements Runnable {
    final TextViewerActivity.PanelChangeListener owner;
    ShowTextSizeRunnable(TextViewerActivity.PanelChangeListener listener) {
        owner = listener;
    }

    /**
     * A font size level of 4, for example, appears in the label as 16.
     */
    @Override
    public final void run() {
        // size level 0 is shown as 12
        owner.activity.sizeText.setText(owner.activity.getString(R.string.text_size, new StringBuilder().append(owner.activity.settings.getFontSizeLevel() + 12).toString()));
        owner.activity.bottomBar2.setVisibility(View.VISIBLE);
    }
}
