/*
 * Main-thread handler that spreads the current page progress to the seek bar, ReadInfoPainter, the
 * banner and the activity, and refreshes the bookmark mark. Progress comes from
 * textDraw.getPageProgress. A value at or above 1 is held at 0.999 whenever more content follows,
 * judged by the reading mode. Nothing happens while textDraw is null.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.bookread.text.textpanel.ReadInfoPainter;

/**
 * 进度消息处理者.
 * <p>
 * 在主线程中, 逐渐处理的消息
 * </p>
 * 
 */
final class ProgressMessageHandler extends Handler {
    
    // 文本视图
    final TextViewerActivity activity;
    
    /**
     * 进度消息处理者.
     * 
     * @param activity 当前进度消息处理者
     */
    ProgressMessageHandler(TextViewerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (activity.textDraw != null) {
            float percent = activity.textDraw.getPageProgress();

            if (percent >= 1) {
                // Online mode compares chapterIndex with total chapters − 1; for example, index 8
                // of 10 chapters has a next chapter. ndz, epub and chm check nextFile, RARBrowser
                // checks the file list position, and ndb1Online reads an "isLast" extra that
                // defaults to true. Anything else has none.
                boolean hasNext;
                if (activity.isOnlineReadMode()) {
                    hasNext = activity.novelZone != null
                            && activity.chapterIndex < activity.novelZone.getTotalChapters() - 1;
                } else if (activity.isFileType(".ndz")) {
                    hasNext = activity.nextFile != null;
                } else if (activity.isFileType(".epub")) {
                    hasNext = activity.nextFile != null;
                } else if (activity.isFileType(".chm")) {
                    hasNext = activity.nextFile != null;
                } else if (activity.fromSource != null
                        && activity.fromSource.equals("RARBrowser")) {
                    hasNext = activity.filePathList != null
                            && activity.filePosition < activity.filePathList.size() - 1;
                } else if (activity.ndb1Online) {
                    hasNext = activity.getIntent().getBooleanExtra("isLast", true) ? false
                            : true;
                } else {
                    hasNext = false;
                }
                // 还有后续内容时不显示为读完
                if (hasNext) {
                    // 0.999 becomes (int)(99.9) = 99 on the seek bar, so 100 appears only at the
                    // real end.
                    percent = 0.999f;
                }
            }

            if (activity.progressSeekBar != null) {
                activity.progressSeekBar.setProgress((int)(percent * 100));
            }

            ReadInfoPainter.getInstance().setProgress(percent);

            if (activity.bannerView != null) {
                activity.bannerView.setPercent(percent);
            }

            if (activity.markStrip != null) {
                activity.markStrip.setMarkSelected(activity.hasSavedBookmark());
            }
            
            activity.updateProgress(percent);
            
        }
    }
}
