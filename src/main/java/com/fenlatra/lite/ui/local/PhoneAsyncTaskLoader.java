/*
 * Runs on the loader's background thread: it lists the directory in path through the combined file
 * and path filters, sorts the entries and turns them into list rows, folders first and book files
 * after, keeping the sorted order within each group. The imported-books map lets buildFileItem
 * tell files already on the shelf, and the count of selectable rows travels with the rows in the
 * FileListResult.
 */
package com.fenlatra.lite.ui.local;

import android.content.Context;
import android.text.TextUtils;

import com.fenlatra.lite.storage.BookRow;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Lists one folder for the phone browser: its sub-folders, then its book files (files already on
 * the shelf are marked imported).
 */
public class PhoneAsyncTaskLoader extends AbsLocalAsyncTaskLoader<FileListResult> {

    /**
     * Set by PhoneFragment before the loader starts; it is also read back there to drop results
     * for a folder no longer shown.
     */
    private String path;

    public PhoneAsyncTaskLoader(Context context) {
        super(context);
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    @Override
    public FileListResult loadInBackground() {
        List<ListItemWrapper> items = new ArrayList<ListItemWrapper>();
        int selectable = 0;
        try {
            // An empty path, or a listing that returns null because the path is not a readable
            // directory, yields an empty result with a count of 0.
            if (!TextUtils.isEmpty(path)) {
                File dir = new File(path);
                File[] children = dir.listFiles(new CompositeFileFilter(createFileFilter(),
                        createPathFilter(path, false)));
                if (children != null) {
                    List<File> files = new ArrayList<File>(Arrays.asList(children));
                    sortFiles(files);
                    HashMap<String, BookRow> imported = getImportedBooks();
                    // A null map becomes an empty one, so every file is built as not imported.
                    if (imported == null) {
                        imported = new HashMap<String, BookRow>();
                    }
                    List<ListItemWrapper> fileItems = new ArrayList<ListItemWrapper>();
                    for (File f : files) {
                        if (f.isDirectory()) {
                            // Hidden folders are left out here; files are screened only by the
                            // filters given to listFiles.
                            if (!f.isHidden()) {
                                items.add(new ListItemWrapper(buildFolderItem(f)));
                            }
                        } else {
                            com.fenlatra.lite.ui.local.items.SelectableFileItem item = buildFileItem(f, imported, false);
                            if (item.isSelectable()) {
                                selectable++;
                            }
                            fileItems.add(new ListItemWrapper(item));
                        }
                    }
                    items.addAll(fileItems);
                }
            }
        } catch (Exception e) {
            // The failure is logged and the rows gathered so far are returned; file rows join
            // items only after the loop, so a failure mid-loop leaves just the folders found
            // before it.
            ErrorLogger.e(e);
        }
        // For example, three book files of which one is selectable give (false, 1, rows); an empty
        // folder gives (true, 0, empty list).
        return new FileListResult(selectable == 0, selectable, items);
    }
}
