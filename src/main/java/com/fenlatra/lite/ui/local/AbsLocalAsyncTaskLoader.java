/*
 * Shared base for loaders that list local files for import: it builds folder and file rows, picks
 * a file filter for a directory path, and filters a row list while keeping section titles only
 * above files that pass. Imported-book state comes from BookInfoDb, which is opened in onPrepare
 * and closed in onRelease, so filterItems and getImportedBooks need onPrepare to have run first.
 * filterWithTitle wraps filterItems and inserts a tips row when the result's selected count is
 * zero.
 */
package com.fenlatra.lite.ui.local;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng91.bookshelf.CacheKeyUtils;
import com.fenlatra.lite.util.FormatUtil;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.filter.AcceptAllFilter;
import com.fenlatra.lite.filter.ExcludedDirFilter;
import com.fenlatra.lite.filter.ExtensionFilter;
import com.fenlatra.lite.filter.FileOnlyFilter;
import com.fenlatra.lite.filter.HiddenDirFilter;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.c.store.BookInfoDb;
import com.fenlatra.lite.ui.local.items.NavigableFileItem;
import com.fenlatra.lite.ui.local.items.SelectableFileItem;
import com.fenlatra.lite.ui.local.items.TipsItem;
import com.fenlatra.lite.ui.local.items.TitleItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class AbsLocalAsyncTaskLoader<D> extends SuperAsyncTaskLoader<D> {
    // Record data manager
    private BookInfoDb bookDataManager;

    public AbsLocalAsyncTaskLoader(Context context) {
        super(context);
    }

    protected final FileFilter createFileFilter() {
        return new ExtensionFilter(getContext());
    }

    /**
     * The excluded and hidden dirs each get their own filter; any other path gets files-only when
     * create is true and accept-all otherwise. A null or empty path gives null.
     */
    protected final FileFilter createPathFilter(String path, boolean create) {
        FileFilter pathFilter = null;
        if (!TextUtils.isEmpty(path)) {
            if (path.equals(FileResolver.getExcludedDirPath())) {
                pathFilter = new ExcludedDirFilter(getContext());
            } else if (path.equals(FileResolver.getHiddenDirPath())) {
                getContext();
                pathFilter = new HiddenDirFilter();
            } else {
                if (create) {
                    getContext();
                    pathFilter = new FileOnlyFilter();
                } else {
                    getContext();
                    pathFilter = new AcceptAllFilter();
                }
            }
        }
        return pathFilter;
    }

    protected static void sortFiles(List<File> files) {
        Collections.sort(files, new FileComparator());
    }

    protected final NavigableFileItem buildFolderItem(File f) {

        NavigableFileItem result = new NavigableFileItem();
        result.setName(f.getName());
        // Counts entries accepted by a CompositeFileFilter of the extension filter and the
        // non-create path filter. listFiles returns null when the directory can't be listed, which
        // leaves the count at 0.
        File[] files = f.listFiles(new CompositeFileFilter(createFileFilter(), createPathFilter(f
                .getAbsolutePath(), false)));
        int subFileCount = 0;
        if (files != null) {
            subFileCount = files.length;
        }
        result.setSubtitle(getContext().getString(R.string.lite_local_folder_count, subFileCount));
        result.setFile(f);
        return result;
    }

    protected final SelectableFileItem buildFileItem(File u, HashMap<String, BookRow> imported,
            boolean create) {
        SelectableFileItem result = new SelectableFileItem();
        result.setName(CacheKeyUtils.sanitizeName(u.getName()));
        String path = u.getAbsolutePath();
        // Takes the text after the last dot, upper-cased; with no dot, lastIndexOf is -1 and the
        // whole path is used, so "/sd/book" gives "/SD/BOOK".
        String ext = path.substring(path.lastIndexOf(".") + 1).toUpperCase(Locale.getDefault());
        // An .ndl file only points at an online book, so it is labelled online.
        String txt = "NDL";
        if (!ext.equalsIgnoreCase(txt)) {
            txt = ext;
        } else {
            txt = getContext().getString(R.string.lite_book_online);
        }
        result.setType(txt);
        result.setSizeText(FormatUtil.formatSize(u.length()));
        result.setFile(u);
        // A file is selectable only outside create mode and only when its absolute path is not
        // already a key in the imported map.
        result.setSelectable(!create && !imported.containsKey(u.getAbsolutePath()));
        result.setBadge(getContext().getString(R.string.lite_imported));
        return result;
    }

    protected final FileListResult filterWithTitle(List<ListItemWrapper> list, String label,
            FileFilter filter) {
        FileListResult result = filterItems(list, filter);
        FileListResult r = result;
        if (r.getSelectedCount() == 0) {
            String title = label;
            if (!TextUtils.isEmpty(label)) {
                // Labels of up to 6 characters are kept as they are; longer ones are cut to their
                // first 5 and put into the truncate format, so "Downloads" uses "Downl".
                if (label.length() <= 6) {
                    title = label;
                } else {
                    String name = label.substring(0, 5);
                    title = getContext().getString(R.string.lite_truncate_format, name);
                }
            }
            // A null or empty label passes unchanged into the tips format.
            title = getContext().getString(R.string.lite_local_tips_title_format, title);
            TipsItem item = new TipsItem();
            item.setText(title);
            // The tips row goes first, above any titles and files.
            r.getItems().add(0, new ListItemWrapper(item));
        }
        return result;
    }

    /**
     * Walks the rows in order, holding each title as pending and emitting it just before the first
     * accepted file that follows it, so titles with no accepted files are dropped and tips rows
     * are not copied. Each file is unchecked, and a selectable file loses selectability if it is
     * now imported. The result counts accepted files and stays empty while no accepted file is
     * selectable.
     */
    protected final FileListResult filterItems(List<ListItemWrapper> list, FileFilter filter) {
        List<ListItemWrapper> filteredList = new ArrayList<ListItemWrapper>();
        HashMap<String, BookRow> imported = getImportedBooks();
        HashMap<String, TitleItem> unreadyTitles = new HashMap<String, TitleItem>();
        String title = null;
        boolean empty = true;
        int count = 0;
        for (ListItemWrapper wrapper : list) {
            LocalItem item = wrapper.getItem();
            ItemType type = item.getItemType();
            switch (type) {
                case FILE: {
                    SelectableFileItem sfi = (SelectableFileItem) item;
                    sfi.setChecked(false);
                    File file = sfi.getFile();
                    if (sfi.isSelectable()) {
                        sfi.setSelectable(!imported.containsKey(file.getAbsolutePath()));
                    }

                    if (filter.accept(file)) {
                        // Only the latest title is checked: for title A, rejected file x, title B,
                        // accepted file y, the output is B then y, and A is dropped. A removed
                        // title is not added again for later files under it.
                        if (unreadyTitles.containsKey(title)) {
                            TitleItem ti = unreadyTitles.remove(title);
                            filteredList.add(new ListItemWrapper(ti));
                        }
                        filteredList.add(new ListItemWrapper(sfi));
                        if (empty) {
                            // Once one accepted file is selectable, empty stays false for the rest
                            // of the walk.
                            empty = !sfi.isSelectable();
                        }
                        count++;
                    }

                }
                    break;
                case TITLE: {
                    TitleItem titleItem = (TitleItem) item;
                    title = titleItem.getName();
                    unreadyTitles.put(title, titleItem);
                }
                    break;
                case TIPS:
                    break;
                default:
                    break;
            }
        }

        return new FileListResult(empty, count, filteredList);
    }

    protected final HashMap<String, BookRow> getImportedBooks() {
        // bookDataManager is null before onPrepare and after onRelease.
        return bookDataManager.getAllMap();
    }

    @Override
    protected void onPrepare() {
        // Opens the shared BookInfoDb once per prepare; onRelease closes it and clears the field,
        // so a prepare after a release opens it again.
        if (bookDataManager == null) {
            bookDataManager = BookInfoDb.getInstance();
            bookDataManager.open();
        }
    }

    @Override
    protected void onRelease() {
        if (bookDataManager != null) {
            bookDataManager.close();
            bookDataManager = null;
        }
    }
}
