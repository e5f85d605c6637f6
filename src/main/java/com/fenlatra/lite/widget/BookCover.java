/*
 * Shows a cover image and, when enabled and a name is set, overlays the name in black 12dp text.
 * The text takes up to two centered lines in a box over the middle 70% of the width, starting near
 * a quarter of the height. Setters only store values and do not trigger a redraw.
 */
package com.fenlatra.lite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class BookCover extends ImageView {

    private boolean showBookName;
    private String bookName;
    private Paint paint;
    private String bookUri;

    public BookCover(Context context) {
        super(context);
    }

    public BookCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCover(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBookName(String name) {
        this.bookName = name;
    }

    public void setShowBookName(boolean showName) {
        showBookName = showName;
    }

    public void setBookUri(String uri) {
        this.bookUri = uri;
    }

    /**
     * Two non-empty URIs match only when equal, two empty or null URIs match, and a mix of empty
     * and non-empty never matches.
     */
    public final boolean matchesBookUri(String uri) {
        boolean matches = false;

        if (!TextUtils.isEmpty(this.bookUri) && !TextUtils.isEmpty(uri)) {
            matches = this.bookUri.equals(uri);
        } else if (TextUtils.isEmpty(this.bookUri) && TextUtils.isEmpty(uri)) {
            matches = true;
        }

        return matches;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showBookName && !TextUtils.isEmpty(this.bookName)) {
            // Built on the first draw that shows a name, then reused.
            if (this.paint == null) {
                this.paint = new Paint();
                this.paint.setColor(Color.BLACK);
                this.paint.setAntiAlias(true);
                this.paint.setTextSize(dpToPx(12));
            }

            int width = getWidth();
            int height = getHeight();
            Rect rect = new Rect(0, 0, 0, 0);

            final double widthScale = 0.7;
            final double topScale = 0.26;
            // Example: width 100 px gives a 70 px area from left 16 to right 86; height 200 px
            // puts the top at 52 px plus 3dp.
            int textAreaWidth = (int) (width * widthScale);
            rect.left = (width - textAreaWidth) / 2 + 1;
            rect.right = rect.left + textAreaWidth;
            rect.top = (int) (height * topScale);
            rect.bottom = textAreaWidth;
            rect.top += dpToPxInt(3);
            rect.bottom += dpToPxInt(6);
            drawBookName(canvas, this.bookName, rect, this.paint);
        }
    }

    /**
     * Each line takes the longest remaining prefix narrower than the box and is centered. If the
     * second line cannot hold the rest, it drops one more character, adds an ellipsis and is drawn
     * flush left. Baselines start at rect.top, one text size plus 1dp apart.
     */
    private void drawBookName(Canvas canvas, String name, Rect rect, Paint paint) {
        int maxLines = 2;
        int textWidth = 0;

        for (int i = 0; i < maxLines; i++) {
            // Gets the max size string.
            int length = name.length();
            // If even one character is too wide, length ends at 0 and drawing stops.
            for (; length > 0; length--) {
                textWidth = (int) paint.measureText(name, 0, length);
                if (textWidth < rect.width()) {
                    break;
                }
            }

            int baseline = (int) (rect.top + (paint.getTextSize() + dpToPxInt(1)) * i);

            // Draws the text.
            if (i == 1 && length < name.length() && length > 1) {
                // Drops the last fitting character and appends an ellipsis.
                String line = name.substring(0, length - 1) + "...";
                canvas.drawText(line, 0 + rect.left, baseline, paint);
                break;
            } else if (length > 0) {
                String line = name.substring(0, length);
                canvas.drawText(line, (rect.width() - textWidth) / 2 + rect.left, baseline, paint);
                // Only the rest is measured on the next pass; if nothing remains, that pass stops.
                name = name.substring(length);
            } else {
                break;
            }
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private int dpToPxInt(float dp) {
        // Adding half before truncating rounds to the nearest pixel: 2.6 px becomes 3.
        return (int) (dpToPx(dp) + 0.5f);
    }
}
