/*
 * Supplies one page view per PDF page, with the page count taken from the parser. Page sizes are
 * cached by position: a cached size is applied at once; otherwise the view shows its loading state
 * while a PageSizeTask fetches the size in the background, and the size is fetched inline if that
 * task cannot be started.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.shucheng91.bookread.pdf.PdfParser;
import com.baidu.shucheng91.common.DisplayConfig;

public final class PdfPageAdapter extends BaseAdapter {

    private final Context context;
    final PdfParser parser;
    /**
     * Filled by PageSizeTask and by the inline fallback below, and emptied by clearCache.
     */
    final SparseArray<DisplayConfig> sizeCache = new SparseArray<DisplayConfig>();

    public PdfPageAdapter(Context context, PdfParser parser) {
        this.context = context;
        this.parser = parser;
    }

    @Override
    public final int getCount() {
        return parser.countPages();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PdfPageView pageView;

        if (convertView == null) {
            // A new page view is sized to the list's current width and height.
            pageView = new PdfPageView(context, parser, new DisplayConfig(parent.getWidth(), parent.getHeight()));
        } else {
            pageView = (PdfPageView) convertView;
        }

        DisplayConfig pageSize = sizeCache.get(position);

        if (pageSize != null) {
            pageView.setPage(position, pageSize);
        } else {
            pageView.startLoading(position);
            AsyncTask<Void, Void, DisplayConfig> sizingTask = new PageSizeTask(this, position, pageView);

            try {
                sizingTask.execute();
            } catch (Exception e) {
                // Same steps as PageSizeTask, run on the calling thread: negative sizes become the
                // default, the result is cached, and it is applied only if the view still shows
                // this position.
                pageSize = parser.getPageSize(position);
                
                if (pageSize != null && (pageSize.width < 0 || pageSize.height < 0)) {
                    pageSize = DisplayConfig.getDefault();
                }
                
                sizeCache.put(position, pageSize);
                if (pageSize != null && pageView.getPage() == position) {
                    pageView.setPage(position, pageSize);
                }
            }
        }
        return pageView;
    }

    /**
     * Forces every page size to be fetched again on that page's next bind.
     */
    public final void clearCache() {
        sizeCache.clear();
    }
}
