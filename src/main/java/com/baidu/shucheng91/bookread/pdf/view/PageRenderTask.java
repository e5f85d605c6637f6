/*
 * Renders a whole page into its view's bitmap on a background thread, then shows it on the UI
 * thread. Beforehand the activity's progress bar is hidden, the old image cleared and an invisible
 * spinner added that becomes visible only after 200 ms; afterwards the spinner is removed, the
 * bitmap and page links installed, and the progress bar shown again.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.baidu.shucheng91.bookread.pdf.LinkInfo;
import com.melmemex.zhuishu.R;

final class PageRenderTask extends AsyncTask<Void, Void, LinkInfo[]> {

    private final int width;
    private final int height;
    final PageView view;

    PageRenderTask(PageView view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    protected final LinkInfo[] doInBackground(Void... params) {
        // Draws the full page from origin 0,0 at the requested size, then fetches its links on the
        // same background thread.
        view.drawPage(view.bitmap, width, height, 0, 0, width, height);
        return view.getPageLinks();
    }

    @Override
    protected final void onPostExecute(LinkInfo[] result) {
        view.removeView(view.loadingBar);
        // Nulling the spinner makes a still-pending LoadingIndicatorRunnable do nothing, so a fast
        // render never flashes it.
        view.loadingBar = null;
        view.imageView.setImageBitmap(view.bitmap);
        view.linkInfos = result;
        view.invalidate();
        if (view.context != null && view.context instanceof PdfViewActivity) {
            ((PdfViewActivity) view.context).showProgressBar();
        }
    }

    @Override
    protected final void onPreExecute() {
        if (view.context != null && view.context instanceof PdfViewActivity) {
            ((PdfViewActivity) view.context).hideProgressBar();
        }
        view.imageView.setImageBitmap(null);
        // A spinner still present from an earlier render is kept, and no second delayed show is
        // posted.
        if (view.loadingBar == null) {
            view.loadingBar = new ProgressBar(view.context);
            view.loadingBar.setIndeterminateDrawable(view.getResources().getDrawable(R.drawable.lite_tag_loading_layer));
            view.addView(view.loadingBar);
            view.loadingBar.setVisibility(View.INVISIBLE);
            view.handler.postDelayed(new LoadingIndicatorRunnable(this), 200);
        }
    }
}
