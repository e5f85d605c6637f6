/*
 * Adapts TextDraw to the Host interface that TextPanelController uses, so the controller reaches
 * the view's geometry, page list, paint, cursor and flags through one object. Almost every method
 * reads a live TextDraw field or forwards a single call. Results therefore reflect TextDraw's
 * state at the moment of the call, and the setters write straight into TextDraw.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.baidu.shucheng91.bookread.text.textpanel.page.PageRenderer;
import com.baidu.shucheng91.bookread.text.textpanel.page.TextPage;
import com.baidu.shucheng91.favorite.model.ReadRecord;

final class TextDrawHost implements TextPanelController.Host {
    final TextDraw textDraw;

    TextDrawHost(TextDraw draw) {
        this.textDraw = draw;
    }

    @Override
    public final Context getContext() {
        return this.textDraw.context;
    }

    @Override
    public final View getView() {
        // The TextDraw instance itself is the View that is handed out.
        return this.textDraw;
    }

    @Override
    public final float getScrollY() {
        return this.textDraw.scrollY;
    }

    @Override
    public final long getCursorPosition() {
        // The position in the book comes from the cursor's offset, not from the scroll value.
        return this.textDraw.bookCursor.getOffset();
    }

    @Override
    public final int getColumnGap() {
        return this.textDraw.columnGap;
    }

    @Override
    public final int getHeight() {
        return this.textDraw.getHeight();
    }

    @Override
    public final float getLineStep() {
        // Gives the distance between consecutive baselines; for example, a line height of 40 with
        // spacing 8 gives 48.
        return this.textDraw.lineHeight + this.textDraw.lineSpacing;
    }

    @Override
    public final CircularBuffer<TextPage> getPageList() {
        return this.textDraw.pageList;
    }

    @Override
    public final TextDraw.PagePosition findPageAt(float scrollY, boolean scrollDown) {
        // The page lookup and the page-height sums are computed by TextDraw; this host only
        // forwards them.
        return this.textDraw.findPageAt(scrollY, scrollDown);
    }

    @Override
    public final float sumPageHeights(int pageIndex) {
        return this.textDraw.sumPageHeights(pageIndex);
    }

    @Override
    public final int getPageBottom() {
        return this.textDraw.pageBottom;
    }

    @Override
    public final Paint getTextPaint() {
        return this.textDraw.textPaint;
    }

    @Override
    public final TextDraw.LinkTarget getLinkAt(float y) {
        return this.textDraw.getLinkAt(y);
    }

    @Override
    public final int getTextAreaHeight() {
        return this.textDraw.textAreaHeight;
    }

    @Override
    public final int getTextWidth() {
        return this.textDraw.textWidth;
    }

    @Override
    public final int getLineHeight() {
        return this.textDraw.lineHeight;
    }

    @Override
    public final int getLineSpacing() {
        return this.textDraw.lineSpacing;
    }

    @Override
    public final void invalidate() {
        this.textDraw.invalidate();
    }

    @Override
    public final boolean isDirty() {
        return this.textDraw.dirty;
    }

    @Override
    public final boolean isTextOverflow() {
        // True when the text width is larger than the text area height; for example, 720 against
        // 700 gives true.
        return this.textDraw.textWidth > this.textDraw.textAreaHeight;
    }

    @Override
    public final void postRunnable(Runnable runnable) {
        this.textDraw.postRunnable(runnable);
    }

    @Override
    public final void sendRepaintMessage() {
        // Repaint requests travel as message 108 on the tool handler, so the repaint runs on that
        // handler's thread.
        this.textDraw.toolHandler.sendEmptyMessage(108);
    }

    @Override
    public final void setNoteRecord(ReadRecord readRecord) {
        this.textDraw.setCurNoteBean(readRecord);
    }

    @Override
    public final void setAutoScroll(boolean autoScroll) {
        this.textDraw.autoScroll = autoScroll;
    }

    @Override
    public final PageRenderer getPageBuilder() {
        return this.textDraw.pageBuilder;
    }

    @Override
    public final boolean isNoteOpen() {
        return this.textDraw.isNoteVisible();
    }
}
