/*
 * Static drawing helpers for the reading status strips: the detail strip's height, text placed
 * against the right padding edge with two vertical rules, and a battery glyph drawn from filled
 * rectangles. Each draw method does nothing when the canvas or paint is null, and a null padding
 * counts as zero on all sides.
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

public  final class ReadInfoDrawUtils {
    public ReadInfoDrawUtils() {
    }

    public static final int getDetailHeight() {
        // When details are visible, this is the dimension rounded to the nearest pixel. Otherwise
        // it is a 2dp strip for footer style 1, else 0.
        return AppSettings.getInstance().isDetailVisible() ? (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5F) : (AppSettings.getInstance().getFooterStyle() == 1 ? CommonUtils.dpToPixelsInt(2.0F) : 0);
    }

    public static void drawRightAligned(Canvas canvas, Paint paint, int viewWidth, int viewHeight, PaddingInsets padding, String leftText) {
        if (canvas != null && paint != null) {
            paint.setTextAlign(Paint.Align.LEFT);
            int paddingLeft = padding != null ? padding.left : 0;
            int paddingTop = padding != null ? padding.top : 0;
            int paddingRight = padding != null ? padding.right : 0;
            int paddingBottom = padding != null ? padding.bottom : 0;
            // The align is LEFT and x subtracts the measured width, so the text's right edge lands
            // on viewWidth minus paddingRight.
            float x = (float) (viewWidth - paddingRight) - paint.measureText(leftText);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float ascentHeight = -metrics.ascent;
            // Centers an ascent-tall box in the padded height, moves down to its baseline, then
            // lifts by the gap between ascent and top. E.g. height 60, top padding 10, ascent -20
            // and top -24: (60-10-20)/2 = 15, then +20, -4 and +10 gives a baseline of 41.
            float y = (viewHeight - paddingTop - paddingBottom - ascentHeight) / 2.0F + ascentHeight - (metrics.ascent - metrics.top) + paddingTop + 0.0F;
            canvas.drawText(leftText, x, y, paint);
        }
    }

    public static void drawRightAlignedOffset(Canvas canvas, Paint paint, int viewWidth, int viewHeight, PaddingInsets padding, String leftText, int txtTop) {
        if (canvas != null && paint != null && !TextUtils.isEmpty(leftText)) {
            paint.setTextAlign(Paint.Align.LEFT);
            int paddingLeft = padding != null ? padding.left : 0;
            int paddingTop = padding != null ? padding.top : 0;
            int paddingRight = padding != null ? padding.right : 0;
            int paddingBottom = padding != null ? padding.bottom : 0;
            float x = (float) (viewWidth - paddingRight) - paint.measureText(leftText);
            // No ascent is added back here, so y is the top of the centered box plus paddingTop,
            // shifted by txtTop.
            float y = (viewHeight - paddingTop - paddingBottom - (-paint.getFontMetrics().ascent)) / 2.0F + paddingTop + txtTop;
            canvas.drawText(leftText, x, y, paint);
        }
    }

    public static void drawBatteryIcon(Canvas canvas, Paint paint, int viewWidth, int viewHeight, PaddingInsets padding, float batteryW, float batteryH, float batteryLevel) {
        if (canvas != null && paint != null) {
            paint.setTextAlign(Paint.Align.LEFT);
            int paddingLeft = padding != null ? padding.left : 0;
            int paddingRight = padding != null ? padding.right : 0;
            int paddingTop = padding != null ? padding.top : 0;
            int paddingBottom = padding != null ? padding.bottom : 0;
            // The glyph's left edge is a fixed 65 units (applyDimension unit 1) in from the right
            // padding edge, whatever batteryW is. y centers batteryH within the padded height.
            float x = (float) (viewWidth - paddingRight) - CommonUtils.applyDimension(1, 65.0F);
            paint.getFontMetrics();
            float y = (viewHeight - paddingTop - paddingBottom - batteryH) / 2.0F + paddingTop + 0.0F;
            float border = CommonUtils.applyDimension(1, 1.0F);
            float batteryHeadH = CommonUtils.applyDimension(1, 4.0F);
            float batteryHeadW = CommonUtils.applyDimension(1, 1.5F);
            // battery head on the right side
            float headX = x + batteryW - batteryHeadW;
            float headY = (batteryH - batteryHeadH) / 2.0F + y;
            canvas.drawRect(headX, headY, headX + batteryHeadW, headY + batteryHeadH, paint);
            // outline: left, top, right, bottom
            canvas.drawRect(x, y, x + border, y + batteryH, paint);
            canvas.drawRect(x, y, x + batteryW - batteryHeadW, y + border, paint);
            // The right border ends at the body edge, leaving batteryHeadW for the head beyond it.
            float rightX = x + batteryW - border - batteryHeadW;
            canvas.drawRect(rightX, y, rightX + border, y + batteryH, paint);
            float bottomY = y + batteryH - border;
            canvas.drawRect(x, bottomY, x + batteryW - batteryHeadW, bottomY + border, paint);
            // fill proportional to the battery level
            float fillLeft = CommonUtils.applyDimension(1, 1.5F);
            float fillTop = CommonUtils.applyDimension(1, 1.5F);
            float fillRight = CommonUtils.applyDimension(1, 3.0F);
            float fillBottom = CommonUtils.applyDimension(1, 1.5F);
            float fillY = fillTop + y;
            // The fill spans the body inside a 1.5-unit left inset and a 3-unit right inset,
            // scaled by batteryLevel. Width 25 and level 0.5 give (25 - 4.5) * 0.5 = 10.25.
            canvas.drawRect(x + fillLeft, fillY, (batteryW - fillLeft - fillRight) * batteryLevel + (fillLeft + x), fillY + (batteryH - fillTop - fillBottom), paint);
        }
    }
}
