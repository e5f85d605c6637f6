/*
 * Lays out the pages of a text reader and decorates them. buildPage fills a page forward from a
 * chapter reader, paragraph by paragraph, until the height limit is reached. buildPreviousPage
 * reads paragraphs backwards from a reference page and then lays them out top to bottom. init must
 * run first, and both builders return null until it has. The two builders share the charOffset
 * field, which carries the edge flag of the last paragraph handled into the next TextPage.create
 * call. Every built page then passes through highlightKeyword, which draws note marks, keyword
 * matches and underlines, in that order.
 */
package com.baidu.shucheng91.bookread.text.textpanel.page;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.text.textpanel.ReadInfoPainter;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TextTypesetter;
import com.baidu.shucheng91.bookread.text.textpanel.cache.ChapterData;
import com.baidu.shucheng91.bookread.text.textpanel.cache.PageProvider;
import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.reader.ChapterReader;
import com.nd.android.pandareaderlib.reader.TextChapterReader;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.TextCheckUtils;
import com.melmemex.zhuishu.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class PageRenderer {

    /**
     * Fetched in init and read throughout for page mode, text size level, spacing, highlight
     * colour and the line-keeping options; it is null before init.
     */
    private AppSettings settings;

    /**
     * Holds at most one reusable page: obtainPage takes it and clears the slot. buildPreviousPage
     * puts its own page back here before handing off to buildPage, so that page is reused.
     */
    private PageCache pagePool;
    private PageProvider pageSource;
    private TextTypesetter layoutConfig = null;

    private Paint paint;
    private int pageWidth;
    private int pageHeight;

    private int textSize;
    /**
     * Negative until layoutTitle computes it. getTitleHeight uses the cached value only while it
     * is positive, and estimates the height otherwise.
     */
    private float titleHeight = -1;
    /**
     * A null or empty keyword turns off search highlighting in highlightKeyword.
     */
    private String keyword;
    private boolean initialized = false;

    /**
     * Edge flag of the last paragraph read or laid out. It is reset to 0 at the start of each
     * build and passed to every TextPage.create call.
     */
    private int charOffset;

    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final void init(PageCache pagePool, TextTypesetter layoutConfig,
                           Paint paint, int pageHeight, PageProvider textProvider, int pageWidth) {
        settings = AppSettings.getInstance();
        // Converts the size level to pixels, rounding to the nearest pixel by adding 0.5 before
        // truncating. For example, level 4 at scaledDensity 2.0 gives 0.5 + 16 * 2 = 32.5, which
        // becomes 32.
        textSize = Float.valueOf(0.5f + (12 + settings.getTextSizeLevel()) * ApplicationInit.appContext.getResources()
                .getDisplayMetrics().scaledDensity).intValue();
        this.pagePool = pagePool;
        this.layoutConfig = layoutConfig;
        this.paint = paint;
        this.pageHeight = pageHeight;
        this.pageSource = textProvider;
        this.pageWidth = pageWidth;
        // Set after every field is stored, so isInitialized only lets the builders through once
        // the renderer is fully set up.
        this.initialized = true;
    }

    private final boolean isInitialized() {
        if (!this.initialized) {
            ErrorLogger.error("init has not completed");
            return false;
        }
        return true;
    }

    /**
     * Returns the page that starts at startOffset in chapterId, or the page that continues
     * prevPage. It returns null if the renderer is not initialized, if the chapter cannot be
     * opened, or if layout throws.
     */
    public final synchronized TextPage buildPage(int chapterId, TextPage prevPage, int startOffset) {
        if (!isInitialized()) {
            return null;
        }
        this.charOffset = 0;
        // 上一页已到章节末尾，从下一章开头开始排版
        if (prevPage != null && prevPage.isBitmapReady()) {
            // Moves to the next chapter and rewinds its reader. Clearing prevPage and startOffset
            // lets the title check below treat this page as a chapter start.
            chapterId++;
            ChapterReader nextReader = openChapter(chapterId);
            if (nextReader != null) {
                try {
                    nextReader.seek(0L, true);
                } catch (IOException e) {
                    ErrorLogger.error(e);
                }
            }
            startOffset = 0;
            prevPage = null;
        }
        // openChapter also loads the chapter content. It returns null when the provider has no
        // such chapter or the read fails.
        ChapterReader chapterReader = openChapter(chapterId);
        if (chapterReader == null) {
            return null;
        }
        try {
            // A reader that is exhausted or one byte short is rewound to 0. For example, with
            // length 1000 and pointer 999, 999 + 1 >= 1000, so the reader seeks to 0.
            if (chapterReader != null
                    && (chapterReader.getFilePointer() + 1L) >= chapterReader.getLength()) {
                chapterReader.seek(0L, true);
            }
        } catch (IOException e) {
            ErrorLogger.warn(e);
        }
        // Gives the unfinished remainder of prevPage's last paragraph, a paragraph positioned at
        // startOffset, or null.
        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = createContinuationLine(chapterReader,
                prevPage, startOffset);
        TextPage targetPage = obtainPage();
        targetPage.setPageIndex(chapterId);
        // The first baseline sits one text size below the top. It is replaced by the title's
        // bottom when a title is laid out.
        float currentHeight = textSize;
        boolean firstLayout;
        try {
            targetPage.setTimestamp(chapterReader.getLength());
            // A title is laid out only at a chapter start: no previous page, a line offset and
            // start offset of 3 or less, and a chapter path present. firstLayout set to true means
            // the continuation paragraph is used on the first pass of the loop instead of a
            // freshly read one.
            if (prevPage == null && chapterReader.getLineOffset() <= 3L && startOffset <= 3
                    && isChapterLoaded()) {
                currentHeight = layoutTitle(targetPage, chapterId);
                firstLayout = false;
            } else {
                firstLayout = true;
            }
        } catch (IOException e) {
            recyclePage(targetPage);
            return null;
        }
        try {
            while (true) {
                // A new paragraph is read from the reader on every pass, except the first pass of
                // a title-less page that already has a continuation paragraph.
                if (!firstLayout || paragraph == null) {
                    paragraph = com.baidu.shucheng91.bookread.text.readfile.TextPage.create(chapterReader,
                            layoutConfig, settings, chapterReader.getEncoding(),
                            getChapterTitle(), charOffset);
                }
                if (paragraph != null && paragraph.getLineCount() != 0) {
                    charOffset = paragraph.getEndEdgeFlag();
                }
                // A null paragraph means the reader has no more text. The partly filled page is
                // flagged with the same draw-mode flag that is set when the last paragraph reaches
                // the chapter length, and it is returned.
                if (paragraph == null) {
                    targetPage.setDrawMode(true);
                    highlightKeyword(targetPage, ((TextChapterReader) chapterReader).getCharsetCode());
                    return targetPage;
                }

                if (firstLayout) {
                    targetPage.setFirstLayout(firstLayout);
                }

                currentHeight = targetPage.layoutParagraph(paragraph, currentHeight, this.paint, firstLayout);
                targetPage.addParagraph(paragraph);
                // The page is full once the running height reaches the page height. In scroll mode
                // (page mode 0) the limit is two pixels less.
                if (currentHeight >= (isScrollMode() ? this.pageHeight - 2
                        : this.pageHeight)) {
                    // A cursor of -1 means the whole paragraph fit. Combined with an end offset
                    // within one byte of the chapter length, this marks the page as the chapter's
                    // last.
                    if (paragraph.getLineCursor() == -1
                            && paragraph.getEndOffset() + 1L >= chapterReader
                            .getLength()) {
                        targetPage.setDrawMode(true);
                    }
                    break;
                }
                firstLayout = false;
            }
        } catch (Exception e) {
            recyclePage(targetPage);
            ErrorLogger.error(e);
            return null;
        }
        if (targetPage != null) {
            if (targetPage.getParagraphs() == null || targetPage.getParagraphs().size() == 0) {
                recyclePage(targetPage);
            }
        }
        // The charset code of the text reader is needed to turn the byte offsets of marks into
        // character indices.
        highlightKeyword(targetPage, ((TextChapterReader) chapterReader)
                .getCharsetCode());
        return targetPage;
    }

    /**
     * Builds the page that ends just above reference, using lineSpacing in pixels between lines.
     * It targets the previous chapter when reference starts its own chapter. It returns null when
     * there is no reference, no earlier chapter, or no text to lay out.
     */
    public final synchronized TextPage buildPreviousPage(int lineSpacing, TextPage reference) {
        float maxHeight;
        float spannedDistance;
        TextPage targetPage = null;
        if (reference == null || !isInitialized()) {
            return null;
        }
        maxHeight = this.pageHeight;
        int targetChapterIndex = isPageStart(reference) ? reference.getPageIndex() - 1 : reference.getPageIndex();
        if (targetChapterIndex < 0) {
            return null;
        }
        targetPage = obtainPage();
        targetPage.setPageIndex(targetChapterIndex);
        LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage> subPageList = new LinkedList<>();
        // The list is filled back to front with paragraphs. The return value is the height they
        // span, counted from the top, including header offsets.
        spannedDistance = fillPreviousLines(subPageList, lineSpacing, reference);
        targetPage.setTimestamp(this.pageSource.getPage(targetChapterIndex).getLength());
        if (subPageList.size() == 0) {
            return null;
        }

        float currentHeight = this.textSize;
        float titleOffset;
        // The backward read reached offset 0 and still fits on one page. Outside scroll mode, or
        // with no chapter path, the chapter is laid out forward from the start instead, so the
        // title and page breaks match forward paging. The result is flagged busy.
        if (subPageList.getFirst().getStartOffset() == 0L
                && spannedDistance < maxHeight) {
            if (!isScrollMode() || !isChapterLoaded()) {
                // 已到章节开头，直接从章节起始处重新排版
                this.pagePool.setCurrentPage(targetPage);
                try {
                    openChapter(targetChapterIndex).seek(0L, true);
                } catch (IOException e) {
                    ErrorLogger.error(e);
                    return null;
                }
                TextPage firstPage = buildPage(targetChapterIndex, null, 0);
                if (firstPage != null) {
                    firstPage.setBusy(true);
                }
                return firstPage;
            }
            // In scroll mode the title plus the read-info header must fit in the space left. If it
            // does not, the page is cut down to the text alone. For example, with spannedDistance
            // 900, textSize 32 and lineSpacing 10, the screen height is 900 + 1 - 42 = 859 and
            // maxHeight becomes 899.
            titleOffset = getTitleHeight(this.pageSource.getPageIndex()) + ReadInfoPainter.getInstance().getHeaderHeight();
            if (titleOffset > maxHeight - spannedDistance) {
                targetPage.setScreenHeight((int) spannedDistance + 1 - (this.textSize + lineSpacing));
                maxHeight = spannedDistance - 1.0f;
                titleOffset = 0.0f;
            } else {
                currentHeight = layoutTitle(targetPage, this.pageSource.getPageIndex());
            }
        } else {
            titleOffset = 0.0f;
        }

        float extraHeight;
        // Handles text taller than the page. A measured first paragraph is dropped when others
        // follow; outside scroll mode the start height is then pushed down by its line count times
        // the line height. A measured paragraph that stands alone clamps the screen height
        // instead. An unmeasured paragraph has its top lines skipped.
        if (spannedDistance >= maxHeight && !subPageList.isEmpty()) {
            com.baidu.shucheng91.bookread.text.readfile.TextPage firstSegment = subPageList.getFirst();
            if (firstSegment != null) {
                if (firstSegment.isMeasured()) {
                    if (subPageList.size() > 1) {
                        int lineCount = subPageList.getFirst().getLineCount();
                        subPageList.removeFirst();
                        subPageList.getFirst().setCurrentLine(0);
                        if (!isScrollMode() && lineCount > 0) {
                            extraHeight = (this.textSize + lineSpacing) * lineCount;
                        } else {
                            extraHeight = 0.0f;
                        }
                    } else {
                        targetPage.setScreenHeight((int) maxHeight);
                        extraHeight = 0.0f;
                    }
                } else {
                    // 跳过超出页面顶部的行
                    int skippedLines = (int) ((spannedDistance - maxHeight) / (this.textSize + lineSpacing));
                    if ((spannedDistance - maxHeight) % (this.textSize + lineSpacing) != 0.0f) {
                        skippedLines++;
                    }
                    subPageList.getFirst().setCurrentLine(skippedLines);
                    extraHeight = 0.0f;
                }
            } else {
                extraHeight = 0.0f;
            }
        } else {
            extraHeight = 0.0f;
        }
        currentHeight = extraHeight + currentHeight;

        // When at least one more line would still fit, the page height shrinks to the content plus
        // the title offset, for example 700 + 1 + 0 = 701.
        if (this.textSize + lineSpacing + spannedDistance < maxHeight && !subPageList.isEmpty()) {
            targetPage.setScreenHeight((int) spannedDistance + 1 + (int) titleOffset);
        }

        int iterationCount = 0;
        // Every paragraph is laid out with the first-layout argument set, but the page flag is
        // true only while the first one is placed.
        for (com.baidu.shucheng91.bookread.text.readfile.TextPage node : subPageList) {
            targetPage.setFirstLayout(iterationCount == 0);
            currentHeight = targetPage.layoutParagraph(node, currentHeight, this.paint, true);
            targetPage.addParagraph(node);
            iterationCount++;
        }
        highlightKeyword(targetPage,
                ((TextChapterReader) this.pageSource.getPage(targetChapterIndex)
                        .getLoader()).getCharsetCode());
        return targetPage;
    }

    /**
     * Draws note marks first, then keyword matches, then underlines. The search string is the
     * renderer text, with the hidden part of the page's first paragraph prepended and the
     * unfinished line of the last paragraph appended. prefixLength maps match indices back to
     * renderer indices.
     */
    public final void highlightKeyword(TextPage targetPage, int charsetCode) {
        int prefixLength;
        drawMarks(targetPage, charsetCode);
        if (!TextUtils.isEmpty(this.keyword)) {
            PageProgressPainter renderer = targetPage
                    .getRenderer();
            renderer.setTextColor(((~(this.settings.getHighlightColor() << 2)) >> 2) | -16777216);
            StringBuffer textBuffer = renderer.getText();
            int textLength = textBuffer.length();
            float[] positions = renderer.getCharPositions();
            if (targetPage.getParagraphs() != null
                    && targetPage.getParagraphs().size() > 0) {
                textBuffer = new StringBuffer(renderer.getText());
                com.baidu.shucheng91.bookread.text.readfile.TextPage last = targetPage.getParagraphs().getLast();
                // An unfinished last paragraph contributes the line at its cursor, so a keyword
                // that breaks across the page end can still match.
                if (!last.isMeasured() && last.getLineCursor() != -1) {
                    textBuffer.append(last.getLineText(last.getLineCursor()));
                }
                com.baidu.shucheng91.bookread.text.readfile.TextPage first = targetPage.getParagraphs().getFirst();
                // Text of the first paragraph above its current line is prepended so that matches
                // crossing the page top are found. For example, with a 12-character prefix, a
                // match at 10 maps to renderer index -2.
                if (!first.isMeasured() && first.getCurrentLine() != 0) {
                    String subString = first
                            .getText()
                            .substring(
                                    0,
                                    first.getLineStart(first
                                            .getCurrentLine()));
                    prefixLength = subString.length() + 0;
                    textBuffer.insert(0, subString);
                } else {
                    prefixLength = 0;
                }
            } else {
                prefixLength = 0;
            }
            int matchIndex = 0;
            while (matchIndex != -1) {
                matchIndex = textBuffer.indexOf(this.keyword, matchIndex);
                // The length check holds for any non-empty keyword, which the isEmpty test above
                // already ensures.
                if (matchIndex != -1 && this.keyword.length() + prefixLength > prefixLength) {
                    ArrayList<RectF> arrayList;
                    // A match that starts in the hidden prefix is clipped so that its rectangles
                    // begin at the page's first character.
                    if (matchIndex - prefixLength < 0) {
                        arrayList = getSelectionRects(targetPage, 0, (matchIndex + keyword.length()) - prefixLength);
                    } else {
                        arrayList = getSelectionRects(targetPage, matchIndex - prefixLength, (matchIndex + this.keyword
                                .length()) - prefixLength);
                    }
                    if (arrayList != null) {
                        for (RectF rectF : arrayList) {
                            targetPage.getRenderer().addHighlight(targetPage.getRenderer().new HighlightRect(
                                    rectF, this.settings.getHighlightColor()));
                        }
                    }
                    // Each matched character that is on the page is drawn again as a separate
                    // glyph at its place. The original glyph's x is then moved to twice the page
                    // width, off the page, so it is not drawn twice.
                    for (int k = 0; k < this.keyword.length(); k++) {
                        int charIndex = matchIndex + k - prefixLength;
                        if (charIndex >= 0 && charIndex < textLength) {
                            renderer.addChar(
                                    textBuffer.charAt(matchIndex + k),
                                    positions[2 * charIndex],
                                    positions[(charIndex * 2) + 1]);
                            positions[charIndex * 2] = (float) (2 * this.pageWidth);
                        }
                    }
                    // Searching resumes one character after the match start, so overlapping
                    // matches are found too. The loop ends when indexOf returns -1.
                    matchIndex++;
                }
            }
        }
        drawUnderlines(targetPage);
    }

    // ---- The names TextDraw uses for the members of this class ----

    public final TextPage createNextPage(int chapterId, TextPage prevPage, int startOffset) {
        return buildPage(chapterId, prevPage, startOffset);
    }

    public final TextPage createPrevPage(int lineSpacing, TextPage reference) {
        return buildPreviousPage(lineSpacing, reference);
    }

    public static boolean isFirstPage(TextPage reference) {
        return isPageStart(reference);
    }

    /** Lays out the chapter heading of the page again. */
    public final void prepareLines(TextPage targetPage, int chapterId) {
        if (targetPage != null && targetPage.hasHeading()) {
            layoutTitle(targetPage, chapterId);
        }
    }

    /** Draws the note marks of the page again. */
    public final void fillLines(TextPage targetPage, int chapterId) {
        if (targetPage != null) {
            drawMarks(targetPage, chapterId);
        }
    }

    public final void refreshLines(TextPage targetPage, int chapterId) {
        fillLines(targetPage, chapterId);
    }

    /**
     * Treats a missing or empty page as a chapter start. Otherwise the page counts as a chapter
     * start when its first paragraph begins within 3 bytes of offset 0 and is shown from its first
     * line. Both builders use this to decide whether to step back a chapter.
     */
    public static boolean isPageStart(TextPage reference) {
        return reference == null
                || reference.getParagraphs() == null
                || reference.getParagraphs().size() == 0
                || (reference.getParagraphs().getFirst().getStartOffset() <= 3 && reference
                .getParagraphs().getFirst().getCurrentLine() == 0);
    }

    /**
     * 从参考页第一段向前读取段落，依次插入列表头部，返回累计高度
     */
    private float fillPreviousLines(
            LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage> resultListBuffer, int lineSpacing,
            TextPage reference) {
        // Reads from the previous chapter when reference opens its own chapter.
        ChapterReader chapterReader = this.openChapter(isPageStart(reference) ?
                reference.getPageIndex() - 1 : reference.getPageIndex());
        float offFirstTop;
        if (chapterReader != null && reference != null && reference.getParagraphs().size() != 0) {
            try {
                this.charOffset = 0;
                // The height starts at minus one line spacing, so spacing is counted one time
                // fewer than lines.
                float startTop = -lineSpacing;
                com.baidu.shucheng91.bookread.text.readfile.TextPage firstParagraph = reference.getParagraphs().getFirst();
                float volumeOff = 0.0F;

                // 计算第一段顶部偏量
                if (firstParagraph != null && !isPageStart(reference)) {
                    // The previous-line overlap applies in page mode when the setting is on, the
                    // first paragraph is unmeasured, and the text starts right under the header.
                    boolean showPreviousLine = !isScrollMode()
                            && this.settings.overlapFirstLine
                            && !firstParagraph.isMeasured()
                            && reference.getTextTop() < TextDraw.headerHeight + 0.1;
                    if (showPreviousLine || firstParagraph.getCurrentLine() != 0 || firstParagraph.isOverflow()) {
                        volumeOff = firstParagraph.isOverflow() ? 0.0F + firstParagraph.getUsedHeight()
                                : showPreviousLine ? 0.0F + (firstParagraph.getCurrentLine() + 1) * (this.textSize + lineSpacing)
                                : 0.0F + firstParagraph.getCurrentLine() * (this.textSize + lineSpacing);
                        com.baidu.shucheng91.bookread.text.readfile.TextPage firstPara = new com.baidu.shucheng91.bookread.text.readfile.TextPage(firstParagraph);
                        resultListBuffer.addFirst(firstPara);
                        firstPara.setCurrentLine(0);
                    }

                    if (firstParagraph.getLineCount() != 0) {
                        this.charOffset = firstParagraph.getStartEdgeFlag();
                    }
                }
                offFirstTop = startTop + volumeOff;
                if (!isScrollMode()) {
                    // 水平翻页，算上标题高度
                    offFirstTop += (float) TextDraw.headerHeight;
                }
                if (this.settings.isShowReadInfo()) {
                    offFirstTop += ReadInfoPainter.getInstance()
                            .getHeaderHeight();
                }

                long lineStart;
                // Starts from the chapter's end when reading into the previous chapter; otherwise
                // it starts from the first paragraph of reference.
                if (isPageStart(reference)) {
                    lineStart = chapterReader.getLength();
                } else {
                    lineStart = reference.getParagraphs().getFirst().getStartOffset();
                }

                // 段落间距
                float intervalOfLine = AppSettings.getInstance().getParagraphSpacing();
                boolean reachedStart = false;
                // Keeps adding paragraphs while one more line plus the paragraph spacing fits
                // under the page height.
                while (this.textSize + lineSpacing + offFirstTop + intervalOfLine < this.pageHeight
                        && !reachedStart) {
                    // Stops once the start offset is at or before the reader's own offset, meaning
                    // the start of the text has been reached.
                    if (lineStart <= chapterReader.getOffset() /* 文章开头 */) {
                        return offFirstTop;
                    }

                    chapterReader.seek(lineStart, true);
                    // The reader reads forward only: step back to the paragraph before lineStart.
                    chapterReader.toPrevParagraph();
                    while (chapterReader.getLineOffset() >= lineStart) {
                        chapterReader.readLine();
                    }

                    // A line offset of 0 means the first paragraph of the chapter has been read,
                    // so the loop ends after adding it.
                    if (chapterReader.getLineOffset() == 0L) {
                        reachedStart = true;
                    }
                    com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = com.baidu.shucheng91.bookread.text.readfile.TextPage.create(chapterReader, this.layoutConfig,
                            this.settings, chapterReader.getEncoding(),
                            getChapterTitle(), this.charOffset);

                    if (paragraph != null) {
                        if (paragraph.getLineCount() != 0) {
                            this.charOffset = paragraph.getStartEdgeFlag();
                        }
                        // A paragraph that ends where the list head ends means the reader did not
                        // move back. Stopping here avoids adding the same paragraph twice.
                        if (resultListBuffer.size() != 0
                                && paragraph.getEndOffset() == resultListBuffer
                                .getFirst()
                                .getEndOffset()) {
                            return offFirstTop;
                        }
                        int lineHeight = this.textSize + lineSpacing;
                        // A non-zero count from getPageCount marks the paragraph as measured,
                        // which the builders later check. Otherwise the line count is used. For
                        // example, 4 lines at 42 plus spacing 12 adds 180.
                        int lineCount = paragraph.getPageCount(this.textSize, chapterReader.getEncoding());
                        if (lineCount != 0) {
                            paragraph.markMeasured();
                        } else {
                            paragraph.getLineCount();
                            lineCount = paragraph.getLineCount();
                        }
                        offFirstTop += lineCount != 0 ? lineCount * lineHeight + intervalOfLine
                                : 0.0F;
                        resultListBuffer.addFirst(paragraph);
                        lineStart = paragraph.getStartOffset();
                    }
                }
            } catch (Exception e) {
                // On failure the list is emptied and 0 is returned, so buildPreviousPage then
                // returns null.
                ErrorLogger.error(e);
                resultListBuffer.clear();
                offFirstTop = 0.0F;
            }
        } else {
            offFirstTop = 0.0F;
        }
        return offFirstTop;
    }

    /**
     * Lays out the chapter title at the top of the page and returns the baseline height where body
     * text starts. It returns one text size when there is no chapter or layout fails.
     */
    public final float layoutTitle(TextPage outTextPage, int chapterId) {
        if (!isChapterLoaded() || outTextPage == null) {
            return (float) this.textSize;
        }
        ChapterData chapter = this.pageSource.getPage(chapterId);
        if (chapter == null) {
            return (float) this.textSize;
        }
        Paint textPaint;
        try {
            outTextPage.setFirstLayout(true);
            float scale = getTitleScale();
            outTextPage.nudgeTextTop();
            // The title's first baseline sits 1.4 title sizes down, plus 10dp in scroll mode. For
            // example, textSize 32 at scale 1.5 gives 67.2.
            float top = 1.4f * (this.textSize * scale);
            if (this.settings.getPageMode() == 0) {
                top += (float) CommonUtils.dpToPixelsInt(10.0F);
            }
            textPaint = new Paint(this.paint);
            textPaint.setTextSize((float) ((int) (scale * ((float) this.textSize))));
            // The scaled paint is shared with ReadInfoPainter, and a typesetter built with it
            // spans the full page width for the title.
            ReadInfoPainter.getInstance().setTextPaint(textPaint);
            TextTypesetter typesetter = new TextTypesetter(textPaint, this.pageWidth, this.settings.getTypesetMode());
            float bottom = outTextPage.layoutParagraph(com.baidu.shucheng91.bookread.text.readfile.TextPage.createTitle(new StringBuffer(chapter.getTitle()), typesetter,
                    this.settings, chapter.getLoader().getEncoding(), chapter.getName()), top, textPaint);
            // The cached title height excludes the header and a tenth of the title size. It is
            // also handed to ReadInfoPainter as its offset.
            this.titleHeight = (bottom - ReadInfoPainter.getInstance().getHeaderHeight()) - ((((float) this.textSize) * scale) * 0.100000024F);
            ReadInfoPainter.getInstance().setOffset(this.titleHeight);
            return (this.titleHeight + ((float) this.textSize)) + ReadInfoPainter.getInstance().getHeaderHeight();
        } catch (Exception e) {
            ErrorLogger.error(e);
            return (float) this.textSize;
        }
    }

    /**
     * Returns the cached title height when it is positive. Otherwise it estimates the height
     * without laying anything out: 10dp in scroll mode, plus the header, plus 0.4 title sizes,
     * plus each title line at title size plus line spacing, plus 0.9 title sizes. For example,
     * with title size 48, one line and spacing 10 in page mode, this is the header plus 19.2 + 58
     * + 43.2. It returns 0 when neither is available.
     */
    private float getTitleHeight(int chapterId) {
        float height = 0.0f;
        if (this.titleHeight > 0.0f) {
            height = this.titleHeight;
        } else if (isChapterLoaded()) {
            ChapterData chapter = this.pageSource.getPage(chapterId);
            if (chapter != null) {
                try {
                    float scale = getTitleScale();
                    Paint textPaint = new Paint(this.paint);
                    textPaint.setTextSize((float) ((int) (scale * ((float) this.textSize))));
                    TextTypesetter typesetter = new TextTypesetter(textPaint, this.pageWidth, this.settings.getTypesetMode());
                    com.baidu.shucheng91.bookread.text.readfile.TextPage title = com.baidu.shucheng91.bookread.text.readfile.TextPage.createTitle(new StringBuffer(chapter.getTitle()), typesetter,
                            this.settings, chapter.getLoader().getEncoding(), chapter.getName());
                    int headerHeight = TextDraw.headerHeight;
                    float titleBottom = (this.settings.getPageMode() == 0 ? CommonUtils.dpToPixelsInt(10.0F) : 0)
                            + headerHeight + this.textSize * scale * 0.4F
                            + title.getLineCount() * (this.textSize * scale + this.settings.getLineSpacing());
                    height = this.textSize * scale * 0.9F + titleBottom;
                } catch (Exception e) {
                    ErrorLogger.error(e);
                }
            }
        }
        return height;
    }

    /**
     * The title is 1.5 times the body size, unless that would exceed 60 scaled pixels (size level
     * above 28). In that case the scale gives round(60 * density). For example, level 30 at
     * density 2 has textSize 84 and a title of 120, so the scale is about 1.43.
     */
    private float getTitleScale() {
        float density = ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity;
        float scale = 1.5f;
        // 标题字号不超过 60
        if (((double) this.settings.getTextSizeLevel() + 12.0d) * 1.5d > 60.0d) {
            scale = ((float) Float.valueOf(0.5f + (60.0f * density)).intValue()) / ((float) this.textSize);
        }
        return scale;
    }

    private boolean isChapterLoaded() {
        return !TextCheckUtils.isEmpty(this.pageSource
                .getCurrentPage().getPath());
    }

    /**
     * Builds the paragraph that continues a page. A fully shown, measured last paragraph gives
     * null; an overflowing one is copied whole. In scroll mode the copy resumes at the line
     * cursor. In page mode with keep-last-line on, the last shown line is repeated. The reader
     * then seeks past the paragraph. Any exception gives null.
     */
    private com.baidu.shucheng91.bookread.text.readfile.TextPage createContinuationLine(
            ChapterReader chapterReader, TextPage pageToContinue,
            int startOffset) {
        int lineIndex = -1;
        com.baidu.shucheng91.bookread.text.readfile.TextPage result = null;
        try {
            com.baidu.shucheng91.bookread.text.readfile.TextPage continuation;
            if (pageToContinue != null) {
                com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = pageToContinue
                        .getParagraphs().getLast();
                if (paragraph.isMeasured() && !paragraph.isOverflow()) {
                    return result;
                }

                // if it is overflowed, just copy the last paragraph
                if (paragraph.isOverflow()) {
                    return new com.baidu.shucheng91.bookread.text.readfile.TextPage(paragraph);
                }

                if (paragraph != null) {
                    if (paragraph.getLineCount() != 0) {
                        this.charOffset = paragraph.getEndEdgeFlag();
                    }
                }

                if (this.settings.getPageMode() == 0) {
                    lineIndex = paragraph.getLineCursor();
                } else if (paragraph.getLineCursor() != -1) {
                    lineIndex = paragraph.getLineCursor();
                    if (this.settings.isKeepLastLine() && lineIndex > 0 && !paragraph.isMeasured()) {
                        lineIndex--;
                    }
                } else if (this.settings.isKeepLastLine() && !paragraph.isMeasured()) {
                    // With no cursor, the whole paragraph fit; keep-last-line still repeats its
                    // final line on the next page.
                    lineIndex = paragraph.getLineCount() - 1;
                }
                if (lineIndex >= 0) {
                    continuation = new com.baidu.shucheng91.bookread.text.readfile.TextPage(paragraph);
                    continuation.setCurrentLine(lineIndex);
                } else {
                    continuation = null;
                }
                chapterReader.seek(paragraph.getEndOffset(), true);
            } else if (startOffset != 0) {
                continuation = com.baidu.shucheng91.bookread.text.readfile.TextPage.create(chapterReader, this.layoutConfig,
                        this.settings, chapterReader.getEncoding(),
                        getChapterTitle(), this.charOffset);
                // Without a previous page, a paragraph is read at the reader's position and moved
                // to startOffset.
                continuation.seekToOffset(startOffset);
            } else {
                continuation = null;
            }
            result = continuation;
        } catch (Exception e) {
        }
        return result;
    }

    private final boolean isScrollMode() {
        return this.settings.getPageMode() == 0;
    }

    /**
     * Returns the chapter's loader only after its content has been read. It returns null when
     * there is no provider, no chapter, or the read fails.
     */
    private ChapterReader openChapter(int chapterId) {
        ChapterReader reader = null;
        if (this.pageSource != null) {
            ChapterData chapter = this.pageSource.getPage(chapterId);
            ChapterReader loader;
            if (chapter != null) {
                loader = chapter.getLoader();
                try {
                    chapter.readContent();
                } catch (IOException e) {
                    ErrorLogger.error(e);
                    return reader;
                }
            } else {
                loader = null;
            }
            reader = loader;
        }
        return reader;
    }

    /**
     * Takes the cached page when there is one and clears the slot, so one page is never handed out
     * twice. Otherwise it allocates a page of the renderer's size. Either way the page is reset.
     */
    private TextPage obtainPage() {
        TextPage reusePage = this.pagePool.getCurrentPage();
        if (reusePage != null) {
            reusePage.reset();
            this.pagePool.setCurrentPage((TextPage) null);
        } else {
            reusePage = new TextPage(this.pageWidth, this.pageHeight);
        }
        reusePage.reset();
        return reusePage;
    }

    /**
     * Name of the provider's current chapter, passed to every paragraph created for layout.
     */
    private String getChapterTitle() {
        return this.pageSource.getPage(this.pageSource.getPageIndex()).getName();
    }

    private static void recyclePage(TextPage page) {
        if (page != null) {
            page.recycle();
        }
    }

    /**
     * Draws one underline per visual line of text. A run opens at the first visible, non-space
     * character inside the borders. It closes at the last character, when the next character lies
     * past the right border, or when the next character's y is more than 0.1 lower. The line sits
     * 3dp below the baseline and ends at the character's measured right edge, capped at the
     * border.
     */
    private void drawUnderlines(TextPage targetPage) {
        if (this.settings.getUnderlineStyle() != null) {
            PageProgressPainter renderer = targetPage.getRenderer();
            float[] positions = renderer.getCharPositions();
            int len = renderer.getText().length();
            int borderX = this.pageWidth - TextDraw.textBorderRight + CommonUtils.dpToPixelsInt(1.0F);
            float startX = -1.0f;
            for (int i = 0; i < len; i++) {
                if (startX < 0) {
                    if (positions[i << 1] > borderX || positions[i << 1] < TextDraw.textBorderLeft
                            || isSpaceChar(renderer.getText().charAt(i))) {
                        continue;
                    }
                    startX = positions[i << 1];
                }

                // 行末或换行时画出当前一段下划线
                if (i == len - 1 || positions[(i + 1) << 1] > borderX
                        || positions[1 + (i << 1)] < positions[1 + ((i + 1) << 1)] - 0.1) {
                    float endX = positions[i << 1] + paint.measureText(String.valueOf(renderer.getText().charAt(i)));
                    if (endX > borderX) {
                        endX = borderX;
                    }
                    renderer.addLine(startX, positions[1 + (i << 1)] + (float) CommonUtils.dpToPixelsInt(3.0F),
                            endX, positions[1 + (i << 1)] + (float) CommonUtils.dpToPixelsInt(3.0F));
                    startX = -1.0f;
                }
            }
        }
    }

    /**
     * The current favourite is drawn first, then every listed record. Nothing is drawn when the
     * list is null, even if a current favourite exists.
     */
    public final void drawMarks(TextPage targetPage, int chapterId) {
        ArrayList<ReadRecord> marks = ApplicationInit.getFavoriteList();
        if (marks != null) {
            if (ApplicationInit.getCurrentFavorite() != null) {
                drawMark(targetPage, ApplicationInit.getCurrentFavorite(), chapterId);
            }
            for (ReadRecord mark : marks) {
                drawMark(targetPage, mark, chapterId);
            }
        }
    }

    /**
     * Highlights the part of a mark that lies between the page's first and last line ids and
     * converts its byte offsets into character indices. When the mark ends on this page, a note
     * icon is centred on the bottom-right corner of its last rectangle. A grey icon is used when
     * the note is blank.
     */
    private void drawMark(TextPage targetPage, ReadRecord mark, int chapterId) {
        int charWidth;
        long pageStart = targetPage.getFirstLineId();
        long pageEnd = targetPage.getLastLineId();
        if (mark.getStartTime() >= pageEnd || mark.getEndTime() <= pageStart) {
            return;
        }
        long effectiveStart = mark.getStartTime() < pageStart ? pageStart : mark.getStartTime();
        boolean markTail = false;
        long effectiveEnd;
        if (mark.getEndTime() > pageEnd) {
            effectiveEnd = pageEnd;
        } else {
            effectiveEnd = mark.getEndTime();
            markTail = true;
        }
        ArrayList<RectF> charsToDraw = getSelectionRects(targetPage,
                byteToCharIndex(targetPage, (int) (effectiveStart - pageStart), chapterId),
                byteToCharIndex(targetPage, (int) (effectiveEnd - pageStart), chapterId));
        if (charsToDraw == null || charsToDraw.size() == 0) {
            return;
        }
        Iterator<RectF> it = charsToDraw.iterator();
        while (it.hasNext()) {
            RectF rect = it.next();
            targetPage.getRenderer().addHighlight(targetPage.getRenderer().new HighlightRect(rect, ApplicationInit.getNoteColors()[mark.getReadCount()]));
        }
        RectF rect = charsToDraw.get(charsToDraw.size() - 1);
        if (markTail) {
            float endX = rect.right;
            float endY = rect.bottom;
            PageProgressPainter renderer = targetPage.getRenderer();
            Bitmap noteIcon = (mark.getNote() == null || mark.getNote().trim().equals("")) ? ApplicationInit.loadBitmap(R.drawable.note_gray) : ApplicationInit.loadBitmap(ApplicationInit.getNoteDrawables()[mark.getReadCount()]);
            charWidth = targetPage.getTextWidth();
            int paddingRight = 0;
            if (!isScrollMode()) {
                paddingRight = ContentInsets.getInsets().right;
            }
            if (noteIcon != null && !noteIcon.isRecycled()) {
                targetPage.setTolerance((float) ((noteIcon.getHeight() / 2) + CommonUtils.dpToPixelsInt(5.0F)));
                endX -= (float) (noteIcon.getWidth() / 2);
                endY -= (float) (noteIcon.getHeight() / 2);
                // Keeps the icon inside the text width minus the right inset, which applies in
                // page mode only. For example, with width 1080, inset 40, a 60px icon and endX
                // 1010, 1070 >= 1039, so endX becomes 979.
                if (((float) noteIcon.getWidth()) + endX >= ((float) ((charWidth - paddingRight) - 1))) {
                    endX = (float) (((charWidth - paddingRight) - 1) - noteIcon.getWidth());
                }
                renderer.addBitmap(renderer.new BitmapItem(noteIcon, endX, endY));
                // Records the icon's centre under the mark's page index, and the tolerance set
                // above, with the page.
                targetPage.setMark(mark.getPageIndex(), ((int) endX) + (noteIcon.getWidth() / 2), ((int) endY) + (noteIcon.getHeight() / 2));
            }
        }
    }

    /**
     * Applies the same overlap and clamping as drawMark but only returns the rectangles. It
     * returns null when the mark does not touch the page.
     */
    public final ArrayList<RectF> getMarkRects(TextPage targetPage, ReadRecord mark, int chapterId) {
        long pageStart = targetPage.getFirstLineId();
        long pageEnd = targetPage.getLastLineId();
        if (mark.getStartTime() >= pageEnd || mark.getEndTime() <= pageStart) {
            return null;
        }
        long effectiveStart = mark.getStartTime() < pageStart ? pageStart : mark.getStartTime();
        long effectiveEnd = mark.getEndTime() > pageEnd ? pageEnd : mark.getEndTime();
        return getSelectionRects(targetPage,
                byteToCharIndex(targetPage, (int) (effectiveStart - pageStart), chapterId),
                byteToCharIndex(targetPage, (int) (effectiveEnd - pageStart), chapterId));
    }

    /**
     * 计算字符区间 [start, end) 在页面上每一行对应的矩形
     */
    private ArrayList<RectF> getSelectionRects(TextPage targetPage, int start, int end) {
        ArrayList<RectF> result = new ArrayList<>();
        PageProgressPainter renderer = targetPage.getRenderer();
        float[] positions = renderer.getCharPositions();
        int textLength = renderer.getText().length();
        RectF rect = new RectF();
        rect.left = -1.0f;
        int wordsMargin = this.pageWidth - TextDraw.textBorderRight;
        int rightLimit = CommonUtils.dpToPixelsInt(1.0F) + wordsMargin;
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        // Depth below the baseline is four fifths of the font's extra height, with a floor of
        // textSize / 6 (integer division). For example, textSize 32 with a 40px font span gives
        // 6.4; a 36px span gives 3.2, which is raised to 5.
        float descent = (fontMetrics.bottom - fontMetrics.top - this.textSize) * 4.0F / 5.0F;
        if (descent <= this.textSize / 6) {
            descent = this.textSize / 6;
        }
        if (end > renderer.getText().length()) {
            end = renderer.getText().length();
        }
        for (int i = start; i < end; i++) {
            if (rect.left < 0.0f) {
                if (positions[i * 2] < TextDraw.textBorderLeft || isSpaceChar(renderer.getText().charAt(i))
                        || positions[i * 2] > targetPage.getTextWidth()) {
                    continue;
                }
                rect.left = positions[i * 2];
                rect.top = positions[1 + (i * 2)] - ((float) this.textSize);
            }
            if ((i + 1) == end || i == textLength - 1 || positions[1 + (i * 2)] + 1.0f < positions[2 + (1 + (i * 2))]) {
                rect.right = (positions[i * 2] + ((float) this.textSize)) + ((float) CommonUtils.dpToPixelsInt(1.0F));
                // When the range ends mid-line, the right edge is pulled back to just before the
                // next character, so the highlight does not cover it.
                if ((i + 1) == end && (i + 1) < textLength && rect.right > positions[2 + i * 2]
                        && !(positions[1 + (i * 2)] + 1.0f < positions[2 + (1 + (i * 2))])) {
                    rect.right = positions[2 + i * 2] - ((float) CommonUtils.dpToPixelsInt(1.0F));
                }
                if (rect.right > rightLimit) {
                    rect.right = rightLimit;
                }
                rect.bottom = positions[1 + i * 2] + descent;
                result.add(rect);
                rect = new RectF();
                rect.left = -1.0f;
            }
        }
        return result;
    }

    /**
     * Treats no-break space, ASCII space, tab, U+2002 to U+200D, ideographic space and U+202F as
     * blank, so they never open a highlight or underline.
     */
    private static boolean isSpaceChar(char c) {
        switch (c) {
            case '\u00a0':
            case ' ':  //'\u0020'
            case '\t':
                return true;
            default:
                if ((c >= '\u2002' && c <= '\u200d') || c == '\u3000' || c == '\u202f') {
                    return true;
                }
                return false;
        }
    }

    /**
     * 按章节编码把字节偏移换算成页面文字中的字符下标
     */
    private static int byteToCharIndex(TextPage targetPage, int byteOffset, int charsetCode) {
        // Encodes the page text in the charset picked by the code, cuts it at the byte offset, and
        // decodes it back to count characters. For example, in UTF-8 "中文ab" is 8 bytes, and an
        // offset of 7 gives "中文a", which is 3. An offset of 0 or an unknown code gives 0.
        int charIndex;
        if (targetPage == null || byteOffset == 0) {
            return 0;
        }
        String pageText = targetPage.getRenderer().getText().toString();
        String charsetName = "";
        switch (charsetCode) {
            case 1:
                charsetName = "GBK";
                break;
            case 2:
                charsetName = "UTF-16LE";
                break;
            case 3:
                charsetName = "utf8";
                break;
            case 4:
                charsetName = "UTF-16BE";
                break;
            case 5:
                charsetName = "Big5";
                break;
            default:
                ErrorLogger.info("getCharIndex() error code ....");
                break;
        }
        if (TextUtils.isEmpty(charsetName)) {
            return 0;
        }
        try {
            byte[] bytes = pageText.getBytes(charsetName);
            // An offset past the end of the encoded text is clamped to its length.
            if (byteOffset > bytes.length) {
                byteOffset = bytes.length;
            }
            charIndex = new String(bytes, 0, byteOffset, charsetName).length();
        } catch (Exception e) {
            ErrorLogger.error(e);
            charIndex = 0;
        }
        return charIndex;
    }
}
