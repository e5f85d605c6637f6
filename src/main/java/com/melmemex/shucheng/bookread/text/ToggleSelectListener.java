/*
 * Click listener that flips the clicked view's selected state on each click, so two clicks restore
 * the original state.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

/**
 *
 * text.TextViewerActivity中切换控件选中状态的点击监听器
 */
final class ToggleSelectListener implements View.OnClickListener {

    final TextViewerActivity activity;

    ToggleSelectListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        v.setSelected(!v.isSelected());
    }

}
