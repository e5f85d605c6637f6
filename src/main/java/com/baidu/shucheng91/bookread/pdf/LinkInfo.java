/*
 * Holds one clickable link rectangle and where it leads; the RectF bounds let callers hit-test a
 * tap with the usual RectF methods.
 */
package com.baidu.shucheng91.bookread.pdf;

import android.graphics.RectF;

/**
 * A link area of a PDF page, in page units (points, origin at the top left of the displayed
 * page). It leads to a page of the document (targetPage, zero-based) or to an outside address
 * (uri); targetPage is -1 for an outside link.
 */
public class LinkInfo extends RectF {
    public final int targetPage;
    public final String uri;

    public LinkInfo(float left, float top, float right, float bottom, int targetPage, String uri) {
        super(left, top, right, bottom);
        this.targetPage = targetPage;
        this.uri = uri;
    }

    /**
     * A link counts as internal exactly when targetPage is 0 or more; PdfParser builds outside
     * links with -1 and a non-null uri.
     */
    public boolean isInternal() {
        return targetPage >= 0;
    }
}
