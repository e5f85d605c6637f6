/*
 * Reads all book rows from BookDb in one pass and closes the store. It then asks for each book's
 * info one request at a time, and stops between books once the load is cancelled. Each book goes
 * through checkBook, which compares the latest chapter with the saved entry and saves a new entry.
 * The returned UpdateResult holds the ids of books marked as updated in this run.
 */
package com.fenlatra.lite.ui.follow;

import android.content.Context;
import android.text.TextUtils;

import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.c.helper.EntryCacheOps;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.c.store.BookDb;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.storage.UpdateInfo;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.url.UrlBuilder;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checks the online books of the shelf for new chapters: asks the book-info action (13101) for each
 * book's latest chapter and, when it differs from the stored one, saves the update mark that the
 * shelf shows as a badge and count.
 */
public class UpdateChapterAsyncTaskLoader extends SuperAsyncTaskLoader<UpdateResult> {

    public UpdateChapterAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public UpdateResult loadInBackground() {
        UpdateResult result = new UpdateResult();
        ArrayList<BookRow> books = new ArrayList<BookRow>();
        // Declared outside the try, so finally closes it only when getInstance succeeded.
        BookDb store = null;
        try {
            store = BookDb.getInstance();
            store.open();
            HashMap<String, BookRow> map = store.getAllMap();
            if (map != null) {
                // Rows are copied out so the store can be closed before the slow network requests.
                books.addAll(map.values());
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        for (BookRow book : books) {
            // Cancellation is checked only between books; a request already running goes to its
            // end.
            if (isLoadInBackgroundCanceled()) {
                break;
            }
            if (book == null || TextUtils.isEmpty(book.getBookId())) {
                // Rows without a book id cannot be asked about and are skipped.
                continue;
            }
            try {
                checkBook(book, result);
            } catch (Exception e) {
                // One failing book is logged, and the check goes on with the next one.
                ErrorLogger.e(e);
            }
        }
        return result;
    }

    private static void checkBook(BookRow book, UpdateResult result) {
        String bookId = book.getBookId();
        String siteId = book.getSiteId();
        String url = UrlBuilder.signedUrl(RecordCacheOps.getName(), 13101,
                UrlBuilder.bookSiteParams(bookId, siteId));
        ParseResult parsed = Fetcher.fetchPtlAction(CacheManager.getCache(), System.currentTimeMillis(), url);
        // A failed request, or another result type, leaves the saved entry unchanged.
        if (!(parsed instanceof BookInfo.BookInfoData) || !parsed.success) {
            return;
        }
        BookInfo.BookInfoData data = (BookInfo.BookInfoData) parsed;
        // With no latest chapter name there is nothing to compare, so nothing is saved.
        if (TextUtils.isEmpty(data.lastChapterName)) {
            return;
        }
        UpdateInfo old = EntryCacheOps.loadEntry(bookId);
        String oldChapter = old != null ? old.getSubtitle() : null;
        // The same latest chapter as the saved one means no change; a book with no saved entry
        // always goes on to be saved.
        if (old != null && TextUtils.equals(oldChapter, data.lastChapterName)) {
            return;
        }
        // A book seen for the first time only records its latest chapter; a changed latest chapter
        // marks an update, adding to the count of unread updates.
        boolean update = old != null;
        // Opening the book clears its update mark; the count then starts again.
        long count = old != null && old.hasUpdate() && old.hasCount() ? old.getCount() : 0L;
        // Example: a saved count of 2 with the update mark set, plus a new latest chapter, gives
        // 3; with the mark cleared the count restarts at 1.
        if (update) {
            count++;
        }
        // The entry is replaced with the new latest chapter name, the current time and the update
        // description, so the next check compares against this chapter.
        UpdateInfo info = new UpdateInfo(bookId, siteId, 0L, data.lastChapterName,
                System.currentTimeMillis(), data.lastUpdateDesc, update || (old != null && old.hasUpdate()), count);
        EntryCacheOps.saveEntry(info);
        if (update) {
            // Only books with a marked update are reported; a first sighting is saved without
            // being reported.
            result.addUpdatedBook(bookId);
        }
    }
}
