/*
 * Opens one entry of a compressed archive in the matching viewer. Both openers resolve the archive
 * and list its names. They keep the image, text or HTML entries as icon-tagged FileItems, sort
 * them by pinyin name and find the requested entry's index. Then, by the entry's suffix, they
 * start TextViewerActivity or VipImage with a Bundle holding the archive path, entry name, both
 * sorted lists and that index. openArchive reads the saved reading position from HistoryDb, while
 * openFavorite takes it from FavoriteBook fields; OpenCallback.onComplete runs only after the
 * image viewer starts.
 */
package com.baidu.shucheng91.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.browser.comparator.PinyinNameComparator;
import com.baidu.shucheng91.browser.compressfile.CompressFile;
import com.baidu.shucheng91.browser.compressfile.CompressFileFactory;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * CompressFile Opener
 */
public final class CompressFileOpener {

    /**
     * onComplete is a no-op unless overridden, and is called only on the image branches.
     */
    public abstract static class OpenCallback {
        public void onComplete() {
        }
    }

    /**
     * open archive file
     */
    public static void openArchive(Activity activity, String compressFileAbsolutePath, String entryName, OpenCallback callback) {
        // Uses the existing path when the resolver finds the archive, otherwise its default path,
        // and falls back to the raw argument when the chosen one is null.
        ResourcePath resourcePath = FileResolver.resolve(compressFileAbsolutePath, 0L);
        String absolutePath = resourcePath.exists ? resourcePath.existingPath : resourcePath.defaultPath;
        if (absolutePath == null) {
            absolutePath = compressFileAbsolutePath;
        }

        CompressFile compressFile = CompressFileFactory.createCompressFile(absolutePath);
        ArrayList<FileItem> fileItems = new ArrayList<>();
        ArrayList<String> packageFilePathList = new ArrayList<>();
        // fileList carries all entry names; navigation is built only from listImagePaths, filtered
        // by suffix below.
        ArrayList<String> packageFileList = compressFile.listFileNames();
        ArrayList<String> packageImageList = compressFile.listImagePaths();
        // If either list is null nothing is opened and the callback is not called.
        if (packageFileList != null && packageImageList != null) {
            Collections.sort(packageFileList, new PinyinNameComparator(activity));

            for (int i = 0; i < packageImageList.size(); i++) {
                String path = packageImageList.get(i);
                Resources res = activity.getResources();
                Drawable d = null;
                // Suffixes are tested in the order image, text, HTML; entries matching none are
                // dropped and cannot be navigated to.
                if (CommonUtils.hasSuffixFromResources(path, R.array.fileEndingImage)) {
                    d = res.getDrawable(R.drawable.image);
                } else if (CommonUtils.hasSuffixFromResources(path, R.array.fileEndingText)) {
                    d = res.getDrawable(R.drawable.text);
                } else if (CommonUtils.hasSuffixFromResources(path, R.array.fileEndingHTML)) {
                    d = res.getDrawable(R.drawable.html);
                }

                if (d != null) {
                    FileItem fileItem = new FileItem(d, path, path);
                    // The stored position is the index in the unsorted listImagePaths result.
                    fileItem.setPosition(i);
                    fileItems.add(fileItem);
                }
            }

            // pos stays -1 when no entry matches, and that -1 is passed on as filePosition.
            int pos = -1;
            Collections.sort(fileItems, new PinyinNameComparator(activity));
            for (int i = 0; i < fileItems.size(); i++) {
                packageFilePathList.add(fileItems.get(i).getName());
                String navName = fileItems.get(i).getName();
                // 保持目录解析的一致性
                if (!entryName.contains("\\")) {
                    navName = navName.replaceAll("\\\\", "/");
                }
                // No break, so with duplicate names the last match wins.
                if (navName.equals(entryName)) {
                    pos = i;
                }
            }
            // Only the suffix of entryName picks the viewer; an entry matching none of the three
            // lists launches nothing.
            if (CommonUtils.hasSuffixFromResources(entryName, R.array.fileEndingText)) {
                Intent intent = new Intent(activity, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putString("absolutePath", absolutePath);
                bundle.putString("chapterName", entryName);
                bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
                if (entryName != null) {
                    HistoryDb db = new HistoryDb();
                    db.openDatabase();
                    // Only the first history row is used: column 2 becomes location, column 3
                    // sectOffset and column 15 actualOffset.
                    Cursor cursor = db.queryChapterHistory(compressFileAbsolutePath, entryName);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bundle.putLong("location", cursor.getLong(2));
                        bundle.putInt("sectOffset", cursor.getInt(3));
                        bundle.putInt("actualOffset", cursor.getInt(15));
                    }
                    cursor.close();
                    db.closeDatabase();
                }

                // filePosition indexes filePathList (sorted navigable names); fileList holds every
                // entry name, sorted separately.
                bundle.putInt("filePosition", pos);
                bundle.putStringArrayList("filePathList", packageFilePathList);
                bundle.putStringArrayList("fileList", packageFileList);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else if (CommonUtils.hasSuffixFromResources(entryName, R.array.fileEndingHTML)) {
                // Besides reading the saved position, the HTML branch records the entry through
                // replaceHistory with 0 (the image branch passes 100).
                HistoryDb db = new HistoryDb();
                Intent intent = new Intent(activity, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putString("absolutePath", absolutePath);
                bundle.putString("chapterName", entryName);
                bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
                if (entryName != null) {
                    Cursor cursor = null;
                    try {
                        db.openDatabase();
                        cursor = db.queryChapterHistory(compressFileAbsolutePath, entryName);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            bundle.putLong("location", cursor.getLong(2));
                            bundle.putInt("sectOffset", cursor.getInt(3));
                            bundle.putInt("actualOffset", cursor.getInt(15));
                        }
                        // The cursor is closed before replaceHistory runs. The finally block
                        // closes the database even after an exception, which is only logged, and
                        // the viewer still starts.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        db.replaceHistory(compressFileAbsolutePath, "", 0, entryName);
                    } catch (Exception e) {
                        ErrorLogger.error(e);
                    } finally {
                        db.closeDatabase();
                    }
                }
                bundle.putInt("filePosition", pos);
                bundle.putStringArrayList("filePathList", packageFilePathList);
                bundle.putStringArrayList("fileList", packageFileList);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else if (CommonUtils.hasSuffixFromResources(entryName, R.array.fileEndingImage)) {
                HistoryDb db = new HistoryDb();
                // History is written before the path check, so a rejected entry is still recorded.
                db.replaceHistory(compressFileAbsolutePath, "", 100, entryName);
                db.closeDatabase();
                Intent intent = new Intent(activity, VipImage.class);
                Bundle bundle = new Bundle();
                // Names that climb above the archive root are refused with a toast, so extraction
                // into /temp/ stays under it; no callback follows.
                if (!isWithinFolder(entryName)) {
                    Toast.makeText(activity,
                            activity.getString(R.string.unzip_fail),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Extracts only when the entry is not already in /temp/; if extraction fails, a
                // toast is shown and the method returns.
                if (FileResolver.getExistingPath("/temp/" + entryName) == null) {
                    try {
                        compressFile.extractEntry(entryName, true);
                    } catch (Exception e) {
                        Toast.makeText(activity,
                                activity.getString(R.string.unzip_fail),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The viewer gets the resolved /temp/ directory plus the entry name, with
                // isFromHistory set.
                String filePath = FileResolver.getExistingPath("/temp/") + entryName;

                bundle.putString("absolutePath", filePath);
                bundle.putBoolean("isFromHistory", true);
                bundle.putString("chapterName", entryName);
                bundle.putString("from", "RARBrowser");
                bundle.putStringArrayList("filePathList", packageFilePathList);
                bundle.putStringArrayList("fileList", packageFileList);
                bundle.putInt("filePosition", pos);
                bundle.putString("compressFileAbsolutePath",
                        compressFileAbsolutePath);

                intent.putExtras(bundle);
                activity.startActivity(intent);
                callback.onComplete();
            }
        }
    }

    /**
     * open favoritebook
     */
    public static void openFavorite(Context context, FavoriteBook book, OpenCallback callback) {
        // As used here, coverUrl holds the archive path and extra holds the entry name.
        String compressFileAbsolutePath = book.getCoverUrl();
        String chapterName = book.getExtra();

        CompressFile compressFile = CompressFileFactory.createCompressFile(compressFileAbsolutePath);
        ArrayList<FileItem> fileItems = new ArrayList<>();
        ArrayList<String> packageFilePathList = new ArrayList<>();
        ArrayList<String> packageFileList = compressFile.listFileNames();
        ArrayList<String> packageImageList = compressFile.listImagePaths();
        if (packageFileList != null && packageImageList != null) {
            Collections.sort(packageFileList, new PinyinNameComparator(context));

            for (int i = 0; i < packageImageList.size(); i++) {
                String path = packageImageList.get(i);
                Resources res = context.getResources();
                Drawable d = null;
                if (CommonUtils.hasSuffixFromResources(path, R.array.fileEndingImage)) {
                    d = res.getDrawable(R.drawable.image);
                } else if (CommonUtils.hasSuffixFromResources(path, R.array.fileEndingText)) {
                    d = res.getDrawable(R.drawable.text);
                } else if (CommonUtils.hasSuffixFromResources(path, R.array.fileEndingHTML)) {
                    d = res.getDrawable(R.drawable.html);
                }

                if (d != null) {
                    FileItem fileItem = new FileItem(d, path, path);
                    fileItem.setPosition(i);
                    fileItems.add(fileItem);
                }
            }

            Collections.sort(fileItems, new PinyinNameComparator(context));
            int position = -1;
            for (int i = 0; i < fileItems.size(); i++) {
                packageFilePathList.add(fileItems.get(i).getName());
                String navName = fileItems.get(i).getName();
                // Same slash normalisation as openArchive, so favourites match entries stored with
                // backslashes.
                if (!chapterName.contains("\\")) {
                    navName = navName.replaceAll("\\\\", "/");
                }
                if (navName.equals(chapterName)) {
                    position = i;
                }
            }

            if (CommonUtils.hasSuffixFromResources(chapterName, R.array.fileEndingText)) {
                Intent intent = new Intent(context, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putString("absolutePath", compressFileAbsolutePath);
                bundle.putString("chapterName", chapterName);
                bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
                // The favourite's fields stand in for the history columns: updateTime becomes
                // location, unreadCount sectOffset and progress actualOffset.
                bundle.putLong("location", book.getUpdateTime());
                bundle.putInt("sectOffset", book.getUnreadCount());
                bundle.putInt("actualOffset", book.getProgress());

                bundle.putInt("filePosition", position);
                bundle.putStringArrayList("filePathList", packageFilePathList);
                bundle.putStringArrayList("fileList", packageFileList);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else if (CommonUtils.hasSuffixFromResources(chapterName, R.array.fileEndingHTML)) {
                HistoryDb db = new HistoryDb();
                Intent intent = new Intent(context, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putString("absolutePath", compressFileAbsolutePath);
                bundle.putString("chapterName", chapterName);
                bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
                if (chapterName != null) {
                    try {
                        db.openDatabase();
                        // The history row is rewritten, but the position handed to the viewer
                        // still comes from the favourite.
                        db.replaceHistory(compressFileAbsolutePath, "", 0, chapterName);
                    } catch (Exception e) {
                        ErrorLogger.error(e);
                    } finally {
                        db.closeDatabase();
                    }
                }
                bundle.putLong("location", book.getUpdateTime());
                bundle.putInt("sectOffset", book.getUnreadCount());
                bundle.putInt("actualOffset", book.getProgress());
                bundle.putInt("filePosition", position);
                bundle.putStringArrayList("filePathList", packageFilePathList);
                bundle.putStringArrayList("fileList", packageFileList);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else if (CommonUtils.hasSuffixFromResources(chapterName, R.array.fileEndingImage)) {
                HistoryDb db = new HistoryDb();
                db.replaceHistory(compressFileAbsolutePath, "", 100, chapterName);
                db.closeDatabase();
                Intent intent = new Intent(context, VipImage.class);
                Bundle bundle = new Bundle();
                // Same root-escape guard as openArchive; a refusal returns before the callback.
                if (!isWithinFolder(chapterName)) {
                    Toast.makeText(context,
                            context.getString(R.string.unzip_fail),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                String filePath = FileResolver.getExistingPath("/temp/") + chapterName;

                bundle.putString("absolutePath", filePath);
                bundle.putBoolean("isFromHistory", true);
                bundle.putString("chapterName", chapterName);
                bundle.putString("from", "RARBrowser");
                bundle.putStringArrayList("filePathList", packageFilePathList);
                bundle.putStringArrayList("fileList", packageFileList);
                bundle.putInt("filePosition", position);
                bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
                intent.putExtras(bundle);
                context.startActivity(intent);
                callback.onComplete();
            }
        }
    }

    /**
     * 阅读历史里是否有记录
     */
    public static boolean hasHistory() {
        // True only when countHistory is above zero; any exception is logged and gives false, and
        // the database is closed in every case.
        HistoryDb historyDb = null;
        try {
            historyDb = new HistoryDb();
            historyDb.openDatabase();
            return (historyDb.countHistory() > 0);
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            if (historyDb != null) {
                historyDb.closeDatabase();
            }
        }
        return false;
    }

    public static void saveLastReadBook(Context context, String path) {
        // Null context or empty path is ignored; otherwise the path is stored under "lastReadBook"
        // in the "history" preferences, mode 0 (private), with a synchronous commit.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "history", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastReadBook", path);
        editor.commit();
    }

    /**
     * Walks path segments keeping a depth count: ".." lowers it, and empty or "." segments are
     * skipped. "a/../../b" goes 1, 0, -1 and fails; "..\x" fails because backslashes count as
     * separators; "/x" passes.
     */
    private static boolean isWithinFolder(String relativePath) {
        if (relativePath == null) {
            return false;
        }
        int depth = 0;
        for (String segment : relativePath.replace('\\', '/').split("/")) {
            if (segment.isEmpty() || ".".equals(segment)) {
                continue;
            }
            if ("..".equals(segment)) {
                depth--;
                if (depth < 0) {
                    return false;
                }
            } else {
                depth++;
            }
        }
        return true;
    }

}
