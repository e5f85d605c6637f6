/*
 * Loads the local book list for import. One scan of the storage root is kept in the static
 * lastScan, shared by all instances and reused until a rescan is asked for. Each load groups the
 * files by folder into title and file rows. It then filters them by a case-insensitive name
 * keyword when one is set, and otherwise by file extension. Counts go to the callback through a
 * handler on the main looper: every ten books during a scan, and once more with the final count.
 */
package com.fenlatra.lite.ui.local;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.ui.local.items.SelectableFileItem;
import com.fenlatra.lite.ui.local.items.TitleItem;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Scans the storage for book files (smart import) and lists them grouped by folder. With a keyword
 * it lists only the books whose name contains it (search). The scan reports its progress (books
 * found so far) to the callback on the UI thread; the last scan is kept for later searches.
 */
public class FilterAllAsyncTaskLoader extends AbsLocalAsyncTaskLoader<FileListResult> {

    /** Result code while the scan runs, and when it has ended. */
    public static final int RESULT_SCANNING = 0;
    public static final int RESULT_DONE = 1;
    /**
     * Folders more than ten levels below the storage root are not searched.
     */
    private static final int MAX_DEPTH = 10;

    /**
     * Shared across instances and threads; every read and write holds the class lock.
     */
    private static List<File> lastScan;

    private ResultCallback callback;
    private String keyword;
    private String extension;
    private boolean rescan;
    /**
     * Bound to the main looper, so reports sent from the loader thread are handled on the UI
     * thread.
     */
    private LoaderMessageHandler handler;

    public FilterAllAsyncTaskLoader(Context context) {
        super(context);
        handler = new LoaderMessageHandler(this, Looper.getMainLooper());
    }

    /**
     * Progress report posted to the UI thread (message 10085).
     */
    public static final class FilterResult {
        private final ResultCallback callback;
        private final int resultCode;
        private final int resultCount;

        /**
         * Each report carries the callback that was set when it was sent.
         */
        FilterResult(ResultCallback callback, int resultCode, int resultCount) {
            this.callback = callback;
            this.resultCode = resultCode;
            this.resultCount = resultCount;
        }

        public final ResultCallback getCallback() {
            return callback;
        }

        public final int getResultCode() {
            return resultCode;
        }

        public final int getResultCount() {
            return resultCount;
        }
    }

    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * A non-empty keyword makes the next load search by name and ignore the extension.
     */
    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final String getKeyword() {
        return keyword;
    }

    /**
     * Lists only the books with this file extension (e.g. ".txt"); null lists all.
     */
    public final void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The next load scans the storage again instead of reusing the last scan.
     */
    public final void setRescan(boolean rescan) {
        this.rescan = rescan;
    }

    /**
     * Nothing is sent without a callback, so a scan with no listener runs silently.
     */
    private void report(int code, int count) {
        if (callback != null && handler != null) {
            Message msg = handler.obtainMessage(10085, new FilterResult(callback, code, count));
            handler.sendMessage(msg);
        }
    }

    @Override
    public FileListResult loadInBackground() {
        List<File> files;
        synchronized (FilterAllAsyncTaskLoader.class) {
            // Read under the class lock, since another loader may be writing it.
            files = lastScan;
        }
        // Scans when nothing is cached yet or a rescan was asked for; otherwise the cached files
        // are only regrouped and filtered.
        if (files == null || rescan) {
            files = scan();
            // A cancelled scan may be partial, so it neither replaces the cache nor clears rescan,
            // and the next load scans again.
            if (!isLoadInBackgroundCanceled()) {
                synchronized (FilterAllAsyncTaskLoader.class) {
                    lastScan = files;
                }
                rescan = false;
            }
        }
        List<ListItemWrapper> items = buildItems(files);
        FileListResult result;
        if (!TextUtils.isEmpty(keyword)) {
            // Both sides are lowercased with the default locale, so "Tale" matches a file named
            // "my_tale.txt".
            final String key = keyword.toLowerCase(Locale.getDefault());
            result = filterWithTitle(items, keyword, new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().toLowerCase(Locale.getDefault()).contains(key);
                }
            });
        } else {
            // Example: extension ".TXT" matches "a.txt" because both sides are lowercased; a null
            // extension accepts every file.
            final String ext = extension != null ? extension.toLowerCase(Locale.getDefault()) : null;
            result = filterItems(items, new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return ext == null || file.getName().toLowerCase(Locale.getDefault()).endsWith(ext);
                }
            });
        }
        // The final report carries the filtered result's selected count with RESULT_DONE, even
        // when the scan was reused.
        report(RESULT_DONE, result.getSelectedCount());
        return result;
    }

    private List<File> scan() {
        List<File> found = new ArrayList<File>();
        try {
            String rootPath = FileResolver.getStorageRoot();
            // Falls back to the external storage directory when the resolver gives no root.
            if (TextUtils.isEmpty(rootPath)) {
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            File root = new File(rootPath);
            FileFilter bookFilter = createFileFilter();
            walk(root, bookFilter, found, 0);
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        // Runs even when the walk stopped early on an exception, so a partial list still goes
        // through sortFiles.
        sortFiles(found);
        return found;
    }

    private void walk(File dir, FileFilter bookFilter, List<File> found, int depth) {
        // The root is depth 0, so folders down to depth 10 are listed and deeper ones return at
        // once; a cancelled load also stops descending here.
        if (depth > MAX_DEPTH || isLoadInBackgroundCanceled()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles gives null for unreadable folders and for non-folders; those are skipped.
        if (children == null) {
            return;
        }
        // Sorting the children makes the walk visit entries in path order.
        Arrays.sort(children);
        for (File child : children) {
            // Hidden files and folders (names starting with a dot) are never entered or listed.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child, bookFilter, found, depth + 1);
            } else if (bookFilter.accept(child)) {
                found.add(child);
                // Progress goes out at every tenth book, e.g. after 10, 20 and 30 books; the final
                // count comes from loadInBackground.
                if (found.size() % 10 == 0) {
                    report(RESULT_SCANNING, found.size());
                }
            }
        }
    }

    /**
     * Groups the files by folder: a title row per folder, then its files.
     */
    private List<ListItemWrapper> buildItems(List<File> files) {
        HashMap<String, BookRow> imported = getImportedBooks();
        if (imported == null) {
            // A null result from getImportedBooks becomes an empty map, so every file can still be
            // looked up in it.
            imported = new HashMap<String, BookRow>();
        }
        HashMap<String, List<File>> byFolder = new HashMap<String, List<File>>();
        List<String> folders = new ArrayList<String>();
        for (File file : files) {
            // A file without a parent is grouped under "/".
            String parent = file.getParent() != null ? file.getParent() : "/";
            List<File> list = byFolder.get(parent);
            if (list == null) {
                list = new ArrayList<File>();
                byFolder.put(parent, list);
                // folders keeps each folder in the order it is first seen in the file list, since
                // the HashMap itself has no order.
                folders.add(parent);
            }
            list.add(file);
        }
        List<ListItemWrapper> items = new ArrayList<ListItemWrapper>();
        for (String folder : folders) {
            TitleItem title = new TitleItem();
            title.setName(folder);
            title.setFile(new File(folder));
            // The title row comes right before its folder's files, so the list runs folder, files,
            // folder, files.
            items.add(new ListItemWrapper(title));
            for (File file : byFolder.get(folder)) {
                SelectableFileItem item = buildFileItem(file, imported, false);
                items.add(new ListItemWrapper(item));
            }
        }
        return items;
    }
}
