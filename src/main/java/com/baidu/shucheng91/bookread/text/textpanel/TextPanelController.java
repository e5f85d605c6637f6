/*
 * Turns touches on the reading view into a note selection and draws it. Screen points map to byte
 * offsets through pageAt and offsetAt: in flip mode these use the one shown page, and in other
 * modes they convert y through the scroll offset into a page of the stack. startNote creates the
 * selection, and handleTouch and handleDrag move its ends. Each draw pass paints the rectangles
 * from the page builder and also records where the handles ended up, which hitHandle then uses to
 * tell which handle a later touch grabs. reset and clear drop the shared record as well.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.text.textpanel.page.PageRenderer;
import com.baidu.shucheng91.bookread.text.textpanel.page.TextPage;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Text selection for notes on the reading view. A long press starts a selection at the touched
 * character; dragging the finger (or one of the two handles) moves its end. The selection is kept
 * as the current ReadRecord (start and end byte offsets) of ApplicationInit, where the note popup
 * reads it. Saved notes of the page are the ReadRecords of ApplicationInit.getFavoriteList().
 */
public final class TextPanelController {

    /** What the controller needs from the reading view. */
    public interface Host {
        Context getContext();

        View getView();

        float getScrollY();

        long getCursorPosition();

        int getColumnGap();

        int getHeight();

        float getLineStep();

        CircularBuffer<TextPage> getPageList();

        TextDraw.PagePosition findPageAt(float scrollY, boolean scrollDown);

        float sumPageHeights(int pageIndex);

        int getPageBottom();

        Paint getTextPaint();

        TextDraw.LinkTarget getLinkAt(float y);

        int getTextAreaHeight();

        int getTextWidth();

        int getLineHeight();

        int getLineSpacing();

        void invalidate();

        boolean isDirty();

        boolean isTextOverflow();

        void postRunnable(Runnable runnable);

        void sendRepaintMessage();

        void setNoteRecord(ReadRecord readRecord);

        void setAutoScroll(boolean autoScroll);

        PageRenderer getPageBuilder();

        /** Whether a selection or the note menu is open. */
        boolean isNoteOpen();
    }

    /**
     * Which end of the selection the current touch is moving; NONE means no handle was grabbed.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_START = 1;
    private static final int HANDLE_END = 2;

    private final Host host;
    private final Paint selectionPaint = new Paint();
    private boolean noting;
    private boolean menuShowing;
    private boolean dragging;
    private int handle = HANDLE_NONE;
    private MotionEvent touchStart;
    /**
     * baseY and startX place the start handle, and offsetY and endX the end handle, in screen
     * coordinates; each drawing pass overwrites them with the edges of the drawn rectangles.
     */
    private float baseY;
    private float offsetY;
    private float startX;
    private float endX;
    /**
     * Per-frame flags: the start handle goes on the first page that has selection rectangles, and
     * the end handle is held back until every page is drawn so it lands on the last one.
     */
    private boolean startHandleDrawn;
    private boolean endHandlePending;
    private float endBottom;

    public TextPanelController(Host host) {
        this.host = host;
        selectionPaint.setColor(0x5533B5E5);
        selectionPaint.setStyle(Paint.Style.FILL);
    }

    // ------------------------------------------------------------------ positions

    private boolean isFlipMode() {
        return AppSettings.getInstance().getPageMode() == 1;
    }

    private int paddingTop() {
        return host.getView().getPaddingTop();
    }

    /** The page under screen y and the y inside that page; null when no page is there. */
    private Object[] pageAt(float y) {
        CircularBuffer<TextPage> pages = host.getPageList();
        if (pages == null) {
            return null;
        }
        // Flip mode shows one page, kept in slot 2 of the buffer, so y only loses the top padding.
        if (isFlipMode()) {
            TextPage page = pages.getSlot(2);
            return page == null ? null : new Object[] {page, Float.valueOf(y - paddingTop())};
        }
        if (pages.size() == 0) {
            return null;
        }
        float scrollY = host.getScrollY();
        // Screen y becomes a position along the stack of pages. Example: scrollY 300, y 500 and
        // padding 40 give 300 + 500 - 40 = 760; scrollY -300 with the same y gives -300 - 500 + 40
        // = -760.
        TextDraw.PagePosition position = host.findPageAt(
                scrollY <= 0.0F ? scrollY - y + paddingTop() : scrollY + y - paddingTop(), false);
        // An index from findPageAt that falls outside the buffer counts as no page.
        if (position.pageIndex < 0 || position.pageIndex >= pages.size()) {
            return null;
        }
        TextPage page = pages.get(position.pageIndex);
        return page == null ? null : new Object[] {page, Float.valueOf(position.yOffset)};
    }

