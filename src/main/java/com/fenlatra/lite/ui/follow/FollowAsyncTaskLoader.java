/*
 * Background loader that builds the bookshelf list. onPrepare creates the file type matcher and
 * registers for BOOK_CHANGED, and onRelease unregisters. Each load imports new book files from the
 * storage root, merges online and local shelf rows with their reading records, stick times and
 * update info into BookData items, and turns the most recently read one into the last-read entry.
 * It then sorts the items and wraps them into BookListItems. An exception is logged, and the
 * returned list holds only what wrapItems had added, which is empty if the failure came earlier.
 */
package com.fenlatra.lite.ui.follow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.shucheng91.favorite.model.BookDetail;
import com.fenlatra.lite.c.helper.BookImporter;
import com.fenlatra.lite.filetype.ExtensionFileTypeMatcher;
import com.fenlatra.lite.filter.ExtensionFilter;
import com.fenlatra.lite.filetype.FileTypeMatcher;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.storage.UpdateInfo;
import com.fenlatra.lite.ui.book.AbsBookAsyncTaskLoader;
import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.book.BookItemComparator;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.ui.book.items.BookData;
import com.fenlatra.lite.ui.book.items.LastBookItem;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the bookshelf: the imported local books (BookInfoDb) and the online books (BookDb), with
 * their reading progress (history), stick times and chapter-update info, sorted stuck books first,
 * then the last read book, then by read time. Reloads when a BOOK_CHANGED broadcast arrives.
 */
public class FollowAsyncTaskLoader extends AbsBookAsyncTaskLoader<List<BookListItem>> {

    /**
     * SharedPreferences file and key that hold the absolute paths of root files already considered
     * for import.
     */
    private static final String PREFS = "lite_shelf";
    private static final String PREF_SEEN_ROOT_FILES = "seen_root_files";

    private String key;
    private FileTypeMatcher typeMatcher;
    /**
     * Non-null exactly while registered, so onPrepare registers once and onRelease unregisters
     * once.
     */
    private BookChangedReceiver bookChangedReceiver;

    public FollowAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * Key of the user whose shelf is shown; a new key reloads.
     */
    public final void setKey(String key) {
        boolean changed = !TextUtils.equals(this.key, key);
        this.key = key;
        // Setting the same key again, including null to null, triggers no reload, because
        // TextUtils.equals treats two nulls as equal.
        if (changed && isStarted()) {
            onContentChanged();
        }
    }

