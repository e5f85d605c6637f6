/*
 * Runs after a batch import started from the search page: it reaches the search page through its
 * owner chain, sends the book-changed broadcast and marks the search loader's content as changed
 * so the result is built again.
 */
package com.fenlatra.lite.ui.local;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.fenlatra.lite.ui.book.BookBroadcasts;

/**
 * After an import from the search page: tells the shelf and reloads the search result, where the
 * imported books are now marked.
 */
final class SearchReloadRunnable implements Runnable {
    final SearchBatchRunnable owner;

    SearchReloadRunnable(SearchBatchRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SearchFragment fragment = owner.owner.fragment;
        FragmentActivity activity = fragment.getActivity();
        // The page may have lost its activity while the import ran; then nothing is sent or
        // reloaded.
        if (activity == null) {
            return;
        }
        BookBroadcasts.sendBookChanged(activity);
        Loader<?> loader = fragment.getLoaderManager().getLoader(SearchFragment.LOADER_ID);
        if (loader instanceof FilterAllAsyncTaskLoader) {
            // onContentChanged reloads at once when the loader is started, and otherwise only
            // flags the change for its next start.
            loader.onContentChanged();
        }
    }
}
