/*
 * Connects PageView to a PdfParser: the links and the drawing for the current page index are
 * delegated to the parser given in the four-argument constructor.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.baidu.shucheng91.bookread.pdf.LinkInfo;
import com.baidu.shucheng91.bookread.pdf.PdfParser;
import com.baidu.shucheng91.common.DisplayConfig;

public class PdfPageView extends PageView {

    private PdfParser parser;

    public PdfPageView(Context context) {
        super(context);
    }

    public PdfPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PdfPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PdfPageView(Context context, PdfParser parser, DisplayConfig docSize) {
        super(context, docSize);
        this.parser = parser;
    }

    @Override
    protected final LinkInfo[] getPageLinks() {
        return parser.getPageLinks(pageIndex);
    }

    @Override
    protected final void drawPage(Bitmap bmp, int screenWidthPixel, int screenHeightPixel, int pageSliceX, int pageSliceY,
                                  int pageSliceWidthPixel, int pageSliceHeightPixel) {
        // Null or recycled bitmaps are skipped, so the parser is never asked to draw into freed
        // memory, such as a bitmap released by recycle().
        if (null != bmp && !bmp.isRecycled())
            parser.drawPage(pageIndex, bmp, screenWidthPixel, screenHeightPixel, pageSliceX, pageSliceY, pageSliceWidthPixel, pageSliceHeightPixel);
    }

}
