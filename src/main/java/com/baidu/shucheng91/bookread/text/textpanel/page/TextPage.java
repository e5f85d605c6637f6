/*
 * Models one displayed page of a book: a list of laid-out paragraph objects from the readfile
 * package, the page geometry, a PageProgressPainter that draws it, and tap marks. layoutParagraph
 * is called once per paragraph while the page is filled; the first call fixes firstLineY, and each
 * call moves the y cursor on and updates bottomY and remainingHeight. The hit-testing methods
 * (locatePosition, getLineYAt, getParaY) walk the paragraphs top-down from textTop, adding each
 * paragraph's used height plus the interval and skipping paragraphs of zero height. reset clears
 * the layout but keeps the painter, while recycle also drops the painter. The members near the end
 * forward to those above under other names.
 */
package com.baidu.shucheng91.bookread.text.textpanel.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.shucheng91.bookread.text.readfile.ReaderPosition;
import com.baidu.shucheng91.bookread.text.textpanel.ReadInfoPainter;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.ScreenManager;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 文件的一页, 可包含多个段落
 */
public final class TextPage {

    /**
     * 页面宽度的附加偏移
     */
    private static int baseOffset = 0;

    //段落
    private LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage> paragraphs =
            new LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage>();
    private float baseY = Float.MIN_VALUE;

    //页面高度
    private int pageHeight = 0;

    //排版区的宽度
    private int textWidth = 0;
    /**
     * Lowest y the layout may reach; it is passed to each paragraph's layoutText and layoutLine,
     * and locatePosition clamps taps to it.
     */
    private int screenHeight = 0;
    private PageProgressPainter renderer;
    private float textTop = 0;//文本排版区的顶部, 从这里开始排文字
    private float bottomY = 0;
    private long charOffset = 0;
    private float remainingHeight = 0;//页面剩余高度
    /**
     * Start y recorded by the first layoutParagraph call after firstLayout is set; relayout
     * restarts from it.
     */
    private float firstLineY = 0;

    //本页第一次排版
    private boolean firstLayout = true;

    //是否显示页眉
    private boolean hasHeader = false;

    //重新排版
    private boolean needsRelayout = false;
    //是否正在绘制
    private boolean busy = false;

    //当前的页面是否以标题起始
    private boolean hasHeading = false;

    /**
     * Tap marks, created on the first setMark; they hold at most one entry per page index.
     */
    private ArrayList<ReaderPosition> marks;
    /**
     * Largest distance in x and in y at which getMarkAt still matches a mark; it stays 0 until
     * setTolerance is called, so a hit must then be exact.
     */
    private float tolerance = 0f;

    private int pageIndex;

    /**
     * Each new page gets its own prepared PageProgressPainter.
     */
    public TextPage(int textWidth, int screenHeight) {
        if (renderer == null) {
            renderer = new PageProgressPainter();
            renderer.prepare();
        }
        textTop = 0;
        this.busy = false;
        this.hasHeading = false;
        // The layout width grows by the shared baseOffset and, in page mode 1, by the left and
        // right insets, e.g. 1000 + 0 + 30 + 30 = 1060.
        textWidth += baseOffset;
        Rect rect = ContentInsets.getInsets();
        if (AppSettings.getInstance().getPageMode() == 1) {
            textWidth += rect.left + rect.right;
        }
        // E.g. with a screen height of 1920, a passed 1900 differs by 20 and is used, while a
        // passed 1910 differs by 10 and the screen's 1920 is kept; the screenHeight field always
        // stores the passed value.
        int pageHeight = ScreenManager.getInstance().getScreenHeight();
        // 与屏幕高度相差较大时使用传入的高度
        if (Math.abs(pageHeight - screenHeight) >= 20) {
            pageHeight = screenHeight;
        }
        this.screenHeight = screenHeight;
        this.pageHeight = pageHeight;
        this.textWidth = textWidth;
        // hasHeader is false at this point, so false is passed to the shared ReadInfoPainter's
        // setEnabled.
        ReadInfoPainter.getInstance().setEnabled(hasHeader);
    }

    /**
     * Passes the value to the painter's setFileLength; does nothing once recycle has dropped the
     * painter.
     */
    public final void setTimestamp(long timestamp) {
        if (renderer != null) {
            renderer.setFileLength(timestamp);
        }
    }

