/*
 * Worker thread that mirrors NextChapterThread in the other direction. It loads a chapter,
 * brackets the load with the same delayed message 4 and follow-up message 5 on uiHandler, and
 * reports the result to mainHandler, decrementing chapterIndex where NextChapterThread increments
 * it. Unlike that class, it first checks chapterIndex against the zone's chapter count and records
 * the chapter URL on status 6. It also passes fromCache, offset and autoPlay from its constructor
 * into every ChapterRequest it builds, and each request is marked advance.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Message;

import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.chapterdownload.DownloadResult;

/**
 *
 * text.TextViewerActivity中正向章节线程
 */
final class PreviousChapterThread extends Thread {

    final TextViewerActivity activity;

    private final boolean useCache;

    private final boolean skipCheck;

    /**
     * Copied into each ChapterRequest built for status 13 or 6.
     */
    private final boolean fromCache;

    /**
     * 分页索引
     */
    private final int offset;

    /**
     * 阅读器的自动播放
     */
    private final boolean autoPlay;

    PreviousChapterThread(TextViewerActivity activity, boolean useCache, boolean fromCache, int offset, boolean autoPlay) {
        super();
        this.activity = activity;
        this.useCache = true;
        this.skipCheck = false;
        // These three values are stored only to be handed on to ChapterRequests.
        this.fromCache = fromCache;
        this.offset = offset;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void run() {

        final TextDraw textDraw = activity.textDraw;
        // Same guard as in NextChapterThread: no delayed message is queued while textDraw is null
        // or animating.
        if (textDraw != null && textDraw.getMode() != TextDraw.MODE_ANIMATING) {
            // 延迟0.5秒发送消息4，加载完成后撤回
            activity.uiHandler.sendMessageDelayed(Message.obtain(activity.uiHandler,
                    4, Integer.valueOf(1)), 500);
        }

        DownloadResult chapter = activity
                .loadNovelChapter(0, true, useCache, activity.isPageReady(), skipCheck);

        if (activity.uiHandler != null) {
            // 加载完成，撤回消息4并发送消息5
            activity.uiHandler.removeMessages(4);
            activity.uiHandler.sendMessageDelayed(Message.obtain(activity.uiHandler,
                    5, Integer.valueOf(1)), 100);
        }

        // Checked after the load but before the status. For example, index 10 with 10 chapters
        // (last valid index 9) is stepped back to 9, textDraw's mode is reset, message 5 goes to
        // mainHandler and the result is dropped.
        if (activity.novelZone != null && activity.chapterIndex > activity.novelZone.getChapterCount() - 1) {
            // 章节索引超出章节总数
            --activity.chapterIndex;
            activity.textDraw.resetMode();
            activity.mainHandler.sendEmptyMessage(5);
            return;
        }

        // A null result moves the index back and sends message 3.
        if (chapter == null) {

            --activity.chapterIndex;
            activity.mainHandler.sendEmptyMessage(3);

        } else {

            switch (chapter.getStatus()) {

                // Status 1 only moves the index back.
                case 1:
                    --activity.chapterIndex;
                    break;

                // These statuses move the index back and then send message 2 carrying the raw
                // result.
                case 2:
                case 3:
                case 4:
                case 15:
                    --activity.chapterIndex;
                    Message msg = activity.mainHandler.obtainMessage(2, chapter);
                    activity.mainHandler.sendMessage(msg);
                    break;

                // Status 13 sends message 4 with an advance request whose content is "1" and no
                // chapter result.
                case 13:
                    --activity.chapterIndex;
                    ChapterRequest request2 = new ChapterRequest();

                    request2.setAdvance();
                    request2.setFromCache(fromCache);
                    request2.setOffset(offset);
                    request2.setAutoPlay(autoPlay);
                    request2.setChapterContent("1");
                    Message msg2 = activity.mainHandler.obtainMessage(4, request2);
                    activity.mainHandler.sendMessage(msg2);
                    break;

                // Status 14 moves the index back and sends the empty message 6.
                case 14:
                    --activity.chapterIndex;
                    activity.mainHandler.sendEmptyMessage(6);
                    break;

                // Status 6 keeps chapterIndex and stores the chapter URL in primevalUrl before
                // either request is built.
                case 6:
                    activity.primevalUrl = chapter.getUrl();
                    // A positive total sends message 8 with the full result; otherwise message 1
                    // carries the content as the title.
                    if (chapter.getTotal() > 0) {
                        ChapterRequest request = new ChapterRequest();

                        request.setAdvance();
                        request.setChapter(chapter);
                        request.setFromCache(fromCache);
                        request.setOffset(offset);
                        request.setAutoPlay(autoPlay);
                        Message msg1 = activity.mainHandler.obtainMessage(8, request);
                        activity.mainHandler.sendMessage(msg1);
                    } else {
                        ChapterRequest request = new ChapterRequest();
                        request.setAdvance();
                        request.setChapterTitle(chapter.getContent());
                        request.setFromCache(fromCache);
                        request.setOffset(offset);
                        request.setAutoPlay(autoPlay);
                        Message msg1 = activity.mainHandler.obtainMessage(1, request);
                        activity.mainHandler.sendMessage(msg1);
                    }
                    break;

                // Any unlisted status moves the index back and sends message 3.
                default:
                    --activity.chapterIndex;
                    activity.mainHandler.sendEmptyMessage(3);
                    break;

            }

        }

    }

}
