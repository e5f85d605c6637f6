/*
 * Static helpers behind the shelf's book menu and dialogs. Stick times live in StickTable, and
 * tallow and remind flags in the FlagListStore singleton, each keyed by the book's file path. Each
 * change that gets past its input checks ends with BookBroadcasts.sendBookChanged. Stores opened
 * here are closed in finally blocks, even when opening them or the work throws.
 */
package com.fenlatra.lite.ui.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.fenlatra.lite.c.store.BookDb;
import com.fenlatra.lite.c.store.BookInfoDb;
import com.fenlatra.lite.storage.StickTable;
import com.fenlatra.lite.store.FlagListStore;
import com.fenlatra.lite.ui.book.BookBroadcasts;
import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.main.MainActivity;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.File;

/**
 * What the shelf does with one book: open, stick, remind, shortcut, tallow, delete.
 */
final class ShelfBookActions {

    private ShelfBookActions() {
    }

    /**
     * Online books (type 1 with book info) open through the chapter cache reader with their title,
     * book info and site. Other books open their file through the fragment's file browser. A book
     * with no path, or a fragment with no file browser, is not opened.
     */
    static void openBook(FollowFragment fragment, BookItem book) {
        Activity activity = fragment.getActivity();
        if (activity == null || book == null) {
            return;
        }
        if (book.getType() == 1 && !TextUtils.isEmpty(book.getBookInfo())) {
            BookCacheHelper.openBook(activity, book.getTitle(), book.getBookInfo(), book.getSiteId());
        } else if (!TextUtils.isEmpty(book.getPath()) && fragment.fileBrowser != null) {
            fragment.fileBrowser.openFile(new File(book.getPath()));
        }
    }

    /**
     * Flips the stick state. A stick time above 0 means the book is stuck, so that time is
     * removed; otherwise the current time is saved. A book without a path is left alone, and no
     * broadcast is sent for it.
     */
    static void toggleStick(Context context, BookItem book) {
        String path = book.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        StickTable table = new StickTable(context);
        try {
            table.open();
            if (book.getStickTime() > 0L) {
                table.deleteStickTime(path);
            } else {
                table.saveStickTime(path, System.currentTimeMillis());
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            // close runs even when open threw.
            table.close();
        }
        // Sent even when the table work failed, since the catch only logs.
        BookBroadcasts.sendBookChanged(context);
    }

    /**
     * Adds a row for the path when the store has none, so a flag is set on an existing row; a path
     * already present is not added twice.
     */
    private static void ensureFlagRow(FlagListStore store, String path) {
        if (!store.getAll().containsKey(path)) {
            store.put(path);
        }
    }

    static void setRemind(Context context, String path, boolean remind) {
        FlagListStore store = FlagListStore.getInstance();
        ensureFlagRow(store, path);
        // Remind is kept in the row's second flag.
        store.setSecondFlag(path, remind);
        BookBroadcasts.sendBookChanged(context);
    }

    static void setTallow(Context context, String path, boolean tallow) {
        FlagListStore store = FlagListStore.getInstance();
        ensureFlagRow(store, path);
        // Tallow is kept in the first flag; false is what the restore option of TallowListDialog
        // passes.
        store.setFirstFlag(path, tallow);
        BookBroadcasts.sendBookChanged(context);
    }

    /**
     * Puts a launcher shortcut named after the book; it starts the main screen, which opens the
     * book's file.
     */
    static void addShortcut(Context context, BookItem book) {
        Intent launch = new Intent(context, MainActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a path the shortcut still starts the main screen, just without a book_path
        // extra.
        if (!TextUtils.isEmpty(book.getPath())) {
            launch.putExtra("book_path", book.getPath());
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Launchers of Android 8 and later take pinned shortcuts only.
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                // The id is fixed per book, e.g. path /sdcard/a.txt gives "book:/sdcard/a.txt", so
                // repeated requests name the same shortcut; the title is used only when the path
                // is null.
                String id = "book:" + (book.getPath() != null ? book.getPath() : book.getTitle());
                ShortcutInfo info = new ShortcutInfo.Builder(context, id)
                        .setShortLabel(book.getTitle() != null ? book.getTitle() : id)
                        .setIcon(Icon.createWithResource(context, R.drawable.lite_icon))
                        .setIntent(launch)
                        .build();
                // No callback is asked for on the pin result.
                manager.requestPinShortcut(info, null);
            }
            // On Android 8 and later the method ends here even when pinning is not supported, so
            // the broadcast below is never tried there.
            return;
        }
        // Older launchers take the install-shortcut broadcast; duplicate false asks them not to
        // add a second icon with the same name.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, book.getTitle());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.lite_icon));
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }

    /**
     * Removes the book from the shelf stores; with deleteFile its file is deleted too.
     */
    static void deleteBook(Context context, BookItem book, boolean deleteFile) {
        String path = book.getPath();
        String bookId = book.getBookInfo();
        try {
            // Only online books (type 1 with a book id) are removed from BookDb, and only they
            // have their chapter cache cleared by id, even when the path is empty.
            if (book.getType() == 1 && !TextUtils.isEmpty(bookId)) {
                BookDb db = BookDb.getInstance();
                db.open();
                try {
                    // Both book stores are keyed by the book file's path.
                    if (!TextUtils.isEmpty(path)) {
                        db.remove(path);
                    }
                } finally {
                    db.close();
                }
                BookCacheHelper.clearBookCache(bookId);
            }
            // Every book, online or local, is then removed from BookInfoDb.
            BookInfoDb shelf = BookInfoDb.getInstance();
            shelf.open();
            try {
                if (!TextUtils.isEmpty(path)) {
                    shelf.remove(path);
                }
            } finally {
                shelf.close();
            }
            // Flags, stick time and the file are all reached by path, so without one nothing more
            // is removed.
            if (!TextUtils.isEmpty(path)) {
                FlagListStore.getInstance().remove(path);
                StickTable table = new StickTable(context);
                try {
                    table.open();
                    table.deleteStickTime(path);
                } finally {
                    table.close();
                }
                File file = new File(path);
                // isFile keeps a folder path or a missing file from being deleted.
                if (deleteFile && file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // An exception stops the remaining steps and is only logged.
            ErrorLogger.e(e);
        }
        // The change broadcast goes out whether or not the removal finished.
        BookBroadcasts.sendBookChanged(context);
    }
}
