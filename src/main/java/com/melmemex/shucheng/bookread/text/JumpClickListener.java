/*
 * Handles clicks on the jump bar. It hides the jump bar and jump head, then opens the next chapter
 * when the clicked view's id is jumpi_end; any other view shows the end recommendation instead.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.melmemex.zhuishu.R;

/**
 * 跳转点击事件 .
 * <p>
 * 当产生跳转时委托
 * </p> 
 * 
 */
final class JumpClickListener implements View.OnClickListener {
    // 文本视图
    final TextViewerActivity activity;

    /**
     * 构建一个跳转监听器.
     * <p>
     * 该监听器是为跳转发生时进行处理的
     * </p> 
     * 
     * @param activity 当前文本视图
     */
    JumpClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideJumpBar();
        activity.hideJumpHead();
        if (v.getId() == R.id.jumpi_end) {
            activity.openNextChapter(false, false, 0);
        } else {
            activity.showEndRecommend();
        }
    }
}
