/*
 * Draws translucent rectangles over a page view: search hits in blue, and link areas in orange
 * only while link highlighting is on, with both skipped while the page is still loading.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.baidu.shucheng91.bookread.pdf.LinkInfo;

final class LinkHighlightView extends View {

    final PageView pageView;

    LinkHighlightView(PageView pageView, Context context) {
        super(context);
        this.pageView = pageView;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Converts page coordinates to view pixels; for example page scale 1.0, view width 540 and
        // scaled page width 1080 give 0.5, so a box at left 100 is drawn at 50.
        float scale = pageView.scale * (float) getWidth() / (float) pageView.scaledSize.width;

        // The Paint is created on the first draw, stored on the page view and reused by every
        // later draw.
        if (pageView.paint == null) {
            pageView.paint = new Paint();
        }

        if (!pageView.loading && pageView.searchBoxes != null) {
            pageView.paint.setColor(0x805555FF);
            for (RectF rect : pageView.searchBoxes) {
                canvas.drawRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, pageView.paint);
            }
        }

        if (!pageView.loading && pageView.linkInfos != null && pageView.linkHighlighting) {
            pageView.paint.setColor(0x80FFCC88);
            for (RectF area : pageView.linkInfos) {
                canvas.drawRect(area.left * scale, area.top * scale, area.right * scale, area.bottom * scale, pageView.paint);
            }
        }
    }
}
