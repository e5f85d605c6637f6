/*
 * Posted 200 ms after a page render starts; shows the loading spinner only if the render has not
 * yet finished, because finishing sets the spinner to null.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.view.View;

final class LoadingIndicatorRunnable implements Runnable {

    final PageRenderTask task;

    LoadingIndicatorRunnable(PageRenderTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.view.loadingBar != null) {
            task.view.loadingBar.setVisibility(View.VISIBLE);
        }
    }
}