    /**
     * 获取页面内容可绘制区域的高度
     */
    public final int getContentHeight() {
        // In page mode 1 the top and bottom insets are subtracted, e.g. 1920 − (60 + 40) = 1820;
        // other modes return pageHeight unchanged.
        int height = pageHeight;
        if (AppSettings.getInstance().getPageMode() == 1) {
            Rect rect = ContentInsets.getInsets();
            height -= rect.top + rect.bottom;
        }
        return height;
    }

    public final void setRendererEnabled(boolean visible) {
        if (renderer != null) {
            renderer.setShowBookmark(visible);
        }
    }

    public static int getBaseOffset() {
        return baseOffset;
    }

    /**
     * 设置页面是否正在处理排版和绘制
     */
    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * 判断页面是否正在处理排版和绘制
     */
    public final boolean isBusy() {
        return this.busy;
    }

    public final int getTextWidth() {
        return textWidth;
    }

    /**
     * 添加一个段落的排版结果
     */
    public final void addParagraph(com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph) {
        if (paragraphs != null) {
            paragraphs.add(paragraph);
        }
    }

    /**
     * 重置本页的排版结果
     */
    public final void reset() {
        // Clears the layout but keeps the painter. firstLayout is left unchanged, so firstLineY
        // and the first-layout header offset are only recomputed after setFirstLayout(true).
        clearRenderer();
        if (paragraphs != null) {
            paragraphs.clear();
        }
        this.busy = false;
        this.hasHeading = false;
        this.needsRelayout = false;
        this.textTop = 0;

        if (renderer != null) {
            renderer.recycle();
        }

        clearMarks();
    }

    /**
     * Empties the tap marks and the painter's drawables; both null checks let this run after
     * recycle.
     */
    public final void clearMarks() {
        if (marks != null) {
            marks.clear();
        }
        if (renderer != null) {
            renderer.clearDrawables();
        }
    }

    /**
     * 排版一个段落, 返回排版后的纵坐标
     */
    public final float layoutParagraph(com.baidu.shucheng91.bookread.text.readfile.TextPage text, float lastY, Paint paint) {
        return layoutParagraph(text, lastY, paint, false);
    }

    public final float layoutParagraph(com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph, float lastY, Paint paint, boolean toEnd) {

        // Snapshot taken before the flag is cleared below, so the header check further down still
        // treats this call as the page's first.
        final boolean firstLayout = this.firstLayout;

        // In page mode 1 the first line is pushed down by TextDraw.headerHeight, e.g. lastY 40
        // with a header of 50 gives firstLineY 90.
        if (this.firstLayout) {
            if (AppSettings.getInstance().getPageMode() == 1) {
                lastY += TextDraw.headerHeight;
            }
            firstLineY = lastY;
            this.firstLayout = false;
        }

        if (paragraph.isTitle()) {
            hasHeading = true;
        }

        // A heading that is not the first paragraph gets extra header-height space above it; only
        // the first paragraph of a page reaches the textTop logic.
        if (paragraphs.size() != 0) {
            if (paragraph.isTitle()) {
                lastY += ReadInfoPainter.getInstance().getHeaderHeight();
            }
        } else {//新的一页, 距离顶部一段距离
            // A textTop still at 0 becomes this baseline minus one text size, e.g. 90 − 36 = 54;
            // nudgeTextTop sets 0.1 so this step is skipped.
            if (textTop < 0.00000001f) {
                textTop = lastY - paint.getTextSize();
            } else {
                if (AppSettings.getInstance().getPageMode() == 1
                        && (AppSettings.getInstance().isHeaderEnabled() || AppSettings.getInstance().isFooterEnabled())
                        && !paragraph.isTitle()) {
                    float top = textTop;
                }
            }

            // A first paragraph that is a heading, or that comes on the first layout, is pushed
            // down by the header height when headers are enabled.
            if (paragraph.isTitle() || firstLayout) {
                if (AppSettings.getInstance().isHeaderEnabled()) {
                    lastY += ReadInfoPainter.getInstance().getHeaderHeight();
                }
            }
        }

        float lineHeight = paint.getTextSize();
        final int screenHeight = this.screenHeight;

        // layoutText lays the paragraph out from lastY, stopping at screenHeight, and returns the
        // y below it.
        float bottomY = paragraph.layoutText(this, paint, lastY, toEnd, screenHeight);

        // Headings give back the title spacing; other paragraphs get paragraph spacing only when
        // getLineCursor returns −1.
        if (paragraph.isTitle()) {
            bottomY -= AppSettings.getInstance().getTitleSpacing();
        } else {
            int currentLine = paragraph.getLineCursor();
            if (currentLine == -1) {
                bottomY += AppSettings.getInstance().getParaSpacing();
            }
        }

        // Headings leave bottomY and remainingHeight alone. A paragraph that runs past
        // screenHeight and reports overflow keeps the previous bottomY; otherwise bottomY takes
        // the new value. remainingHeight = bottomY − textTop − one line, e.g. 800 − 54 − 36 = 710.
        if (!paragraph.isTitle()) {
            if (bottomY > this.screenHeight && paragraph.isOverflow()) {
                this.remainingHeight = this.bottomY - textTop - lineHeight;
            } else {
                this.bottomY = bottomY;
                this.remainingHeight = this.bottomY - textTop - lineHeight;
            }
        }

        // The adjusted local y is returned even when the field kept its old value.
        return bottomY;
    }

