/*
 * Loads the shelf recommendations in the background. It builds a signed request for action 12004
 * from device parameters and an empty book id, then fetches and parses it through the shared
 * cache. Each returned book item is mapped into a RecommendBook. The result is always a list,
 * never null, and it is empty when nothing usable came back.
 */
package com.fenlatra.lite.ui.follow;

import android.content.Context;

import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.net.response.model.RecommendBook;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.url.UrlBuilder;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the books recommended on the bookshelf (the recommendation action 12004 without a book)
 * for the top panel.
 */
public class RecommendBooksAsyncTaskLoader extends SuperAsyncTaskLoader<List<RecommendBook>> {

    public RecommendBooksAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public List<RecommendBook> loadInBackground() {
        List<RecommendBook> books = new ArrayList<RecommendBook>();
        try {
            DeviceInfo device = DeviceInfo.getInstance();
            // The device's protocol version, channel, version name and source type form the query.
            // The book parameters, built from an empty id, are appended after "&", so no single
            // book is named.
            String params = UrlBuilder.chapterMixedParams(device.getProtocolVersion(), device.getChannel(),
                    device.getVersionName(), device.getSourceType());
            String url = UrlBuilder.signedUrl(RecordCacheOps.getName(), 12004, params + "&" + UrlBuilder.bookParams(""));
            // The shared cache and the current time go to Fetcher together with the signed URL.
            ParseResult parsed = Fetcher.fetchPtlAction(CacheManager.getCache(), System.currentTimeMillis(), url);
            // Another result type, or a parse without success, leaves the list empty.
            if (parsed instanceof BookInfo.BookListResult && parsed.success) {
                BookInfo.BookListResult list = (BookInfo.BookListResult) parsed;
                if (list.books != null) {
                    for (BookInfo.BookItem item : list.books) {
                        // Null entries are skipped rather than ending the whole list.
                        if (item == null) {
                            continue;
                        }
                        RecommendBook book = new RecommendBook();
                        // The numeric id becomes its string form, e.g. 1024 becomes "1024".
                        book.bookId = String.valueOf(item.bookId);
                        book.name = item.name;
                        book.coverUrl = item.coverUrl;
                        book.detailUrl = item.url;
                        book.author = String.valueOf(item.bookId);
                        books.add(book);
                    }
                }
            }
        } catch (Exception e) {
            // The list is returned after the catch, so books mapped before an exception are still
            // delivered.
            ErrorLogger.e(e);
        }
        return books;
    }
}
