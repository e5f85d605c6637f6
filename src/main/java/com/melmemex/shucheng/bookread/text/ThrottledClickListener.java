/*
 * On click, sends message 6 and then message 2 to the activity's handler, but only when
 * CommonUtils.matchesRange accepts the clicked view's hash code with 200.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.baidu.shucheng91.util.CommonUtils;

final class ThrottledClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ThrottledClickListener(TextViewerActivity textViewerActivity) {
        this.activity = textViewerActivity;
    }

    @Override
    public final void onClick(View view) {
        if (CommonUtils.matchesRange(view.hashCode(), 200)) {
            this.activity.uiHandler2.sendEmptyMessage(6);
            this.activity.uiHandler2.sendEmptyMessage(2);
        }
    }
}
