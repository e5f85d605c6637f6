/*
 * Paints a one-line chapter title onto a reading canvas, shortened with an ellipsis so it fits the
 * width. drawChapterName acts only in vertical layout. It sets the paint to the app's text colour
 * and passes the full canvas width, a height from a dimension resource and padding from
 * ReadPaintUtils to drawTextInRect, which picks the baseline and draws.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.view.PaddingInsets;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

public final class ChapterNameDrawer {
    public static void drawChapterName(Canvas canvas, Paint paint, String title) {
        if (canvas != null && paint != null && ReadPaintUtils.isVerticalLayout()) {
            paint.setColor(AppSettings.getInstance().getTextColor());
            drawTextInRect(canvas, paint, canvas.getWidth(), ApplicationInit.appContext.getResources().getDimensionPixelSize(R.dimen.read_ui_real_chapter_name_height), ReadPaintUtils.createChapterNamePadding(), title);
        }
    }

    /**
     * Draws nothing when the canvas or paint is null or the text is empty; null insets count as
     * zero padding on every side.
     */
    public static void drawTextInRect(Canvas canvas, Paint paint, int width, int height, PaddingInsets insets, String text) {
        int bottom = 0;
        if (canvas != null && paint != null && !TextUtils.isEmpty(text)) {
            int top;
            int left = insets != null ? insets.left : 0;
            if (insets != null) {
                top = insets.top;
            } else {
                top = 0;
            }
            if (insets != null) {
                int right = insets.right;
            }
            if (insets != null) {
                bottom = insets.bottom;
            }
            float f = (float) left;
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float ascent = -fontMetrics.ascent;
            // centre the baseline vertically inside the padded area
            float y = (height - top - bottom - ascent) / 2.0f + ascent - (fontMetrics.ascent - fontMetrics.top);
            // The width, the insets and the value from CommonUtils.applyDimension(1, 70) go to
            // ReadPaintUtils, which shortens the text before it is drawn at the left padding.
            String truncateWithEllipsis = ReadPaintUtils.truncateWithEllipsis(paint, width, insets, CommonUtils.applyDimension(1, 70.0f), text);
            canvas.drawText(truncateWithEllipsis, f, y + ((float) top), paint);
        }
    }
}
