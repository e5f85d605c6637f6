/*
 * Mutable value object that a chapter-loader thread fills in and sends to the activity's main
 * handler as a message object. It holds a direction, either the chapter download result or a bare
 * title, and the cache flag, page offset and auto-play flag taken from the thread, so that the
 * receiver can read them back through the getters.
 */
package com.melmemex.shucheng.bookread.text;

import com.baidu.shucheng91.chapterdownload.DownloadResult;

/**
 * 章节加载请求对象
 */
public final class ChapterRequest {

    /**
     * 加载方向：前进（下一章）
     */
    private static final int DIRECTION_ADVANCE = 1;

    /**
     * 加载方向：后退（前一章）
     */
    private static final int DIRECTION_RETREAT = -1;

    /**
     * 是否自动播放
     */
    private boolean autoPlay = false;

    /**
     * 加载方向
     */
    private int direction = 0;

    /**
     * Title text used instead of a full result: the loader threads store the result's content here
     * when its total is not positive.
     */
    private String chapterTitle = null;

    /**
     * The loader threads store "-1" here for a retreat request and "1" for an advance request.
     */
    private String chapterContent = null;
    /**
     * 加载的章节信息
     */
    private DownloadResult chapter = null;

    /**
     * Copied from the requesting thread's fromCache argument; false unless set.
     */
    private boolean fromCache = false;

    /**
     * Page offset inside the chapter, copied from the requesting thread; 0 by default.
     */
    private int offset = 0;

    /**
     * 是否往前
     */
    public final boolean isForward() {
        // Same test as isAdvance, so the two names can be used interchangeably.
        return isAdvance();
    }

    public final boolean isBackward() {
        // Alias of isRetreat.
        return isRetreat();
    }

    public final boolean isAdvance() {
        // direction starts at 0, so a fresh request is neither advance nor retreat until
        // setAdvance or setRetreat is called.
        return direction == DIRECTION_ADVANCE;
    }

    /**
     * 是否往后
     */
    public final boolean isRetreat() {
        // Returns true only after setRetreat; setAdvance replaces it, because both setters write
        // the same field.
        return direction == DIRECTION_RETREAT;
    }

    /**
     * 是否自动播放
     */
    public final boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * 设置是否自动播放
     */
    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 设置加载方向为前进
     */
    public final void setAdvance() {
        direction = DIRECTION_ADVANCE;
    }

    /**
     * 设置加载方向为后退
     */
    public final void setRetreat() {
        direction = DIRECTION_RETREAT;
    }

    public final String getChapterTitle() {
        return chapterTitle;
    }

    public final void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public final boolean isFromCache() {
        return fromCache;
    }

    public final void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * 获得章节下载结果
     */
    public final DownloadResult getChapter() {
        return chapter;
    }

    /**
     * 设置章节下载结果
     */
    public final void setChapter(DownloadResult chapter) {
        this.chapter = chapter;
    }

    public final void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

}