    public final String getKey() {
        return key;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Also created lazily in loadInBackground, so a load has a matcher either way.
        if (typeMatcher == null) {
            typeMatcher = new ExtensionFileTypeMatcher(getContext());
        }
        if (bookChangedReceiver == null) {
            bookChangedReceiver = new BookChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenlatra.lite.BOOK_CHANGED");
            // An app-internal broadcast: Android 13+ wants the receiver marked not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(bookChangedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(bookChangedReceiver, filter);
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (bookChangedReceiver != null) {
            // Guarded because unregisterReceiver throws when the receiver is not registered; the
            // field is cleared either way so a later onPrepare registers afresh.
            try {
                getContext().unregisterReceiver(bookChangedReceiver);
            } catch (Exception e) {
                ErrorLogger.e(e);
            }
            bookChangedReceiver = null;
        }
    }

    @Override
    public List<BookListItem> loadInBackground() {
        List<BookListItem> result = new ArrayList<BookListItem>();
        try {
            openResources();
            if (typeMatcher == null) {
                typeMatcher = new ExtensionFileTypeMatcher(getContext());
            }
            // Runs before buildItems, whose getShelfBooks call then reads the shelf after any
            // import.
            importRootFiles();
            List<BookItem> items = buildItems();
            // The comparator uses the stick times and times set in buildItems and the LastBookItem
            // wrapper, so all of these must be in place before sorting.
            Collections.sort(items, new BookItemComparator(BookItemComparator.SORT_BY_TIME));
            wrapItems(result, items);
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        return result;
    }

    /**
     * Book files put straight into the storage root (e.g. uploaded by Wi-Fi transfer) join the
     * shelf the first time they are seen. A file seen once is not imported again, so a book taken
     * off the shelf stays off.
     */
    private void importRootFiles() {
        String root = FileResolver.getRootPath();
        if (TextUtils.isEmpty(root)) {
            return;
        }
        // listFiles returns null when the root is not a readable directory; only direct children
        // are looked at, not subfolders.
        File[] files = new File(root).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified; the copy is
        // written back whole below.
        Set<String> seen = new HashSet<String>(prefs.getStringSet(PREF_SEEN_ROOT_FILES, new HashSet<String>()));
        HashSet<String> onShelf = new HashSet<String>();
        ArrayList<BookRow> shelfBooks = getShelfBooks();
        if (shelfBooks != null) {
            for (BookRow book : shelfBooks) {
                if (book != null && book.getPath() != null) {
                    onShelf.add(book.getPath());
                }
            }
        }
        FileFilter bookFilter = new ExtensionFilter(getContext());
        ArrayList<File> newFiles = new ArrayList<File>();
        for (File file : files) {
            String path = file.getAbsolutePath();
            // Example: a new file that the filter accepts and that is not on the shelf is marked
            // seen and queued; one already on the shelf is only marked seen; one the filter
            // rejects is not recorded, so it is checked again on every load.
            if (!seen.contains(path) && bookFilter.accept(file)) {
                seen.add(path);
                if (!onShelf.contains(path)) {
                    newFiles.add(file);
                }
            }
        }
        if (!newFiles.isEmpty()) {
            BookImporter.importBooks(newFiles);
        }
        // Written even when nothing was imported; apply saves asynchronously, so a failure to
        // persist is not reported here.
        prefs.edit().putStringSet(PREF_SEEN_ROOT_FILES, seen).apply();
    }

    /**
     * Online rows come first and record their paths, so a local shelf row with the same path is
     * skipped and each book appears once.
     */
    private List<BookItem> buildItems() {
        List<BookItem> items = new ArrayList<BookItem>();
        HashSet<String> seenPaths = new HashSet<String>();

        HashMap<String, BookDetail> records = new HashMap<String, BookDetail>();
        ArrayList<BookDetail> history = getAllRecords();
        // getAllRecords lists the newest first; the first row per key wins.
        // Online books' reading rows, keyed by book id (the description column); local books'
        // rows are looked up by path below.
        for (BookDetail detail : history) {
            if (!TextUtils.isEmpty(detail.getDescription()) && !records.containsKey(detail.getDescription())) {
                records.put(detail.getDescription(), detail);
            }
        }
        HashSet<BookItem> readBooks = new HashSet<BookItem>();
        // Keyed by book path; applyStick copies a value found there onto the item as its stick
        // time.
        HashMap<String, Long> stickTimes = getReadTimes();
        HashMap<String, UpdateInfo> infoMap = getBookInfoMap();

        // Online books, kept in the book store by id.
        HashMap<String, BookRow> onlineBooks = getBookInfos();
        if (onlineBooks != null) {
            for (BookRow book : onlineBooks.values()) {
                if (book == null || TextUtils.isEmpty(book.getBookId())) {
                    continue;
                }
                BookData item = new BookData();
                item.setType(1);
                item.setTitle(book.getName());
                item.setPath(book.getPath());
                item.setAuthor(book.getBookId());
                item.setBookInfo(book.getBookId());
                item.setSiteId(book.getSiteId());
                item.setTag(book);
                BookDetail detail = records.get(book.getBookId());
                // The chapter comes from the record's status; -1 is passed when the book has no
                // reading record.
                int chapter = detail != null ? detail.getStatus() : -1;
                item.setCategory(formatProgress(chapter, book.getBookId()));
                long readTime = readTimeOf(detail);
                // Falls back to the row's creation time, so an unread book still gets a time: the
                // time it was added.
                item.setTime(readTime > 0 ? readTime : book.getCreateTime());
                if (readTime > 0) {
                    readBooks.add(item);
                }
                // The badge and count set after fillBookInfo take precedence over any values it
                // set.
                fillBookInfo(item, infoMap);
                // Example: info with hasUpdate true gives badge 1 and keeps the count; no info, or
                // no update, gives badge 0 and count 0.
                UpdateInfo info = infoMap != null ? infoMap.get(book.getBookId()) : null;
                // A book with unread new chapters carries the badge.
                item.setBadge(info != null && info.hasUpdate() ? 1L : 0L);
                if (info == null || !info.hasUpdate()) {
                    // New chapters already seen (the book was opened) are not counted.
                    item.setCount(0L);
                }
                applyStick(item, book.getPath(), stickTimes);
                if (!TextUtils.isEmpty(book.getPath())) {
                    seenPaths.add(book.getPath());
                }
                items.add(item);
            }
        }

        // Imported local books; a file that is gone is left out.
        ArrayList<BookRow> shelfBooks = getShelfBooks();
        if (shelfBooks != null) {
            for (BookRow book : shelfBooks) {
                // Skips rows with no path and paths already added by an online book or an earlier
                // duplicate local row.
                if (book == null || TextUtils.isEmpty(book.getPath()) || seenPaths.contains(book.getPath())) {
                    continue;
                }
                File file = new File(book.getPath());
                if (!file.exists()) {
                    continue;
                }
                seenPaths.add(book.getPath());
                BookData item = new BookData();
                String name = book.getName();
                if (TextUtils.isEmpty(name)) {
                    // Falls back to the file name without its last extension, e.g.
                    // "story.part1.txt" becomes "story.part1"; a name with no dot stays as it is.
                    name = file.getName().replaceFirst("\\.[^.]*$", "");
                }
                item.setTitle(name);
                item.setPath(file.getAbsolutePath());
                // Type 1 (.zso, a packed online book) is the online type of the row binders, which
                // index the type icons by type, so an unknown type must not stay -1: it counts as text.
                int type = typeMatcher.getTypeIndex(file);
                item.setType(type < 0 ? 0 : type);
                item.setSize(file.length());
                item.setSubtitle(getLocalBookText());
                // A local book without an id is found by its path (see FollowFragment).
                item.setBookInfo(TextUtils.isEmpty(book.getBookId()) ? null : book.getBookId());
                item.setTag(book);
                BookDetail detail = loadRecord(book.getPath());
                long readTime = readTimeOf(detail);
                if (detail != null) {
                    // Reading progress in tenths of a percent.
                    item.setCategory(formatPercent(detail.getDownloadState()));
                    item.setTime(readTime > 0 ? readTime : book.getCreateTime());
                    if (readTime > 0) {
                        readBooks.add(item);
                    }
                } else {
                    // A book never opened shows zero progress and its creation time, and cannot
                    // become the last-read entry.
                    item.setCategory(formatPercent(0));
                    item.setTime(book.getCreateTime());
                }
                applyStick(item, book.getPath(), stickTimes);
                items.add(item);
            }
        }

        // The most recently read book is shown in the "last read" row.
        int lastIndex = -1;
        long lastTime = 0L;
        // Strict greater-than keeps the earlier item on equal times: read times 100, 300 and 300
        // pick the item at the first 300.
        for (int i = 0; i < items.size(); i++) {
            BookItem item = items.get(i);
            if (readBooks.contains(item) && item.getTime() > lastTime) {
                lastTime = item.getTime();
                lastIndex = i;
            }
        }
        if (lastIndex >= 0) {
            BookItem delegate = items.get(lastIndex);
            // Replaced at the same index, so the book still appears exactly once.
            items.set(lastIndex, new LastBookItem(delegate));
        }
        return items;
    }

    /**
     * Last read time of a reading row (its "last read" text), 0 when unknown.
     */
    private long readTimeOf(BookDetail detail) {
        // Parses the record's tags text with parseTime; a null record or empty text gives 0, which
        // the callers treat as unread.
        return detail != null && !TextUtils.isEmpty(detail.getTags()) ? parseTime(detail.getTags()) : 0L;
    }

    /**
     * Leaves the stick time at its default 0 when the path is empty or not in the map, so the item
     * counts as not stuck.
     */
    private static void applyStick(BookData item, String path, HashMap<String, Long> stickTimes) {
        if (stickTimes != null && !TextUtils.isEmpty(path)) {
            Long time = stickTimes.get(path);
            if (time != null) {
                item.setStickTime(time);
            }
        }
    }

    /**
     * Any broadcast it receives marks the content as changed, which makes a started loader load
     * again.
     */
    final class BookChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onContentChanged();
        }
    }
}