    /**
     * Byte offset of the character at x on the line at yPos; startY is the line the selection
     * began on (kept for the caller's walk). -1 when no text is there.
     */
    public final long offsetAt(float x, float startY, float yPos) {
        try {
            Object[] hit = pageAt(yPos);
            if (hit == null) {
                return -1L;
            }
            TextPage page = (TextPage) hit[0];
            float y = ((Float) hit[1]).floatValue();
            if (page.getParagraphs() == null || page.getParagraphs().size() == 0) {
                return -1L;
            }
            // locatePosition turns the in-page y into a paragraph and a character on that line,
            // using the leading space and line step from the settings and host.
            TextPage.ParaPosition position = page.locatePosition(y,
                    AppSettings.getInstance().getLeadingSpace(), host.getLineStep());
            // The search for the character under x starts at the first character of the line
            // (locatePosition gives the line).
            int lineStart = page.getParagraphs().get(position.paraIndex).getLineStart(position.charIndex);
            int charIndex = page.getCharOffsetAt(position.paraIndex, lineStart, x);
            // When x misses every character of the line, the paragraph's id is returned, so the
            // offset still lands in the right paragraph; a negative character id falls back the
            // same way.
            if (charIndex < 0) {
                return page.getParaIdAt(position.paraIndex);
            }
            long offset = page.getCharIdAt(position.paraIndex, charIndex, true);
            return offset < 0 ? page.getParaIdAt(position.paraIndex) : offset;
        } catch (Exception e) {
            ErrorLogger.debug(e);
            return -1L;
        }
    }

    /** Screen y of the top of the line under y. */
    public final float yAt(float y) {
        try {
            Object[] hit = pageAt(y);
            if (hit == null) {
                return y;
            }
            TextPage page = (TextPage) hit[0];
            float inPage = ((Float) hit[1]).floatValue();
            TextPage.ParaPosition position = page.locatePosition(inPage,
                    AppSettings.getInstance().getLeadingSpace(), host.getLineStep());
            // A non-positive line position means no line was found, so y comes back unchanged.
            if (position.yPos <= 0.0F) {
                return y;
            }
            // yPos is the line's bottom within the page, and subtracting lineHeight gives its top.
            // Example: inPage 130, yPos 150 and lineHeight 40 give a top of 110, so y 500 moves up
            // by 20 to 480.
            return y - (inPage - (position.yPos - host.getLineHeight()));
        } catch (Exception e) {
            ErrorLogger.debug(e);
            return y;
        }
    }

    // ------------------------------------------------------------------ selection

    private ReadRecord currentRecord() {
        return ApplicationInit.getCurrentFavorite();
    }

    /** Starts a selection on the character under the long press. */
    public final void startNote(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        long start = offsetAt(x, y, y);
        if (start < 0) {
            return;
        }
        // The end is probed one text size to the right, about one character on. If that probe
        // lands on the same or an earlier offset, for example start 1200 and end 1200, the end
        // becomes 1201, so a new selection never starts empty.
        long end = offsetAt(x + host.getTextPaint().getTextSize(), y, y);
        if (end <= start) {
            end = start + 1;
        }
        ReadRecord record = new ReadRecord();
        record.setStartTime(start);
        record.setEndTime(end);
        ApplicationInit.setCurrentFavorite(record);
        // noting lets handleDrag move the ends, and menuShowing turns on handleTouch and the
        // drawing.
        noting = true;
        menuShowing = true;
        // No handle is held: TextDraw passes the finger's moves to handleDrag, which moves the
        // end, and opens the note bar when it lifts (a "dragging" controller swallows both).
        baseY = yAt(y);
        // Both handles begin on the same line top.
        offsetY = baseY;
        startX = x;
        endX = x;
        host.invalidate();
    }