    /**
     * 重新对本页进行排版
     */
    public final void relayout(Paint paint) {
        // Redoes the layout of the held paragraphs; bottomY and remainingHeight are not updated
        // here.
        if (paragraphs == null || paragraphs.size() == 0) {
            return;
        }

        // Restarts at firstLineY, plus the header height in page mode 1 when headers are on; a
        // page with a heading instead starts at one text size plus the heading offset and header
        // height, e.g. 36 + 20 + 50 = 106.
        float lastY = firstLineY;
        if (AppSettings.getInstance().getPageMode() == 1 && AppSettings.getInstance().isHeaderEnabled()) {
            lastY += ReadInfoPainter.getInstance().getHeaderHeight();
        }
        if (hasHeading) {
            /**
             * 获取标题第一个字符的基线高度
             */
            lastY = paint.getTextSize() + ReadInfoPainter.getInstance().getOffset() + ReadInfoPainter.getInstance().getHeaderHeight();
        }

        // Each paragraph continues from the y that the previous layoutLine returned.
        for (int i = 0; i < paragraphs.size(); ++i) {
            if (i != 0) {
                lastY = paragraphs.get(i).layoutLine(this, paint, lastY, this.screenHeight);
            } else {
                lastY = paragraphs.get(i).layoutLine(this, paint, lastY, this.screenHeight);
            }
        }
    }

    /**
     * 获取页面的绘制对象
     */
    public final PageProgressPainter getRenderer() {
        return renderer;
    }

    /**
     * 绘制本页内容
     *
     * @param canvas
     * @param y
     */
    public final void drawAtY(Canvas canvas, float y, Paint paint) {
        // Both draw methods do nothing once recycle has dropped the painter; drawAtPos also hands
        // the painter the paragraph list.
        if (renderer != null) {
            renderer.drawAtY(canvas, y, paint, hasHeading);
        }
    }

    public final void drawAtPos(Canvas canvas, float offset, float y, Paint paint) {
        if (renderer != null) {
            renderer.drawPageProgress(canvas, offset, y, paint, hasHeading, paragraphs);
        }
    }

    /**
     * 获取本页的所有段落排版结果
     */
    public final LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage> getParagraphs() {
        return paragraphs;
    }

    /**
     * 获取本页正文起始高度
     */
    public final float getTextTop() {
        return textTop;
    }

    /**
     * 将textTop设为一个不为0的小值
     */
    public final void nudgeTextTop() {
        // 0.1 is above the 1e-8 threshold in layoutParagraph, so the next first paragraph leaves
        // textTop as it is.
        this.textTop = 0.1f;
    }

    /**
     * 获取排版占用的高度
     */
    public final float getBottomY() {
        return bottomY;
    }

    /**
     * 获取页面的剩余高度
     */
    public final float getRemainingHeight() {
        return remainingHeight;
    }

