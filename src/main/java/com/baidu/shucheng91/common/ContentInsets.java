/*
 * Computes the reading page's margins in pixels from the current AppSettings, read afresh on every
 * call, so a settings change takes effect on the next layout or draw. getContentInsets gives the
 * frame's share, left and right only. getInsets adds the configured paddings on top of that share.
 * The x helpers and draw use the same frame width, so layout, hit testing and painting agree.
 * Every method returns a new Rect that callers may change freely.
 */
package com.baidu.shucheng91.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;

/**
 * Margins of the reading page. getInsets() is the space between the screen edge and the text
 * (the left and right margins of the reading settings, in flip mode); getContentInsets() is the
 * part of it taken by the book frame when the frame style is on.
 */
public final class ContentInsets {

    /** Horizontal finger travel (px) that counts as a swipe rather than a tap. */
    public static int tapShiftThreshold = CommonUtils.dpToPixelsInt(10.0F);

    /** Width of the book frame drawn at the page edges with frame style 1. */
    private static final float FRAME_DP = 8.0F;

    private ContentInsets() {
    }

    /** Text margins of the page, in pixels. A new Rect on every call. */
    public static Rect getInsets() {
        AppSettings settings = AppSettings.getInstance();
        // Any page mode other than 1 gets no margins at all, not even the frame.
        if (settings.getPageMode() != 1) {
            return new Rect(0, 0, 0, 0);
        }
        int left = CommonUtils.dpToPixelsInt(settings.getPaddingLeft());
        int right = CommonUtils.dpToPixelsInt(settings.getPaddingRight());
        Rect frame = getContentInsets();
        // Example: paddings of 20px and 24px with a 16px frame give left 36 and right 40. Top and
        // bottom come from the frame, so they are always 0 here.
        return new Rect(left + frame.left, frame.top, right + frame.right, frame.bottom);
    }

    /** Same as getInsets. */
    public static Rect get() {
        return getInsets();
    }

    /** The book frame's share of the margins; empty without a frame. */
    public static Rect getContentInsets() {
        if (AppSettings.getInstance().getBoxStyle() != 1) {
            return new Rect(0, 0, 0, 0);
        }
        // Converted on every call rather than cached.
        int frame = CommonUtils.dpToPixelsInt(FRAME_DP);
        return new Rect(frame, 0, frame, 0);
    }

    /** X where page content starts when the page is drawn at left. */
    public static int adjustLeft(int left) {
        // Example: with insets.left 36 and a 16px frame this gives 20, the padding alone, because
        // the frame strip is drawn separately at the page edge.
        return left - getContentInsets().left;
    }

    /** Page x to screen x: the frame is drawn outside the page area. */
    public static int toScreenX(int x) {
        // Same arithmetic as adjustLeft: the frame width is subtracted, and without a frame x
        // comes back unchanged.
        return x - getContentInsets().left;
    }

    /** Draws the book frame (frame style 1) around a page of the given size. */
    public static void draw(Canvas canvas, int width, int height) {
        Rect frame = getContentInsets();
        // Only left and right are checked because getContentInsets never sets top or bottom.
        if (frame.left == 0 && frame.right == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0x78, 0x5A, 0x3C));
        // Two full-height strips, one along each side, each as wide as the frame. width is the
        // page width passed in, not read from the canvas.
        canvas.drawRect(0, 0, frame.left, height, paint);
        canvas.drawRect(width - frame.right, 0, width, height, paint);
    }
}