    /** Moves the dragged end of the selection to the finger. */
    public final boolean handleDrag(MotionEvent event) {
        ReadRecord record = currentRecord();
        if (!noting || record == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // A miss still returns true, so the move is consumed and the selection stays put.
        long offset = offsetAt(x, baseY, y);
        if (offset < 0) {
            return true;
        }
        // The start moves only while it stays below the end, so start < end still holds after a
        // drag.
        if (handle == HANDLE_START) {
            if (offset < record.getEndTime()) {
                record.setStartTime(offset);
                baseY = yAt(y);
                startX = x;
            }
        } else {
            // With the end handle or no handle held, the probe is shifted half a character, so the
            // character under the finger is included once the finger passes its middle. The end
            // moves only while it stays above the start.
            long end = offsetAt(x + host.getTextPaint().getTextSize() / 2F, baseY, y);
            if (end > record.getStartTime()) {
                record.setEndTime(end);
                offsetY = yAt(y);
                endX = x;
            }
        }
        host.invalidate();
        return true;
    }

    /** Touch on an open selection: a handle grabbed, moved or released. */
    public final boolean handleTouch(MotionEvent event) {
        // With no selection open, every event goes to the view.
        if (!menuShowing) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handle = hitHandle(event.getX(), event.getY());
                return handle != HANDLE_NONE;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after the down grabbed a handle; otherwise the event is left to
                // the view.
                return handle != HANDLE_NONE && handleDrag(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before finishDrag clears the handle, so the lift is consumed only when a
                // handle was held.
                boolean handled = handle != HANDLE_NONE;
                finishDrag();
                return handled;
            default:
                return false;
        }
    }

    private int hitHandle(float x, float y) {
        // The hit box reaches one line step to each side and one and a half line steps up and
        // down. Example: line step 60 and a start handle at (100, 400) accept x 40 to 160 and y
        // 310 to 490. The start is tested first, so it wins when the two boxes overlap.
        float slop = host.getLineStep();
        if (Math.abs(x - startX) <= slop && Math.abs(y - baseY) <= slop * 1.5F) {
            return HANDLE_START;
        }
        if (Math.abs(x - endX) <= slop && Math.abs(y - offsetY) <= slop * 1.5F) {
            return HANDLE_END;
        }
        return HANDLE_NONE;
    }

    public final void startTouch(MotionEvent event, boolean noteShowing) {
        // The stored copy is owned here because the framework reuses the dispatched event; the
        // previous copy is recycled before it is replaced.
        if (touchStart != null) {
            touchStart.recycle();
        }
        touchStart = MotionEvent.obtain(event);
        if (noteShowing) {
            handle = hitHandle(event.getX(), event.getY());
        }
    }

    public final MotionEvent getTouchStart() {
        return touchStart;
    }

    public final boolean isDragging() {
        return dragging;
    }

    public final boolean isHandleDragging() {
        return handle != HANDLE_NONE && menuShowing;
    }

    public final void cancelTouch() {
        dragging = false;
        handle = HANDLE_NONE;
    }

    public final void finishDrag() {
        dragging = false;
        handle = HANDLE_NONE;
    }

    /** Whether (x, y) is on a saved note of the page; the note becomes the current one. */
    public final boolean isNoteHit(float x, float y) {
        ArrayList<ReadRecord> notes = ApplicationInit.getFavoriteList();
        if (notes == null || notes.isEmpty()) {
            return false;
        }
        long offset = offsetAt(x, y, y);
        if (offset < 0) {
            return false;
        }
        for (ReadRecord note : notes) {
            // Notes are half-open ranges, so a note from 100 to 200 matches offsets 100 through
            // 199; the first matching note in list order is used.
            if (note != null && note.getStartTime() <= offset && offset < note.getEndTime()) {
                host.setNoteRecord(note);
                return true;
            }
        }
        return false;
    }

    public final void setAnchorY(float y) {
        baseY = y;
    }

    public final float getBaseY() {
        return baseY;
    }

    public final float getOffsetY() {
        return offsetY;
    }

    public final boolean isMenuShowing() {
        return menuShowing;
    }

    public final void hideMenu() {
        menuShowing = false;
        host.invalidate();
    }

    public final void setNoting(boolean noting) {
        this.noting = noting;
        // Turning noting off also closes the menu and drops a held handle, but leaves the shared
        // selection record in place.
        if (!noting) {
            menuShowing = false;
            dragging = false;
            handle = HANDLE_NONE;
        }
    }

    public final void closeNote() {
        reset();
        host.invalidate();
    }

    /** Drops the selection. */
    public final void reset() {
        noting = false;
        menuShowing = false;
        dragging = false;
        handle = HANDLE_NONE;
        // Clearing the shared record is what stops drawNotes and handleDrag, since both return
        // early on a null record.
        ApplicationInit.setCurrentFavorite(null);
    }

    public final void clear() {
        reset();
        // Besides dropping the selection, clear returns the kept down-event copy to the pool.
        if (touchStart != null) {
            touchStart.recycle();
            touchStart = null;
        }
    }

    // ------------------------------------------------------------------ drawing

    /** Flip mode: the selection on the shown page. */
    public final void drawNotes(Canvas canvas) {
        ReadRecord record = currentRecord();
        CircularBuffer<TextPage> pages = host.getPageList();
        if (!menuShowing || record == null || pages == null) {
            return;
        }
        TextPage page = pages.getSlot(2);
        // Reset on every frame so the handle positions come only from this draw.
        startHandleDrawn = false;
        endHandlePending = false;
        if (page != null) {
            drawSelection(canvas, page, record, paddingTop());
        }
        // Drawn after the selection so the end handle sits on top of it; nothing is drawn when no
        // page produced rectangles.
        drawEndHandle(canvas);
    }

    /** Scroll mode: the selection on every page of the stack. */
    public final void drawNotesVertical(Canvas canvas, int chapterId) {
        ReadRecord record = currentRecord();
        CircularBuffer<TextPage> pages = host.getPageList();
        if (!menuShowing || record == null || pages == null) {
            return;
        }
        startHandleDrawn = false;
        endHandlePending = false;
        for (int i = 0; i < pages.size(); i++) {
            TextPage page = pages.get(i);
            if (page != null) {
                // A page's top on screen is the scroll offset, plus the heights of the pages
                // before it, plus the header. Example: scrollY -200, earlier pages summing to 1800
                // and a header of 60 give 1660.
                float top = host.getScrollY() + host.sumPageHeights(i) + TextDraw.headerHeight;
                drawSelection(canvas, page, record, top);
            }
        }
        drawEndHandle(canvas);
    }

    private void drawEndHandle(Canvas canvas) {
        if (endHandlePending) {
            drawHandle(canvas, com.baidu.shucheng91.bookread.text.readfile.TextPage.getEndLine(),
                    com.baidu.shucheng91.bookread.text.readfile.TextPage.getEndCircle(), endX,
                    offsetY, endBottom, false);
        }
    }

    private void drawSelection(Canvas canvas, TextPage page, ReadRecord record, float top) {
        ArrayList<RectF> rects;
        try {
            // The rectangles come in page coordinates, so each one is shifted by the page top the
            // caller passes in.
            rects = host.getPageBuilder().getMarkRects(page, record, page.getPageIndex());
        } catch (Exception e) {
            ErrorLogger.debug(e);
            return;
        }
        if (rects == null || rects.isEmpty()) {
            return;
        }
        for (RectF rect : rects) {
            canvas.drawRect(rect.left, rect.top + top, rect.right, rect.bottom + top, selectionPaint);
        }
        RectF first = rects.get(0);
        RectF last = rects.get(rects.size() - 1);
        // Only the first page with rectangles gets the start handle, and its edges become the
        // start handle's hit point.
        if (!startHandleDrawn) {
            drawHandle(canvas, com.baidu.shucheng91.bookread.text.readfile.TextPage.getStartLine(),
                    com.baidu.shucheng91.bookread.text.readfile.TextPage.getStartCircle(), first.left,
                    first.top + top, first.bottom + top, true);
            startX = first.left;
            baseY = first.top + top;
            startHandleDrawn = true;
        }
        // Every page overwrites the end values, so after the last page they hold that page's last
        // rectangle.
        endX = last.right;
        offsetY = last.top + top;
        endBottom = last.bottom + top;
        endHandlePending = true;
    }

    private static void drawHandle(Canvas canvas, Bitmap line, Bitmap circle, float x, float top,
            float bottom, boolean atStart) {
        // Recycled bitmaps are skipped because drawing one throws; the line is stretched from top
        // to bottom and centred on x.
        if (line != null && !line.isRecycled()) {
            RectF dst = new RectF(x - line.getWidth() / 2F, top, x + line.getWidth() / 2F, bottom);
            canvas.drawBitmap(line, null, dst, null);
        }
        if (circle != null && !circle.isRecycled()) {
            // The start circle sits above the line and the end circle below it, so the two handles
            // point away from the selection.
            float cy = atStart ? top - circle.getHeight() : bottom;
            canvas.drawBitmap(circle, x - circle.getWidth() / 2F, cy, null);
        }
    }
}
