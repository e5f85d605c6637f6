/*
 * Shared painter for the reading page's status areas and for one positioned text line. Callers
 * store the header, footer and detail texts, the battery level and the display metrics, and the
 * draw methods read that state. drawHeader and drawFooter draw the chapter name and then the clock
 * and battery. drawDetailAndProgress draws the progress text, the detail text and a tick ruler,
 * shifted by the available screen height. drawTextLine draws text laid out by layoutText or
 * setTextPositions. The clock, battery, detail and progress drawing all reuse one Paint, whose
 * colour is reset before each use, and draw only when the layout mode is 1.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.common.NavigationBarUtils;
import com.baidu.shucheng91.common.view.PaddingInsets;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ReadInfoPainter {
    /**
     * Created on the first getInstance() call and then shared, so texts and levels set by one
     * caller are seen by all.
     */
    public static ReadInfoPainter instance = null;
    private String headerText;
    /**
     * Interleaved x and y pairs, one pair per character of text, in the form drawPosText expects.
     */
    private float[] charPositions;
    private Paint textPaint;
    private Paint panelPaint;
    private Paint linePaint;
    private DisplayMetrics displayMetrics;
    private String text;
    private String footerText;
    private String detailText;
    private int mode;
    private float batteryLevel;
    private float offset;
    private float progress;
    private boolean enabled;
    private String chapterName;

    private ReadInfoPainter() {
        this.batteryLevel = 1.0F;
        this.offset = 0.0F;
        this.enabled = false;
        // panelPaint is the single Paint reused for the clock, battery, detail and progress
        // drawing.
        this.mode = 2;
        this.panelPaint = ReadPaintUtils.createTextPaint();
    }

    public static ReadInfoPainter getInstance() {
        if (instance == null) {
            instance = new ReadInfoPainter();
        }

        return instance;
    }

    public final String getText() {
        return this.text;
    }

    public final float[] getCharPositions() {
        return this.charPositions;
    }

    /**
     * Stores the given array as is. It must hold two floats per character for drawTextLine.
     */
    public final void setTextPositions(String text, float[] pos) {
        this.charPositions = pos;
        this.text = text;
    }

    /**
     * Copies the x positions and assigns row baselines. A character whose x does not exceed the
     * previous one starts a new row, one height lower, unless the previous x equals
     * TextTypesetter.newlineOffset. E.g. pos 0,10,20,0,10 with baseY 100 and height 30 puts the
     * last two characters at 130 and returns 160. pos needs at least text.length() entries, and
     * empty text returns baseY plus height.
     */
    public final float layoutText(String text, float[] pos, float baseY, float height) {
        this.charPositions = new float[text.length() * 2];
        this.text = text;
        int len = text.length();

        for (int i = 0; i < len; ++i) {
            if (i > 0 && pos[i] <= pos[i - 1] && pos[i - 1] != TextTypesetter.newlineOffset) {
                baseY += height;
            }

            this.charPositions[i * 2] = pos[i];
            this.charPositions[i * 2 + 1] = baseY;
        }

        baseY += height;
        return baseY;
    }

    public final void drawTextLine(Canvas canvas) {
        if (this.textPaint != null && !TextUtils.isEmpty(this.text) && this.charPositions != null) {
            canvas.drawPosText(this.text, this.charPositions, this.textPaint);
            // Built once from the text paint on the first draw. Later changes to the text paint
            // reach it only through the colour set below.
            if (this.linePaint == null) {
                this.linePaint = new Paint(this.textPaint);
                this.linePaint.setFakeBoldText(true);
                this.linePaint.setTextSize(120.0F);
            }

            this.linePaint.setColor(AppSettings.getInstance().getLineColor());
            Rect content = ContentInsets.getContentInsets();
            // The array's last element is the last character's baseline. The rule therefore sits a
            // third of the text size under the last row and runs from indentWidth to the right
            // content edge.
            float lastBaselineY = this.charPositions[this.charPositions.length - 1];
            float lineY = lastBaselineY + this.textPaint.getTextSize() / 3.0F;
            canvas.drawLine(TextDraw.indentWidth, lineY, (float) (canvas.getWidth() - TextDraw.endMargin - content.right), lineY, this.linePaint);
        }
    }

    /**
     * Alias of setTextPaint. getPaint likewise reads textPaint.
     */
    public final void setPaint(Paint paint) {
        setTextPaint(paint);
    }

    public final Paint getPaint() {
        return getTextPaint();
    }

    public final void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    public final Paint getTextPaint() {
        return this.textPaint;
    }

    /**
     * Runs only when details are visible. Each of the three parts also needs layout mode 1, and
     * the detail and ruler parts need non-empty text.
     */
    public final void drawDetailAndProgress(Canvas canvas, String progressText) {
        if (AppSettings.getInstance().isDetailVisible()) {
            Paint progressTextPaint = this.panelPaint;
            if (canvas != null && progressTextPaint != null && ReadPaintUtils.isVerticalLayout()) {
                progressTextPaint.setColor(AppSettings.getInstance().getFontColor());
                // The progress text goes right-aligned in a strip of detail height, shifted down
                // by getAvailableHeight().
                ReadInfoDrawUtils.drawRightAlignedOffset(canvas, progressTextPaint, canvas.getWidth(),
                        (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5F),
                        ReadPaintUtils.createPaddingWithInset(), progressText, getInstance().getAvailableHeight());
            }

            Paint detailPaint = this.panelPaint;
            String detail = this.detailText;
            if (canvas != null && detailPaint != null && ReadPaintUtils.isVerticalLayout()) {
                detailPaint.setColor(AppSettings.getInstance().getFontColor());
                int viewWidth = canvas.getWidth();
                int viewHeight = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5F);
                PaddingInsets padding = ReadPaintUtils.createPaddingWithInset();
                int availableHeight = getInstance().getAvailableHeight();
                if (canvas != null && detailPaint != null && !TextUtils.isEmpty(detail)) {
                    detailPaint.setTextAlign(Paint.Align.LEFT);
                    int paddingLeft = padding != null ? padding.left : 0;
                    int paddingTop = padding != null ? padding.top : 0;
                    int paddingRight = padding != null ? padding.right : 0;
                    int paddingBottom = padding != null ? padding.bottom : 0;
                    float ascentHeight = -detailPaint.getFontMetrics().ascent;
                    // The detail text is cut with an ellipsis to leave 40 units free and is drawn
                    // left-aligned at paddingLeft. Its baseline is centered and then moved by
                    // availableHeight minus paddingTop.
                    canvas.drawText(ReadPaintUtils.truncateWithEllipsis(detailPaint, viewWidth, padding, CommonUtils.applyDimension(1, 40.0F), detail),
                            (float) paddingLeft,
                            (viewHeight - paddingTop - paddingBottom - ascentHeight) / 2.0F + ascentHeight - paddingTop + availableHeight,
                            detailPaint);
                }
            }

            Paint progressPaint = this.panelPaint;
            if (canvas != null && progressPaint != null && ReadPaintUtils.isVerticalLayout()) {
                progressPaint.setColor(AppSettings.getInstance().getFontColor());
                int viewWidth = canvas.getWidth();
                int viewHeight = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_progress_height) + 0.5F);
                PaddingInsets padding = ReadPaintUtils.createPaddingWithInset();
                getInstance().getAvailableHeight();
                if (canvas != null && progressPaint != null && !TextUtils.isEmpty(progressText)) {
                    progressPaint.setTextAlign(Paint.Align.LEFT);
                    int paddingLeft = padding != null ? padding.left : 0;
                    int paddingTop = padding != null ? padding.top : 0;
                    int paddingRight = padding != null ? padding.right : 0;
                    progressPaint.getFontMetrics();
                    float sx = (float) paddingLeft;
                    // The ruler runs along the canvas height minus 2, between the padding edges,
                    // and its ticks rise from it.
                    float sy = (float) (canvas.getHeight() - 2);
                    float ex = (float) (viewWidth - paddingRight);
                    canvas.drawLine(sx, sy, ex, sy, progressPaint);
                    // 40 ticks: a long one every 5th, short ones in between
                    float pointStep = (ex - sx) / 8.0F / 5.0F;
                    for (int i = 0; i <= 40; ++i) {
                        float pointX = sx + (float) i * pointStep;
                        if (i % 5 == 0) {
                            canvas.drawLine(pointX, sy - (float) viewHeight, pointX, sy, progressPaint);
                        } else {
                            canvas.drawLine(pointX, sy - (float) (viewHeight / 2), pointX, sy, progressPaint);
                        }
                    }
                    return;
                }
            }
        }

    }

    public final void drawHeader(Canvas canvas) {
        if (AppSettings.getInstance().isChapterNameEnabled()) {
            // A new text paint is created on each call for the chapter name.
            ChapterNameDrawer.drawChapterName(canvas, ReadPaintUtils.createTextPaint(), this.headerText);
        }

        this.drawTime(canvas);
    }

    public final void drawFooter(Canvas canvas) {
        // The footer's chapter name also needs non-empty footerText. The clock and battery are
        // drawn either way.
        if (AppSettings.getInstance().isChapterNameEnabled() && !TextUtils.isEmpty(this.footerText)) {
            ChapterNameDrawer.drawChapterName(canvas, ReadPaintUtils.createTextPaint(), this.footerText);
        }

        this.drawTime(canvas);
    }

    private void drawTime(Canvas canvas) {
        // The clock is 24-hour HH:mm in the default locale, right-aligned within the chapter-name
        // strip's height using its padding.
        DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Paint timePaint = this.panelPaint;
        String currentTime = formatter.format(new Date());
        if (canvas != null && timePaint != null && ReadPaintUtils.isVerticalLayout()) {
            timePaint.setColor(AppSettings.getInstance().getFontColor());
            ReadInfoDrawUtils.drawRightAligned(canvas, timePaint, canvas.getWidth(),
                    ApplicationInit.appContext.getResources().getDimensionPixelSize(R.dimen.read_ui_real_chapter_name_height),
                    ReadPaintUtils.createChapterNamePadding(), currentTime);
        }

        Paint batteryPaint = this.panelPaint;
        // The battery fill fraction is read from batteryLevel. Its default of 1.0 draws a full bar.
        float scale = this.batteryLevel;
        if (canvas != null && batteryPaint != null && ReadPaintUtils.isVerticalLayout()) {
            batteryPaint.setColor(AppSettings.getInstance().getFontColor());
            // The battery glyph is 25 by 10 units and is placed by drawBatteryIcon 65 units left
            // of the right padding edge.
            ReadInfoDrawUtils.drawBatteryIcon(canvas, batteryPaint, canvas.getWidth(),
                    ApplicationInit.appContext.getResources().getDimensionPixelSize(R.dimen.read_ui_real_chapter_name_height),
                    ReadPaintUtils.createChapterNamePadding(), CommonUtils.applyDimension(1, 25.0F),
                    CommonUtils.applyDimension(1, 10.0F), scale);
        }
    }

    public final void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public final void setFooter(String footer) {
        this.footerText = footer;
    }

    public final String getFooter() {
        return this.footerText;
    }

    public final void setHeader(String header) {
        this.headerText = header;
    }

    public final String getHeader() {
        return this.headerText;
    }

    public final void setDetail(String detail) {
        this.detailText = detail;
    }

    public static float getHeaderHeight() {
        // The chapter-name strip height rounded to whole pixels, or 0 when chapter names are off.
        return AppSettings.getInstance().isChapterNameEnabled() ? (float) ((int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5F)) : 0.0F;
    }

    public static float getDetailHeight() {
        return (float) ReadInfoDrawUtils.getDetailHeight();
    }

    public final void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public final void setBatteryLevel(float level) {
        this.batteryLevel = level;
    }

    public final void setOffset(float offsetY) {
        this.offset = offsetY;
    }

    public final float getOffset() {
        return this.offset;
    }

    public final void setProgress(float readProgress) {
        this.progress = readProgress;
    }

    /** Progress as page of total pages (the page snapshot's numbers). */
    public final void setProgress(int page, int total) {
        // Casts before dividing, so page 3 of 12 gives 0.25 rather than 0. A total of 0 or less
        // yields 0.
        this.progress = total > 0 ? (float) page / total : 0.0F;
    }

    public final float getProgress() {
        return this.progress;
    }

    /**
     * Screen height minus the detail strip, and minus the navigation bar when not in full screen.
     * It is 0 until setDisplayMetrics is called. E.g. 1920 - 60 - 120 = 1740.
     */
    private int getAvailableHeight() {
        int normal = 0;
        if (this.displayMetrics != null) {
            normal = this.displayMetrics.heightPixels - ReadInfoDrawUtils.getDetailHeight();
            if (!AppSettings.getInstance().isFullScreen()) {
                normal -= NavigationBarUtils.getNavigationBarHeight();
            }
        }

        return normal;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return this.mode;
    }
}
