/*
 * Runnable for a worker thread that gets one recommended book's cover bitmap and hands it to the
 * UI thread for its TopPanelItem. It tries the book cache's cover file first and falls back to
 * reading the cover URL directly. Any failure is logged and leaves the slot's image unchanged.
 */
package com.fenlatra.lite.ui.follow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.fenlatra.lite.net.response.model.RecommendBook;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a recommended book's cover (worker thread) and shows it in its top panel slot.
 */
final class CoverLoadTask implements Runnable {
    final FollowFragment fragment;
    final RecommendBook book;
    final FollowFragment.TopPanelItem item;

    CoverLoadTask(FollowFragment fragment, RecommendBook book, FollowFragment.TopPanelItem item) {
        this.fragment = fragment;
        this.book = book;
        this.item = item;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(book.bookId)) {
                // Saved under the book's cover path, so the shelf cover of the same book reuses it.
                String path = BookCacheHelper.downloadCover(book.bookId, book.coverUrl);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            }
            // Reached when the book has no id, the cache gave no existing file, or decoding that
            // file failed; the 15 s timeouts bound the direct fetch.
            if (bitmap == null) {
                HttpURLConnection connection = (HttpURLConnection) new URL(book.coverUrl).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        // Copied into a final local so the UI-thread runnable can capture it.
        final Bitmap cover = bitmap;
        Activity activity = fragment.getActivity();
        // Nothing is posted when decoding failed or the fragment is detached, since getActivity
        // then returns null.
        if (cover != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, at the moment the image is actually set.
                    if (item.coverView != null) {
                        item.coverView.setImageBitmap(cover);
                    }
                }
            });
        }
    }
}
