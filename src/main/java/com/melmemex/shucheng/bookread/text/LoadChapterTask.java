/*
 * Loads the page view off the UI thread. The background step takes it from the bookmark store's
 * database and sends message 105 to the activity's handler. The result then decides, on the UI
 * thread, whether message 1 is sent.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.AsyncTask;

import com.nd.android.pandareaderlib.util.ErrorLogger;

final class LoadChapterTask extends AsyncTask {
    final TextViewerActivity activity;

    LoadChapterTask(TextViewerActivity textViewerActivity) {
        this.activity = textViewerActivity;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        return loadChapter();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The result is always a non-null Boolean from loadChapter.
        Boolean bool = (Boolean) obj;
        super.onPostExecute(bool);
        // The flag is cleared before sending, so message 1 goes out at most once each time
        // retainedReady is set.
        if (bool.booleanValue() && this.activity.retainedReady) {
            this.activity.retainedReady = false;
            if (this.activity.uiHandler2 != null) {
                this.activity.uiHandler2.sendEmptyMessage(1);
            }
        }
    }

    private Boolean loadChapter() {
        if (this.activity.bookmarkStore != null) {
            try {
                if (!this.activity.isOnlineReadMode()) {
                    this.activity.pageView = this.activity.bookmarkStore.getDb().getPageView();
                } else {
                    this.activity.pageView = this.activity.bookmarkStore.getDb().getPageView();
                }
            } catch (Exception e) {
                // On failure the activity is closed and false is returned, so neither 105 nor 1 is
                // sent.
                ErrorLogger.debug(e);
                this.activity.finish();
                return Boolean.valueOf(false);
            }
        }
        if (this.activity.uiHandler2 != null) {
            this.activity.uiHandler2.sendEmptyMessage(105);
        }
        return Boolean.valueOf(true);
    }
}
