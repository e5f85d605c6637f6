/*
 * Looks up one page's size off the UI thread, stores it in the adapter's size cache and applies it
 * to the page view if that view still shows the same page.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.os.AsyncTask;

import com.baidu.shucheng91.common.DisplayConfig;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class PageSizeTask extends AsyncTask<Void, Void, DisplayConfig> {

    final PdfPageAdapter adapter;
    private final int pageIndex;
    private final PdfPageView pageView;

    PageSizeTask(PdfPageAdapter adapter, int pageIndex, PdfPageView pageView) {
        this.adapter = adapter;
        this.pageIndex = pageIndex;
        this.pageView = pageView;
    }

    @Override
    protected final DisplayConfig doInBackground(Void... params) {
        DisplayConfig size = adapter.parser.getPageSize(pageIndex);
        
        // A negative width or height is logged and replaced by the default size; a null size
        // passes through unchanged.
        if (size != null && (size.width < 0 || size.height < 0)) {
            ErrorLogger.error("** revise pdf shape: " + pageIndex + " **");
            size = DisplayConfig.getDefault();
        }
        
        return size;
    }

    @Override
    protected final void onPostExecute(DisplayConfig result) {
        super.onPostExecute(result);
        // A null result is stored too, but a later get returns null for it, so the adapter starts
        // another lookup for that page.
        adapter.sizeCache.put(pageIndex, result);

        // The adapter recycles page views, so by now this view may show another page; in that case
        // only the cache is updated.
        if (result != null && pageView.getPage() == pageIndex) {
            pageView.setPage(pageIndex, result);
        }
    }
}
