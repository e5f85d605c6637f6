/*
 * Factory helpers for the status-area drawing: a fresh anti-aliased Paint with the settings font
 * colour and the resource text size, padding sets built from dimension resources and content
 * insets, a layout-mode check, and ellipsis truncation measured with a given Paint. Settings and
 * resources are read on every call, so each result follows the current configuration.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.common.view.PaddingInsets;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

/**
 * Helper methods for creating Paint/Padding configurations used by read info drawing.
 */
public final class ReadPaintUtils {
    /**
     * Returns true when the layout mode setting is 1.
     */
    public static boolean isVerticalLayout() {
        return AppSettings.getInstance().getLayoutMode() == 1;
    }

    /**
     * Basic Paint used for read panel drawing.
     */
    public static Paint createTextPaint() {
        // A new Paint on each call, so a caller can change its colour or alignment without
        // affecting others.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(AppSettings.getInstance().getFontColor());
        float textSize = ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_textsize);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Padding for bottom info area.
     */
    public static PaddingInsets createPadding() {
        // Dimensions are rounded to whole pixels. Left and right share one value, and top and
        // bottom share another.
        int px = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_padding_lr) + 0.5F);
        int py = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_padding_tb) + 0.5F);
        return new PaddingInsets(px, py, px, py);
    }

    /**
     * Padding used for bottom info area with extra insets applied.
     */
    public static PaddingInsets createPaddingWithInset() {
        PaddingInsets pad = createPadding();
        Rect cl = ContentInsets.getContentInsets();
        // The left padding shrinks by the content inset's left and the right padding grows by 4dp.
        // E.g. a left padding of 32 with an inset of 12 becomes 20.
        pad.left -= cl.left;
        pad.right += CommonUtils.dpToPixelsInt(4.0F);
        return pad;
    }

    /**
     * Padding for chapter name area.
     */
    public static PaddingInsets createChapterNamePadding() {
        int px = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_padding_lr) + 0.5F);
        int py = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_padding_tb) + 0.5F);
        // The bottom padding is 0 here, unlike in createPadding.
        PaddingInsets pad = new PaddingInsets(px, py, px, 0);
        Rect cl = ContentInsets.getContentInsets();
        pad.left -= cl.left;
        pad.right += CommonUtils.dpToPixelsInt(4.0F);
        return pad;
    }

    /**
     * Truncate text with ellipsis to fit available width.
     */
    public static String truncateWithEllipsis(Paint paint, int viewWidth, PaddingInsets padding, float reservedExtraPx, String text) {
        if (paint != null && !TextUtils.isEmpty(text)) {
            int paddingLeft = padding != null ? padding.left : 0;
            int paddingRight = padding != null ? padding.right : 0;
            float availableWidth = viewWidth - paddingLeft - paddingRight - reservedExtraPx;
            // The comparison is strict, so text exactly as wide as the space is still truncated.
            if (paint.measureText(text) < availableWidth) {
                return text;
            }

            int len = text.length();
            // Finds the first prefix whose width with the ellipsis reaches the space, and keeps
            // one character fewer. With a space of 100 and "abcd..." measuring 104, the result is
            // "abc...". i = 0 never cuts, and if no prefix reaches the space the text comes back
            // whole.
            for (int i = 0; i < len; i++) {
                String sub = text.substring(0, i);
                if (paint.measureText(sub + "...") >= availableWidth && i - 1 >= 0) {
                    text = text.substring(0, i - 1) + "...";
                    break;
                }
            }
        }
        // A null paint or empty text is returned unchanged.
        return text;
    }
}