    /**
     * 设置页面显示的高度
     *
     * @param screenHeight
     */
    public final void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Starts at textTop plus the header height and, on a heading page, the heading offset, then
     * adds used height plus interval for each non-empty paragraph before the match. For the
     * paragraph whose start offset equals floatParaId it returns y + (currLine − its current line)
     * × lineHeight, e.g. 200 + (5 − 2) × 40 = 320. The match is checked before the zero-height
     * skip; an unmatched id logs and returns 0.
     */
    public final float getParaY(long floatParaId, int currLine, float interval, float lineHeight) {
        float y = textTop + ReadInfoPainter.getInstance().getHeaderHeight();
        if (hasHeading) {
            y += ReadInfoPainter.getInstance().getOffset();
        }

        for (int i = 0; i < paragraphs.size(); ++i) {
            if (paragraphs.get(i).getStartOffset() == floatParaId) {
                return y + (currLine - paragraphs.get(i).getCurrentLine()) * lineHeight;
            }

            if (paragraphs.get(i).getUsedHeight() == 0) {
                continue;
            }

            y += paragraphs.get(i).getUsedHeight() + interval;
        }

        ErrorLogger.error("no find");
        return 0;
    }

    public final float getLineYAt(float y, float interval, float lineHeight, float roundHeight) {
        // A y below the laid-out bottom gives 0.
        if (y > bottomY) {
            return 0;
        }

        // Unlike getParaY and locatePosition, this walk starts at textTop without the header
        // height.
        float floatLineTop = textTop;
        if (hasHeading) {
            floatLineTop += ReadInfoPainter.getInstance().getOffset();
        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = null;
        // Stops at the first non-empty paragraph whose bottom plus interval reaches y; if none
        // does, paragraph stays the last non-empty one and floatLineTop is already past it.
        for (int i = 0; i < paragraphs.size(); ++i) {
            if (paragraphs.get(i).getUsedHeight() == 0) {
                continue;
            }

            paragraph = paragraphs.get(i);
            if (paragraph.getUsedHeight() + floatLineTop + interval >= y) {
                break;
            }

            if (paragraph.getUsedHeight() == 0) {
                continue;
            }

            floatLineTop += paragraphs.get(i).getUsedHeight() + interval;
            paragraph = paragraphs.get(i);
        }

        if (paragraph == null) {
            return 0;
        }

        // Rounds the line up when the remainder exceeds three quarters of roundHeight, e.g. top
        // 100, lineHeight 40, roundHeight 40: y 175 gives 1 line with remainder 35 > 30, so 2, and
        // the result is 180.
        int lineCount = (int) ((y - floatLineTop) / lineHeight);
        if (((y - floatLineTop) % lineHeight) > 3f * roundHeight / 4f) {
            lineCount++;
        }

        // Clamped to the paragraph's last line; a count of zero or less leaves floatLineTop at the
        // paragraph top.
        if (lineCount > paragraph.getLineCount() - 1) {
            lineCount = paragraph.getLineCount() - 1;
        }

        if (lineCount > 0) {
            floatLineTop += lineCount * lineHeight;
        }

        return floatLineTop;
    }

    /**
     * 回收资源
     */
    public final void recycle() {
        // Unlike reset, this sets the painter to null, and nothing recreates it, so draw calls,
        // isRendered and the painter setters do nothing afterwards; firstLayout and bottomY are
        // kept.
        if (paragraphs != null) {
            paragraphs.clear();
            renderer = null;
        }
        needsRelayout = false;
        busy = false;
        hasHeading = false;
        textTop = 0;
        clearMarks();
    }

    /**
     * True only on a heading page for y above textTop + header height + heading offset, e.g. 54 +
     * 50 + 20 = 124.
     */
    public final boolean isInTitle(float y) {
        return hasHeading && (y < textTop + ReadInfoPainter.getInstance().getHeaderHeight() + ReadInfoPainter.getInstance().getOffset());
    }

    /**
     * 获取给定坐标所在的段落和行位置
     */
    public final ParaPosition locatePosition(float y, float interval, float lineHeight) {
        ParaPosition paraPos = new ParaPosition();
        // A y past screenHeight is pulled back half a line inside it, e.g. 2000 on a 1920 screen
        // with 40-px lines becomes 1900.
        if (y > screenHeight) {
            y = screenHeight - lineHeight / 2f;
        }

        if (y > bottomY) {
            return paraPos;
        }

        if (y < textTop) {
            return paraPos;
        }

        float floatLineTop = textTop + ReadInfoPainter.getInstance().getHeaderHeight();
        // On a heading page, a point within the heading area maps to the start of paragraph 0,
        // with yPos at the heading's bottom.
        if (hasHeading) {
            floatLineTop += ReadInfoPainter.getInstance().getOffset();
            if (y <= floatLineTop) {
                paraPos.paraIndex = 0;
                paraPos.charIndex = 0;
                paraPos.yPos = floatLineTop;
                return paraPos;
            }

        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = null;
        int i = 0;
        // Stops at the first non-empty paragraph whose bottom plus interval passes y (with 0.001
        // slack) or passes the top of the last line above bottomY; otherwise floatLineTop moves
        // past it.
        for (; i < paragraphs.size(); ++i) {
            if (paragraphs.get(i).getUsedHeight() == 0) {
                continue;
            }

            paragraph = paragraphs.get(i);
            if (paragraph.getUsedHeight() + floatLineTop + interval > y + 0.001f
                    || paragraph.getUsedHeight() + floatLineTop + interval > bottomY - lineHeight) {
                break;
            }

            if (paragraph.getUsedHeight() == 0) {
                continue;
            }
            floatLineTop += paragraphs.get(i).getUsedHeight() + interval;
            paragraph = paragraphs.get(i);
        }

        if (paragraph == null) {
            return paraPos;
        }

        // When the loop runs off the end, i is pulled back to the last paragraph and a warning is
        // logged.
        if (i == paragraphs.size()) {
            i--;
            ErrorLogger.warning("findParaInfo out of range ...........................................");
        }
        paraPos.paraIndex = i;

        int lineNo;
        // A y past all of the paragraph's lines picks lineCount − currentLine − 1; otherwise the
        // line is the offset divided by lineHeight, bumped by one when the remainder is within
        // 0.01 of a full line, e.g. 79.995 / 40 gives 1, bumped to 2.
        if (y - floatLineTop >= lineHeight * paragraph.getLineCount()) {
            lineNo = paragraph.getLineCount() - paragraph.getCurrentLine() - 1;
        } else {
            lineNo = (int) ((y - floatLineTop) / lineHeight);
            if (Math.abs(((y - floatLineTop) % lineHeight) - lineHeight) < 1e-2) {
                lineNo++;
            }
        }

        if ((lineNo + 1) * lineHeight > paragraph.getUsedHeight() + 0.1f) {
            lineNo--;
        }
        // pageToLine turns the page-relative line into a character index that is floored at 0;
        // lineIndex adds the paragraph's current line and is clamped to 0..lineCount−1.
        int charIndex = paragraph.pageToLine(lineNo >= paragraph.getLineCount() ? paragraph.getLineCount() - 1 : lineNo);
        paraPos.lineIndex = Math.max(0, Math.min(paragraph.getCurrentLine() + lineNo, paragraph.getLineCount() - 1));
        if (charIndex < 0) {
            charIndex = 0;
        }
        paraPos.charIndex = charIndex;
        // A measured paragraph reports its whole used height and others the line's top offset,
        // both shifted by floatLineTop.
        paraPos.yPos = paragraph.isMeasured() ? paragraph.getUsedHeight() : lineNo * lineHeight;
        paraPos.yPos += floatLineTop;
        return paraPos;
    }

    /**
     * Spends a budget of two shown lines: each paragraph takes off lineCount − currentLine, and
     * the index of the one that uses up the budget is returned. E.g. paragraphs showing 1 and then
     * 3 lines return 1; a budget never used up returns the paragraph count.
     */
    public final int getParaCountOnPage() {
        if (paragraphs == null) {
            return 0;
        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph;
        int i = 0;
        int lineNo = 2;
        for (; i < paragraphs.size(); ++i) {
            paragraph = paragraphs.get(i);
            int lines = paragraph.getLineCount();
            lineNo -= lines - paragraph.getCurrentLine();
            if (lineNo <= 0) {
                break;
            }
        }
        return i;
    }

    public final int findParaStart(int paraId) {
        if (paragraphs == null) {
            return 0;
        }

        int leftLines = paraId;
        int index = 0;
        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = null;
        while (paragraphs.size() != 0) {
            // Running past the end re-reads the last paragraph; if it shows no lines, the method
            // logs and returns the start of its last line.
            if (index >= paragraphs.size()) {
                index = paragraphs.size() - 1;
                if (paragraphs.get(index).getLineCount() - paragraph.getCurrentLine() == 0) {
                    leftLines = 0;
                    ErrorLogger.error("findParaLineHead error line: " + paraId);
                    paraId = paragraph.getLineCount();
                    return paragraph.getLineStart(paraId + leftLines - 1);
                }
            }
            paragraph = paragraphs.get(index);
            leftLines -= paragraph.getLineCount() - paragraph.getCurrentLine();
            if (leftLines <= 0) {
                paraId = paragraph.getLineCount();
                return paragraph.getLineStart(paraId + leftLines - 1);
            }
            index++;
        }
        return 0;
    }

    /**
     * 获取给定坐标处文字的id
     *
     * @param paragraphId
     * @param x
     * @return 返回某个坐标对应的文字id
     */
    public final long getCharIdAt(int paragraphId, int x, boolean flag) {
        // A negative id reads as paragraph 0; ids past the end and measured paragraphs give −1.
        if (paragraphs == null) {
            return -1;
        }

        if (paragraphId < 0) {
            paragraphId = 0;
        }

        if (paragraphId >= paragraphs.size()) {
            return -1;
        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = paragraphs.get(paragraphId);
        if (paragraph.isMeasured()) {
            return -1;
        }

        return paragraph.getPositionAt(x, flag);
    }

    /**
     * 获取给定坐标处在给定行所在字符索引的位置
     *
     * @param paragraphId
     * @param lineIndex
     * @param x
     */
    public final int getCharOffsetAt(int paragraphId, int lineIndex, float x) {
        // Ids are clamped into range; a measured paragraph gives −1 instead of a character index.
        if (paragraphs == null) {
            return 0;
        }

        if (paragraphId < 0) {
            paragraphId = 0;
        }
        if (paragraphId >= paragraphs.size()) {
            paragraphId = paragraphs.size() - 1;
        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = paragraphs.get(paragraphId);
        if (paragraph.isMeasured()) {
            return -1;
        }

        return paragraph.findCharIndex(lineIndex, x);
    }

    /**
     * 获取给定坐标处在给定行所在索引的行宽
     *
     * @param paragraphId
     * @param lineIndex
     * @param x
     */
    public final float getLineWidthAt(int paragraphId, int lineIndex, float x) {
        // Ids are clamped into range; for a measured paragraph the given x is returned truncated
        // to a whole number.
        if (paragraphs == null) {
            return 0;
        }

        if (paragraphId < 0) {
            paragraphId = 0;
        }
        if (paragraphId >= paragraphs.size()) {
            paragraphId = paragraphs.size() - 1;
        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = paragraphs.get(paragraphId);
        if (paragraph.isMeasured()) {
            return (int) x;
        }

        return paragraph.getCharXAt(lineIndex, x);
    }

    /**
     * Same clamping as getLineWidthAt; unmeasured paragraphs compute the line end against the
     * page's textWidth.
     */
    public final float getLineXAt(int paragraphId, int lineIndex, float x, int flags) {
        if (paragraphs == null) {
            return 0;
        }

        if (paragraphId < 0) {
            paragraphId = 0;
        }
        if (paragraphId >= paragraphs.size()) {
            paragraphId = paragraphs.size() - 1;
        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = paragraphs.get(paragraphId);
        if (paragraph.isMeasured()) {
            return (int) x;
        }

        return paragraph.computeLineEnd(textWidth, lineIndex, x, flags);
    }

    /**
     * 获取本页首行起始位置的id
     */
    public final long getFirstLineId() {
        // Book position of the current line of the first paragraph that has any lines; 0 when none
        // has lines.
        if (paragraphs == null || paragraphs.size() == 0) {
            return 0;
        }

        for (int i = 0; i < paragraphs.size(); ++i) {
            if (paragraphs.get(i).getLineCount() != 0) {
                return paragraphs.get(i).getBookPosition(paragraphs.get(i).getCurrentLine());
            }
        }

        return 0;
    }

    /**
     * 获取本页最后一行的位置id
     */
    public final long getLastLineId() {
        // End position of the last paragraph on the page, or 0 for an empty page.
        if (paragraphs == null || paragraphs.size() == 0) {
            return 0;
        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage para = paragraphs.getLast();
        return para.getEndPosition();
    }

    /**
     * An index past the end gives the last paragraph's start offset.
     */
    public final long getParaIdAt(int paraIndex) {
        if (paragraphs == null || paragraphs.size() == 0) {
            return 0;
        }

        if (paraIndex >= paragraphs.size()) {
            return paragraphs.getLast().getStartOffset();
        }
        return paragraphs.get(paraIndex).getStartOffset();
    }

    public final void setFirstLayout(boolean value) {
        firstLayout = value;
    }

    /**
     * 判断本页的绘制是否已经准备就绪
     */
    public final boolean isRendered() {
        // Ready only while the painter exists and its text has been set.
        return renderer != null
                && renderer.getText() != null;
    }

    /**
     * 清除本页的位图对象
     */
    public final void clearRenderer() {
        if (renderer != null) {
            renderer.recycle();
        }
    }

    /**
     * Fills a live bitmap with ARGB 0, fully transparent; null or recycled bitmaps are skipped.
     */
    public static void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(0);
        }
    }

    /**
     * 设置是否需要重新排版
     */
    public final void setNeedsRelayout(boolean flag) {
        needsRelayout = flag;
    }

    /**
     * 获取本页是否以标题开始
     */
    public final boolean hasHeading() {
        return hasHeading;
    }

    /**
     * Reports the painter's use-file-length flag, set through setDrawMode; false once the painter
     * is dropped.
     */
    public final boolean isBitmapReady() {
        return renderer != null ? renderer.isUseFileLength() : false;
    }

    public final void setDrawMode(boolean isGet) {
        if (renderer != null) {
            renderer.setUseFileLength(isGet);
        }
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Keeps one mark per page index: an existing mark has its x and y replaced, otherwise a new
     * one is appended.
     */
    public final void setMark(int pageIndex, int x, int y) {
        if (marks == null) {
            marks = new ArrayList<ReaderPosition>();
        }

        if (marks == null) {
            return;
        }

        final int size = marks.size();
        for (int i = 0; i < size; i++) {
            if (marks.get(i).getPageIndex() == pageIndex) {
                marks.get(i).setOffsets(x, y);
                return;
            }
        }

        ReaderPosition mark = new ReaderPosition();
        mark.setPageIndex(pageIndex);
        mark.setOffsets(x, y);
        marks.add(mark);
    }

    public final void setTolerance(float touchSlop) {
        this.tolerance = touchSlop;
    }

    /**
     * Returns, as a string, the page index of the first mark whose stored x and y both lie within
     * tolerance, e.g. tolerance 8 matches a mark at (100, 200) for a tap at (106, 193).
     */
    public final String getMarkAt(float x, float y) {
        if (marks == null) {
            return null;
        }

        ReaderPosition mark;
        final int size = marks.size();
        for (int i = 0; i < size; i++) {
            mark = marks.get(i);
            if (Math.abs(mark.getStartOffset() - x) <= tolerance
                    && Math.abs(mark.getEndOffset() - y) <= tolerance) {
                return String.valueOf(mark.getPageIndex());
            }
        }
        return null;
    }

    /**
     * Returns up to 30 characters of the paragraph text from index onward, with carriage returns
     * turned into spaces; measured paragraphs give an empty string. A negative index becomes
     * min(text length, 10), e.g. a 25-character text starts at 10 and yields 15 characters.
     */
    public final String getSummary(int paragraphId, int index) {
        if (paragraphs == null) {
            return null;
        }

        if (paragraphId < 0) {
            paragraphId = 0;
        }

        if (paragraphId >= paragraphs.size()) {
            paragraphId = paragraphs.size() - 1;
        }

        com.baidu.shucheng91.bookread.text.readfile.TextPage paragraph = paragraphs.get(paragraphId);
        if (paragraph.isMeasured()) {
            return "";
        }

        if (index < 0) {
            index = paragraph.getText().length();
            if (index > 10) {
                index = 10;
            }

            ErrorLogger.error("index == -1");
        }

        String summary = paragraph.getText().substring(index);
        if (summary.length() > 30) {
            summary = summary.substring(0, 30);
        }

        summary = summary.replace('\r', ' ');
        return summary;
    }

    // ---- The names TextDraw, RollingView and PageBackground use for the members above ----

    private boolean bookEnd = false;
    private boolean loadPending = false;
    private boolean visible = false;

    public final LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage> getLines() {
        return getParagraphs();
    }

    public final ParaPosition findPosition(float y, float interval, float lineHeight) {
        return locatePosition(y, interval, lineHeight);
    }

    public final long getParaOffset(int paraIndex) {
        return getParaIdAt(paraIndex);
    }

    /** Book position of the first line shown on this page. */
    public final long getStartOffset() {
        return getFirstLineId();
    }

    public final float getTop() {
        return getTextTop();
    }

    public final float getBottom() {
        return getBottomY();
    }

    /** Sets the lowest y the page may lay text to. */
    public final void setBottom(int bottom) {
        // Changes only screenHeight; text already laid out keeps its place until the next layout
        // or relayout.
        setScreenHeight(bottom);
    }

    /** Height the page takes in the scroll stack. */
    public final int getPageHeight() {
        // Returns the content height, so in page mode 1 the top and bottom insets are excluded.
        return getContentHeight();
    }

    /** Whether the page is on screen. */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** Shows the bookmark corner when the page holds a bookmark. */
    public final void setBookmarked(boolean bookmarked) {
        setRendererEnabled(bookmarked);
    }

    public final boolean isBookEnd() {
        return bookEnd;
    }

    public final void setBookEnd(boolean bookEnd) {
        this.bookEnd = bookEnd;
    }

    public final boolean isLoadPending() {
        return loadPending;
    }

    public final void setLoadPending(boolean loadPending) {
        this.loadPending = loadPending;
    }

    /** Drops the drawn bitmaps and marks the page for a new layout. */
    public final void resetLayout() {
        // Only flags the page; the layout itself is redone when setPaint calls relayout.
        clearRenderer();
        setNeedsRelayout(true);
    }

    public final boolean needsRebuild() {
        return needsRelayout;
    }

    /** Lays the page out again with paint. */
    public final void setPaint(Paint paint) {
        // The flag is cleared even when relayout returns early on an empty page.
        relayout(paint);
        needsRelayout = false;
    }

    /** Frees the drawn bitmaps; the layout stays. */
    public final void release() {
        clearRenderer();
    }

    public final boolean hasContent() {
        return paragraphs != null && paragraphs.size() > 0;
    }

    /**
     * Same test as hasContent: the page holds at least one paragraph.
     */
    public final boolean isReady() {
        return hasContent();
    }

    /** Chapter the page belongs to. */
    public final int getChapterIndex() {
        // Returns the stored pageIndex.
        return getPageIndex();
    }

    public final int getLastParaIndex() {
        return paragraphs == null || paragraphs.size() == 0 ? 0 : paragraphs.size() - 1;
    }

    /**
     * 1: character index of the first line shown; 2: position where the last paragraph ends.
     */
    public final int getBoundary(int which) {
        // Any value other than 1 returns the end position of the last paragraph; an empty page
        // gives 0.
        if (paragraphs == null || paragraphs.size() == 0) {
            return 0;
        }
        if (which == 1) {
            return paragraphs.getFirst().getCurrentLineStart();
        }
        return paragraphs.getLast().getEndPosition();
    }

    /** Whether y falls on the chapter heading of the page (no note can start there). */
    public final boolean isTextAt(float y) {
        return isInTitle(y);
    }

    /** Top y of a line of the paragraph that starts at paraOffset. */
    public final float getLineTop(long paraOffset, int line, float interval, float lineHeight) {
        return getParaY(paraOffset, line, interval, lineHeight);
    }

    /** Snaps y to the top of the line under it. */
    public final float alignToLine(float y, float interval, float lineHeight, float roundHeight) {
        return getLineYAt(y, interval, lineHeight, roundHeight);
    }

    /** The link mark at a point, or null. */
    public final String getTextAt(float x, float y) {
        return getMarkAt(x, y);
    }

    public final String getText(int paraIndex, int index) {
        return getSummary(paraIndex, index);
    }

    public final void draw(Canvas canvas, float y, Paint paint) {
        drawAtY(canvas, y, paint);
    }

    public final void draw(Canvas canvas, float offset, float y, Paint paint) {
        drawAtPos(canvas, offset, y, paint);
    }

    /** Draws the page with its left edge at x and its top at y. */
    public final void drawAt(Canvas canvas, float x, float y, Paint paint) {
        drawAtPos(canvas, x, y, paint);
    }

    public final void drawPage(Canvas canvas, float x, float y, Paint paint) {
        drawAtPos(canvas, x, y, paint);
    }

    public final void drawPage(Canvas canvas, float y, Paint paint) {
        drawAtY(canvas, y, paint);
    }

    /**
     * Result of locatePosition; every field defaults to 0, which is also the value returned for
     * points outside the text.
     */
    public final class ParaPosition {

        public int paraIndex = 0;
        public int charIndex = 0;
        /** Line of the paragraph under the point. */
        public int lineIndex = 0;
        public float yPos = 0;
    }
}
