/*
 * Toggles a bookmark for the page shown in TextViewerActivity when the bookmark button is clicked.
 * If the activity reports a saved bookmark, it calls saveBookmark and, when that returns true,
 * clears the mark strip's selection. Otherwise it collects the page text, location, percent and
 * chapter index from textDraw and adds a bookmark. On success it shows the page mark icon and
 * selects the strip.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.baidu.shucheng91.setting.ReadSetting;

/**
 * 书签按钮事件
 */
final class BookmarkClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    BookmarkClickListener(TextViewerActivity textViewerActivity) {
        activity = textViewerActivity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.hasSavedBookmark()) {
            if (activity.saveBookmark() && activity.markStrip != null) {
                activity.markStrip.setMarkSelected(false);
            }
        } else {
            String contentText;
            // Page mode 1 reads the horizontal text; mode 0 and any other value read the vertical
            // text.
            switch (activity.settings.getPageMode()) {
                case 0:
                    contentText = activity.textDraw.getVerticalText();
                    break;
                case 1:
                    contentText = activity.textDraw.getHorizontalText();
                    break;
                default:
                    contentText = activity.textDraw.getVerticalText();
                    break;
            }
            activity.actualOffset = (int) activity.textDraw.getActualOffset();
            // Flattens the page text to one line for storage, e.g. "  Line one\nLine two " becomes
            // "Line one Line two".
            String content = contentText.trim().replace('\n', ' ');
            // Location and chapter index split the modes differently from the text above: 0 uses
            // the vertical getters, and any other value uses the horizontal ones.
            long offset = (activity.settings.getPageMode() == 0) ? activity.textDraw.getVerticalLocation() : activity.textDraw.getHorizontalLocation();
            float percent = activity.textDraw.getPercent();
            int chapterIndex = (activity.settings.getPageMode() == 0) ? activity.textDraw.getVerticalIndex() : activity.textDraw.getHorizontalIndex();
            if (activity.addBookmark(content, offset, percent, chapterIndex)) {
                // The icon is set only when the reader setting does not hide mark icons, and
                // invalidate forces the redraw.
                if (activity.textDraw != null && !ReadSetting.getInstance().isMarkIconHidden()) {
                    activity.textDraw.setCurrentPageMarkIconState(true);
                    activity.textDraw.invalidate();
                }
                if (activity.markStrip != null) {
                    activity.markStrip.setMarkSelected(true);
                }
            }
        }
    }
}
