/*
 * Worker thread that loads a chapter through activity.loadNovelChapter and reports the outcome to
 * the activity's main handler as numbered messages. Around the load it schedules message 4 on
 * uiHandler for 500 ms later, then removes it and posts message 5 after 100 ms, so message 4 is
 * delivered only when loading takes longer than half a second. The download status chooses the
 * reply. Most statuses increment chapterIndex, while status 6 wraps the result in a ChapterRequest
 * marked retreat.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Message;

import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.chapterdownload.DownloadResult;

/**
 * text.TextViewerActivity中反向章节线程
 */
final class NextChapterThread extends Thread {

    final TextViewerActivity activity;

    private final boolean useCache;

    private final boolean skipCheck;

    /**
     * 阅读器的自动播放
     */
    private final boolean autoPlay;

    /**
     * Only constructor: it fixes useCache to true, skipCheck to false and autoPlay to true for
     * every instance.
     */
    NextChapterThread(TextViewerActivity activity) {
        super();
        this.activity = activity;
        this.useCache = true;
        this.skipCheck = false;
        this.autoPlay = true;
    }

    @Override
    public final void run() {

        final TextDraw textDraw = activity.textDraw;
        // Skipped while textDraw is null or animating, so no delayed message 4 is queued then.
        if (textDraw != null && textDraw.getMode() != TextDraw.MODE_ANIMATING) {
            // 延迟0.5秒发送消息4，加载完成后撤回
            activity.uiHandler.sendMessageDelayed(Message.obtain(activity.uiHandler,
                    4, Integer.valueOf(1)), 500);
        }

        // Blocks this worker thread; it passes 0 and true, the cache flag, the activity's
        // page-ready state and skipCheck.
        DownloadResult chapter = activity
                .loadNovelChapter(0, true, useCache, activity.isPageReady(), skipCheck);

        if (activity.uiHandler != null) {
            // 加载完成，撤回消息4并发送消息5
            activity.uiHandler.removeMessages(4);
            activity.uiHandler.sendMessageDelayed(Message.obtain(activity.uiHandler,
                    5, Integer.valueOf(1)), 100);
        }

        // A null result is handled like an unknown status: chapterIndex goes up by one and message
        // 3 is sent to mainHandler.
        if (chapter == null) {

            ++activity.chapterIndex;
            activity.mainHandler.sendEmptyMessage(3);

        } else {

            // Example: status 2 moves chapterIndex from 7 to 8 and sends message 2 carrying the
            // raw DownloadResult.
            switch (chapter.getStatus()) {

                // Status 1 only moves the index and sends no message.
                case 1:
                    ++activity.chapterIndex;
                    break;

                case 2:
                case 3:
                case 4:
                case 15:
                    ++activity.chapterIndex;
                    Message msg = activity.mainHandler.obtainMessage(2, chapter);
                    activity.mainHandler.sendMessage(msg);
                    break;

                // Status 13 sends message 4 with a retreat request whose content is "-1"; no
                // chapter result is attached.
                case 13:
                    ++activity.chapterIndex;
                    ChapterRequest request2 = new ChapterRequest();

                    request2.setRetreat();
                    request2.setChapterContent("-1");
                    Message msg2 = activity.mainHandler.obtainMessage(4, request2);
                    activity.mainHandler.sendMessage(msg2);
                    break;

                // Status 14 sends the empty message 6.
                case 14:
                    ++activity.chapterIndex;
                    activity.mainHandler.sendEmptyMessage(6);
                    break;

                // Status 6 is the only path that leaves chapterIndex unchanged.
                case 6:
                    // A positive total sends message 8 with the full result; otherwise message 1
                    // carries only the result's content as the title.
                    if (chapter.getTotal() > 0) {
                        ChapterRequest request = new ChapterRequest();

                        request.setRetreat();
                        request.setChapter(chapter);
                        request.setAutoPlay(autoPlay);
                        Message msg1 = activity.mainHandler.obtainMessage(8, request);
                        activity.mainHandler.sendMessage(msg1);
                    } else {
                        ChapterRequest request = new ChapterRequest();

                        request.setRetreat();
                        request.setChapterTitle(chapter.getContent());
                        request.setAutoPlay(autoPlay);
                        Message msg1 = activity.mainHandler.obtainMessage(1, request);
                        activity.mainHandler.sendMessage(msg1);
                    }
                    break;

                // Any unlisted status increments the index and sends message 3, the same as a null
                // result.
                default:
                    ++activity.chapterIndex;
                    activity.mainHandler.sendEmptyMessage(3);
                    break;
            }

        }

    }

}
