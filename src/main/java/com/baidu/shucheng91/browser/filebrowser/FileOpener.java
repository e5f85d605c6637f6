/*
 * Routes a file picked in the file browser to the reader screen that fits its name suffix, and
 * builds the sorted icon lists the browser displays. openFile tests the lowercased name against
 * suffixes in a fixed order. For several formats it looks up a reading-history row in the
 * favorites database, copies the saved position into a Bundle, and starts the matching activity.
 * The static helpers split a directory listing into files and folders, sort both with one shared
 * comparator, turn each entry into an icon FileItem, and merge the two lists in the order the user
 * has set. The sort comparator, the last sort mode and currentFile are static, so every instance
 * shares them.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.epub.EpubParser;
import com.baidu.shucheng91.bookread.ndl.NdlBookUtils;
import com.baidu.shucheng91.bookread.ndb.ComicActivity;
import com.baidu.shucheng91.bookread.ndb.MagazineDispatchActivity;
import com.baidu.shucheng91.bookread.ndz.NdzBookOpener;
import com.baidu.shucheng91.bookread.pdf.view.PdfViewActivity;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.browser.comparator.FileNameComparator;
import com.baidu.shucheng91.browser.comparator.FileSizeComparator;
import com.baidu.shucheng91.browser.comparator.PinyinNameComparator;
import com.baidu.shucheng91.browser.comparator.ReadProgressComparator;
import com.baidu.shucheng91.browser.comparator.ResettableComparator;
import com.baidu.shucheng91.browser.compressfile.CompressFile;
import com.baidu.shucheng91.browser.compressfile.CompressFileActivity;
import com.baidu.shucheng91.browser.compressfile.CompressFileFactory;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.file.FileDownloader;
import com.baidu.shucheng91.favorite.FavoriteDbHelper;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.CompressFileOpener;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.zip.ZipJNIInterface;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.XmlHelper;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.shucheng.bookread.chaptercache.BookInfo;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.c.helper.SettingsHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Both constructors are private, so instances come only from create or createWithFlag. Each
 * instance is bound to one Activity, which it uses to start viewers and to read resources.
 */
public final class FileOpener {
    /**
     * This is the separator followed by the localized font folder name. It is built once when the
     * class loads, so ApplicationInit.appContext must already be set before the class is first
     * used. buildFolderItems uses it to hide the font folder from listings.
     */
    private static final String fontDirSuffix = new StringBuilder().append(File.separator).append(ApplicationInit.appContext.getString(R.string.font)).toString();
    private Activity activity;
    private FavoriteDbHelper favoriteDb;
    private FileFilter[] fileFilters;
    /**
     * Maps an ndl file's absolute path to the readUrl read from its BookInfo.xml, so a later open
     * of the same file skips unzipping. The map belongs to one instance and is not shared between
     * instances.
     */
    public HashMap<String, String> readUrlCache = new HashMap<>();
    /**
     * Holds the file that openFile is currently handling. It is set when the shelf check passes
     * and is set back to null on each exit path of openFile.
     */
    public static File currentFile = null;
    /**
     * One comparator is shared by all callers. Callers call reset on it after each sort, because
     * it is reused across sorts.
     */
    private static ResettableComparator<Object> sortComparator = null;
    /**
     * Starts at 1, but the first call still builds a comparator, because reuse also requires
     * sortComparator to be non-null.
     */
    private static int lastSortMode = 1;

    private FileOpener(Activity activity) {
        this.activity = activity;
        this.favoriteDb = new FavoriteDbHelper();
        // The list_file resource supplies one suffix per filter slot, so the length of that array
        // fixes the number of slots.
        String[] fileSuffixArr = activity.getResources().getStringArray(R.array.list_file);
        this.fileFilters = new FileFilter[fileSuffixArr.length];
        // The loop starts at 1, so slot 0 stays null. listFilesByFilter only reads a slot when
        // filterIndex is above 0, which makes index 0 mean "no filter".
        for (int i = 1; i < this.fileFilters.length; i++) {
            this.fileFilters[i] = new ExtensionFileFilter(fileSuffixArr[i]);
        }
    }

    /**
     * The byte argument is ignored. This constructor builds exactly what the single-argument
     * constructor builds.
     */
    private FileOpener(Activity activity, byte b) {
        this(activity);
    }

    public static FileOpener create(Activity activity) {
        return new FileOpener(activity);
    }

    /**
     * Returns an instance that is equivalent to the one create returns.
     */
    public static FileOpener createWithFlag(Activity activity) {
        return new FileOpener(activity, (byte) 0);
    }

    /**
     * Maps sort type 1 to the size comparator and 2 to the read-progress comparator; every other
     * value gets the name comparator. setDirty receives whether the folder is one of the two
     * download directories, compared without regard to case. Example: sortType 2 on a path outside
     * the root becomes 0. If the previous call also used mode 0 and a comparator exists, that same
     * object is returned with only its dirty flag refreshed.
     */
    private static ResettableComparator<Object> obtainSortComparator(String filePath, int sortType) {
        boolean isDownloadDir = filePath.equalsIgnoreCase(FileResolver.getDownloadDir())
                || filePath.equalsIgnoreCase(FileResolver.getSecondDownloadDir());
        // Paths outside the root directory always use the default order
        if (!filePath.startsWith(FileResolver.getRootDir())) {
            sortType = 0;
        }
        // The comparator is reused while the sort type stays the same
        if (lastSortMode == sortType && sortComparator != null) {
            // The dirty flag is set again even on reuse, because this call may be for a different
            // folder than the one the comparator was built for.
            sortComparator.setDirty(isDownloadDir);
            return sortComparator;
        }
        // This runs only when the mode changed or no comparator exists yet. It replaces the shared
        // instance for all later callers.
        switch (sortType) {
            case 1:
                new String(filePath);
                sortComparator = new FileSizeComparator((byte) 0);
                break;
            case 2:
                sortComparator = new ReadProgressComparator();
                break;
            default:
                sortComparator = new FileNameComparator();
                break;
        }
        // The mode is recorded so the next call with the same type takes the reuse branch above.
        lastSortMode = sortType;
        sortComparator.setDirty(isDownloadDir);
        return sortComparator;
    }

    /**
     * Passes true in the same position that listFilesByFilter exposes as includeDirs. The keyword
     * is handed to SupportedFileFilter.
     */
    public static File[] listFilesMatching(File file, String keyword) {
        return FileDownloader.listFiles(file, new SupportedFileFilter(keyword), true);
    }

    /**
     * A filterIndex of 0 or below sends a null filter. A filterIndex at or beyond the number of
     * list_file entries throws ArrayIndexOutOfBoundsException.
     */
    public final File[] listFilesByFilter(File file, int filterIndex, boolean includeDirs) {
        FileFilter fileFilter = null;
        if (filterIndex > 0) {
            fileFilter = this.fileFilters[filterIndex];
        }
        return FileDownloader.listFiles(file, fileFilter, includeDirs);
    }

    public static void clearCache() {
        FileDownloader.clearCache();
    }

    /**
     * Does nothing when the shelf is unavailable, and shows a toast when the file is null or
     * missing. Otherwise the branches are tried in this order: zso, zip/rar, text, HTML, image,
     * ndz, ndb, umd, cbr/cbz, chm, epub, ndl, pdf. The first match wins, and a name that matches
     * none of them opens nothing.
     */
    public final void openFile(File file) {
        if (CommonUtils.checkShelfAvailable()) {
            currentFile = file;
            if (file == null || !file.exists()) {
                ToastUtil.show(R.string.file_not_exist);
            } else {
                // All suffix tests use this lowercased name under the default locale. The absolute
                // path keeps its original case, because it is passed on to the viewers.
                String lowerCase = file.getName().toLowerCase(Locale.getDefault());
                String absolutePath = file.getAbsolutePath();
                if (lowerCase.endsWith(".zso")) {
                    // If the zso file cannot be parsed into a BookInfo, nothing is opened and
                    // control falls through to clearing currentFile.
                    BookInfo bookInfo = BookCacheHelper.parseBookInfo(absolutePath);
                    if (bookInfo != null) {
                        // The author-to-path setting is stored before the book is opened.
                        SettingsHelper.putSetting(bookInfo.getAuthor(), bookInfo.getPath());
                        BookCacheHelper.openBook(this.activity, bookInfo.getBookId(), bookInfo.getAuthor(), bookInfo.getPath());
                    }
                } else if (isArchive(lowerCase)) {
                    // If a history row exists, the archive reopens at the saved entry. Without
                    // one, the archive browser is shown instead.
                    this.favoriteDb.openDatabase();
                    try {
                        // Columns read here: 0 is the stored path, 1 the last chapter, 2 the
                        // location, 3 the section offset, 5 the read time, 7 the status, 8 the
                        // entry name, 9 the entry index, and 15 the actual offset. As the bundles
                        // below show, coverUrl carries the archive path, extra the entry name,
                        // sortOrder the entry index, updateTime the location, and unreadCount the
                        // section offset.
                        Cursor cursor = this.favoriteDb.queryHistoryByFileName(absolutePath);
                        try {
                            if (cursor != null && cursor.getCount() > 0) {
                                FavoriteBook favoriteBook = new FavoriteBook();
                                cursor.moveToFirst();
                                // Falls back to the raw stored string when findExistingPath finds
                                // no existing file.
                                String coverPath = FileResolver.findExistingPath(cursor.getString(0));
                                favoriteBook.setCoverUrl(coverPath == null ? cursor.getString(0) : coverPath);
                                favoriteBook.setReadStatus(cursor.getInt(7));
                                favoriteBook.setLastReadTime(cursor.getLong(5));
                                favoriteBook.setUpdateTime(cursor.getLong(2));
                                favoriteBook.setLastChapter(cursor.getString(1));
                                favoriteBook.setUnreadCount(cursor.getInt(3));
                                favoriteBook.setExtra(cursor.getString(8));
                                favoriteBook.setSortOrder(cursor.getInt(9));
                                favoriteBook.setProgress(cursor.getInt(15));
                                if (lowerCase.endsWith(".zip")) {
                                    CompressFile compressFile = CompressFileFactory.createCompressFile(absolutePath);
                                    ArrayList items = new ArrayList();
                                    ArrayList filePathList = new ArrayList();
                                    ArrayList entryIdList = new ArrayList();
                                    ArrayList fileNames = compressFile.listFileNames();
                                    ArrayList imagePaths = compressFile.listImagePaths();
                                    // If either entry list is null, openFile gives up without any
                                    // message. The finally blocks below still close the cursor and
                                    // the database.
                                    if (fileNames == null) {
                                        currentFile = null;
                                        return;
                                    }
                                    if (imagePaths == null) {
                                        currentFile = null;
                                        return;
                                    }
                                    Resources resources = ApplicationInit.appContext.getResources();
                                    // fileNames is sorted on its own and is passed to the viewer
                                    // as fileList. It is separate from the filtered and sorted
                                    // items list.
                                    Collections.sort(fileNames, new PinyinNameComparator(ApplicationInit.appContext));
                                    // Only image, text and HTML entries get a FileItem, with the
                                    // icon checked in that order. setPosition keeps each entry's
                                    // index in imagePaths from before sorting.
                                    for (int i = 0; i < imagePaths.size(); i++) {
                                        String entryPath = (String) imagePaths.get(i);
                                        String name = entryPath;
                                        Drawable drawable = CommonUtils.hasSuffixFromResources(name, R.array.fileEndingImage) ? resources.getDrawable(R.drawable.image) : CommonUtils.hasSuffixFromResources(name, R.array.fileEndingText) ? resources.getDrawable(R.drawable.text) : CommonUtils.hasSuffixFromResources(name, R.array.fileEndingHTML) ? resources.getDrawable(R.drawable.html) : null;
                                        if (drawable != null) {
                                            FileItem element = new FileItem(drawable, entryPath, entryPath);
                                            element.setPosition(i);
                                            items.add(element);
                                        }
                                    }
                                    // After sorting, filePosition becomes the sorted index of the
                                    // item whose original position equals the saved entry index,
                                    // or -1 if there is none. Example: with imagePaths [b.txt,
                                    // a.jpg] and a saved sortOrder of 1, a.jpg sorts to index 0,
                                    // carries position 1, and so filePosition is 0.
                                    Collections.sort(items, new PinyinNameComparator(ApplicationInit.appContext));
                                    int filePosition = -1;
                                    for (int index = 0; index < items.size(); index++) {
                                        filePathList.add(((FileItem) items.get(index)).getName());
                                        int position = ((FileItem) items.get(index)).getPosition();
                                        // entryIdList holds the original positions as strings, in
                                        // the same order as filePathList, so index i in one list
                                        // matches index i in the other.
                                        entryIdList.add(Integer.toString(position));
                                        if (position == favoriteBook.getSortOrder()) {
                                            filePosition = index;
                                        }
                                    }
                                    // The suffix match here is case-sensitive, unlike
                                    // hasExtensionInArray. A saved entry whose image suffix is in
                                    // a different case will not take this branch.
                                    if (endsWithAny(favoriteBook.getExtra(), this.activity.getResources().getStringArray(R.array.fileEndingImage))) {
                                        // Looks for an extracted copy under /temp first. If none
                                        // is found, the entry is extracted from the archive and
                                        // the lookup is repeated. An extraction error is only
                                        // logged, so imagePath can still be null when the viewer
                                        // starts.
                                        String imagePath = FileResolver.findExistingPath(new StringBuilder("/temp/").append(favoriteBook.getExtra()).toString());
                                        if (imagePath == null) {
                                            ZipCompressFile zipCompressFile = new ZipCompressFile(FileResolver.findExistingPath(favoriteBook.getCoverUrl()));
                                            try {
                                                String extra = favoriteBook.getExtra();
                                                favoriteBook.getExtra();
                                                zipCompressFile.extractEntry(extra, favoriteBook.getSortOrder());
                                            } catch (Exception e) {
                                                ErrorLogger.e(e);
                                            }
                                            imagePath = FileResolver.findExistingPath(new StringBuilder("/temp/").append(favoriteBook.getExtra()).toString());
                                        }
                                        Intent intent = new Intent(this.activity, VipImage.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("absolutePath", imagePath);
                                        bundle.putString("from", "RARBrowser");
                                        bundle.putBoolean("isFromHistory", true);
                                        bundle.putStringArrayList("filePathList", filePathList);
                                        bundle.putStringArrayList("fileList", fileNames);
                                        bundle.putStringArrayList("compressEntryIdList", entryIdList);
                                        bundle.putInt("filePosition", filePosition);
                                        bundle.putString("compressFileAbsolutePath", favoriteBook.getCoverUrl());
                                        intent.putExtras(bundle);
                                        this.activity.startActivity(intent);
                                        // The read time is written through a second
                                        // FavoriteDbHelper, not this.favoriteDb, which the
                                        // surrounding finally block closes.
                                        FavoriteDbHelper historyDb = new FavoriteDbHelper();
                                        historyDb.openDatabase();
                                        historyDb.updateReadTime(favoriteBook.getCoverUrl(), favoriteBook.getExtra());
                                        historyDb.closeDatabase();
                                        // Returning early still runs both finally blocks, so the
                                        // cursor and this.favoriteDb are closed.
                                        currentFile = null;
                                        return;
                                    }
                                    // Resumes a text entry in the text viewer. It uses the
                                    // existing resolved path if there is one, otherwise the
                                    // default path, and otherwise the stored archive path.
                                    if (endsWithAny(favoriteBook.getExtra(), this.activity.getResources().getStringArray(R.array.fileEndingText))) {
                                        ResourcePath resourcePath = FileResolver.resolve(favoriteBook.getCoverUrl(), 0L);
                                        String coverUrl = resourcePath.exists ? resourcePath.existingPath : resourcePath.defaultPath;
                                        if (coverUrl == null) {
                                            coverUrl = favoriteBook.getCoverUrl();
                                        }
                                        Intent intent = new Intent(this.activity, TextViewerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("chapterName", favoriteBook.getExtra());
                                        bundle.putString("absolutePath", coverUrl);
                                        bundle.putLong("location", favoriteBook.getUpdateTime());
                                        bundle.putInt("sectOffset", favoriteBook.getUnreadCount());
                                        bundle.putInt("actualOffset", favoriteBook.getProgress());
                                        bundle.putInt("chapterIndex", favoriteBook.getSortOrder());
                                        bundle.putString("from", "RARBrowser");
                                        bundle.putStringArrayList("filePathList", filePathList);
                                        bundle.putStringArrayList("fileList", fileNames);
                                        bundle.putStringArrayList("compressEntryIdList", entryIdList);
                                        bundle.putInt("filePosition", filePosition);
                                        bundle.putString("compressFileAbsolutePath", absolutePath);
                                        intent.putExtras(bundle);
                                        this.activity.startActivity(intent);
                                    } else if (endsWithAny(favoriteBook.getExtra(), ApplicationInit.appContext.getResources().getStringArray(R.array.fileEndingHTML))) {
                                        ResourcePath htmlResourcePath = FileResolver.resolve(favoriteBook.getCoverUrl(), 0L);
                                        String htmlPath = htmlResourcePath.exists ? htmlResourcePath.existingPath : htmlResourcePath.defaultPath;
                                        if (htmlPath == null) {
                                            htmlPath = favoriteBook.getCoverUrl();
                                        }
                                        Intent intent = new Intent(this.activity, TextViewerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("chapterName", favoriteBook.getExtra());
                                        bundle.putString("absolutePath", htmlPath);
                                        bundle.putLong("location", favoriteBook.getUpdateTime());
                                        bundle.putInt("sectOffset", favoriteBook.getUnreadCount());
                                        bundle.putInt("actualOffset", favoriteBook.getProgress());
                                        bundle.putInt("chapterIndex", favoriteBook.getSortOrder());
                                        bundle.putString("from", "RARBrowser");
                                        bundle.putStringArrayList("filePathList", filePathList);
                                        bundle.putStringArrayList("fileList", fileNames);
                                        bundle.putStringArrayList("compressEntryIdList", entryIdList);
                                        bundle.putInt("filePosition", filePosition);
                                        bundle.putString("compressFileAbsolutePath", absolutePath);
                                        intent.putExtras(bundle);
                                        this.activity.startActivity(intent);
                                    }
                                } else if (lowerCase.endsWith(".rar")) {
                                    CompressFileOpener.openArchive(this.activity, favoriteBook.getCoverUrl(), favoriteBook.getExtra(), new FavoriteAddTask(this, favoriteBook));
                                }
                            } else {
                                // With no history row, the archive opens in the browser activity,
                                // which receives only the archive path.
                                Intent intent = new Intent(this.activity, CompressFileActivity.class);
                                intent.putExtra("compressfilepath", absolutePath);
                                this.activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            ErrorLogger.e(e);
                        } finally {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        ErrorLogger.e(e);
                    } finally {
                        this.favoriteDb.closeDatabase();
                    }
                } else if (hasExtensionInArray(lowerCase, R.array.fileEndingText)) {
                    openTextViewer(absolutePath, (ArrayList<String>) null);
                } else if (hasExtensionInArray(lowerCase, R.array.fileEndingHTML)) {
                    // An HTML file passes the sorted list of HTML files in the same folder, so the
                    // viewer can move between them.
                    openTextViewer(absolutePath, this.listSiblingPaths(file, R.array.fileEndingHTML));
                } else if (hasExtensionInArray(lowerCase, R.array.fileEndingImage)) {
                    ArrayList<String> listFileNames = listSiblingPaths(file, R.array.fileEndingImage);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile reads only the image header into
                    // options and allocates no bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(absolutePath, options);
                    Intent intent = new Intent(this.activity, VipImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", absolutePath);
                    bundle.putString("from", "directory");
                    bundle.putStringArrayList("fileList", listFileNames);
                    intent.putExtras(bundle);
                    // Started for a result with request code 0, so the calling activity receives
                    // the viewer's result.
                    this.activity.startActivityForResult(intent, 0);
                } else if (hasExtensionInArray(lowerCase, R.array.fileEndingNDZ)) {
                    Bundle bundle = new Bundle();
                    this.favoriteDb.openDatabase();
                    Cursor ndzCursor = null;
                    try {
                        ndzCursor = this.favoriteDb.queryHistoryByFileName(absolutePath);
                        // With no history, the book opens at location -2 with its own path. With
                        // history, the stored path and offsets are used.
                        if (ndzCursor == null || ndzCursor.getCount() <= 0) {
                            bundle.putString("absolutePath", absolutePath);
                            bundle.putLong("location", -2L);
                        } else {
                            ndzCursor.moveToFirst();
                            bundle.putString("absolutePath", FileResolver.findExistingPath(ndzCursor.getString(0)));
                            bundle.putString("chapterName", ndzCursor.getString(8));
                            bundle.putLong("location", ndzCursor.getLong(2));
                            bundle.putInt("sectOffset", ndzCursor.getInt(3));
                            bundle.putInt("actualOffset", ndzCursor.getInt(15));
                        }
                    } catch (Exception e) {
                        ErrorLogger.e(e);
                    } finally {
                        FavoriteDbHelper.closeCursor(ndzCursor);
                        this.favoriteDb.closeDatabase();
                    }
                    // This runs after the finally block, so the book still opens if the lookup
                    // threw. In that case the bundle holds only what was put before the exception.
                    NdzBookOpener.open(this.activity, bundle);
                } else if (hasExtensionInArray(lowerCase, R.array.fileEndingNDB)) {
                    Intent intent = new Intent(this.activity, MagazineDispatchActivity.class);
                    intent.setAction("android.intent.action.VIEW");
                    // The activity gets the file URI with a custom MIME type, and a "from" extra
                    // naming the file browser.
                    intent.setDataAndType(Uri.fromFile(file), "nd.android.file/ndb");
                    intent.putExtra("from", "FileBrowser");
                    this.activity.startActivity(intent);
                } else if (hasExtensionInArray(lowerCase, R.array.fileEndingUMD)) {
                    Intent intent = new Intent(this.activity, UMDContents.class);
                    intent.putExtra("absolutePath", absolutePath);
                    intent.putExtra("from", "FileBrowser");
                    this.activity.startActivity(intent);
                } else if (hasExtensionInArray(lowerCase, R.array.fileEndingCBR) || hasExtensionInArray(lowerCase, R.array.fileEndingCBZ)) {
                    // Both cbr and cbz files go to the comic viewer, which receives only the file
                    // URI.
                    Intent intent = new Intent(this.activity, ComicActivity.class);
                    intent.setData(Uri.fromFile(new File(absolutePath)));
                    this.activity.startActivity(intent);
                } else if (isChm(lowerCase)) {
                    Intent intent = new Intent(this.activity, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "filebrowser");
                    bundle.putString("absolutePath", absolutePath);
                    try {
                        this.favoriteDb.openDatabase();
                        Cursor chmCursor = null;
                        try {
                            chmCursor = this.favoriteDb.queryHistoryByFileName(absolutePath);
                            if (chmCursor != null && chmCursor.getCount() > 0) {
                                chmCursor.moveToFirst();
                                bundle.putLong("location", chmCursor.getLong(2));
                                bundle.putInt("sectOffset", chmCursor.getInt(3));
                                bundle.putInt("actualOffset", chmCursor.getInt(15));
                                bundle.putInt("chapterIndex", chmCursor.getInt(9));
                            }
                        } catch (Exception e) {
                            ErrorLogger.e(e);
                        } finally {
                            FavoriteDbHelper.closeCursor(chmCursor);
                        }
                    } catch (Exception e) {
                        ErrorLogger.e(e);
                    } finally {
                        this.favoriteDb.closeDatabase();
                    }
                    intent.putExtras(bundle);
                    this.activity.startActivity(intent);
                } else if (isEpub(lowerCase)) {
                    Intent intent = new Intent(this.activity, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "filebrowser");
                    bundle.putString("absolutePath", absolutePath);
                    try {
                        this.favoriteDb.openDatabase();
                        Cursor epubCursor = null;
                        try {
                            epubCursor = this.favoriteDb.queryHistoryByFileName(absolutePath);
                            if (epubCursor != null && epubCursor.getCount() > 0) {
                                epubCursor.moveToFirst();
                                bundle.putLong("location", epubCursor.getLong(2));
                                bundle.putInt("sectOffset", epubCursor.getInt(3));
                                bundle.putInt("actualOffset", epubCursor.getInt(15));
                                bundle.putInt("chapterIndex", epubCursor.getInt(9));
                            }
                        } catch (Exception e) {
                            ErrorLogger.e(e);
                        } finally {
                            FavoriteDbHelper.closeCursor(epubCursor);
                        }
                    } catch (Exception e) {
                        ErrorLogger.e(e);
                    } finally {
                        this.favoriteDb.closeDatabase();
                    }
                    // Without history, chapterIndex is absent and the check uses chapter 0.
                    if (isEpubChapterCached(absolutePath, bundle.getInt("chapterIndex", 0))) {
                        intent.putExtras(bundle);
                        this.activity.startActivity(intent);
                    } else {
                        Toast.makeText(this.activity, R.string.epub_parser_fail, Toast.LENGTH_SHORT).show();
                    }
                } else if (NdlBookUtils.isNdlFile(lowerCase)) {
                    String readUrl = readUrlCache.get(absolutePath);
                    if (TextUtils.isEmpty(readUrl)) {
                        String xmlPath = FileResolver.toAbsolutePath("/temp/BookInfo.xml");
                        File xmlFile = new File(xmlPath);
                        if (!xmlFile.exists()) {
                            // Creates the temp folder when the target file is absent, so the unzip
                            // step has a directory to write into.
                            xmlFile.getParentFile().mkdirs();
                        }
                        if (ZipJNIInterface.UnZip(absolutePath, "BookInfo.xml", xmlPath, "GBK")) {
                            try {
                                Document document = XmlHelper.parseDocument(xmlFile);
                                // If the document is missing or the readUrl is empty, the temp XML
                                // is deleted, a toast is shown, and openFile returns without
                                // dispatching.
                                if (document == null) {
                                    ToastUtil.show(R.string.ndl_error);
                                    xmlFile.delete();
                                    currentFile = null;
                                    return;
                                }
                                readUrl = XmlHelper.getChildText(document.getDocumentElement(), "readUrl");
                                if (TextUtils.isEmpty(readUrl)) {
                                    ToastUtil.show(R.string.ndl_error);
                                    xmlFile.delete();
                                    currentFile = null;
                                    return;
                                }
                                // The URL is cached only once it is known to be non-empty.
                                readUrlCache.put(absolutePath, readUrl);
                            } catch (Throwable e) {
                                ErrorLogger.e(e);
                            }
                        }
                    }
                    ErrorLogger.e("open book begin 3");
                    NdActionDispatcher.of(this.activity).handleUrl(readUrl, false);
                } else if (isPdf(lowerCase)) {
                    // The history record is looked up with the database open and then closed. The
                    // viewer below starts whether or not a record was found.
                    try {
                        this.favoriteDb.openDatabase();
                        BookDetail historyRecord = this.favoriteDb.getHistoryRecord(absolutePath);
                        if (historyRecord != null) {
                            historyRecord.getStatus();
                        }
                    } catch (Exception e) {
                        ErrorLogger.e(e);
                    } finally {
                        this.favoriteDb.closeDatabase();
                    }
                    PdfViewActivity.open(this.activity, absolutePath);
                }
            }
            // Reached by every branch that does not return early. It leaves currentFile null
            // between opens.
            currentFile = null;
        }
    }

    /**
     * Returns true only when the chapter exists and its file is present under temp/<bookDir><href>.
     * Any exception gives false. A loading dialog appears only for a BaseActivity while the book's
     * unzip folder is still missing.
     */
    private boolean isEpubChapterCached(String path, int chapterIndex) {
        try {
            // Unpacking happens only when this folder does not exist yet, which is what decides
            // whether a loading dialog is needed.
            String unzipPath = EpubParser.getUnzipPath(path);
            // A loading dialog is shown only while the book still has to be unpacked
            boolean skipLoading = (unzipPath != null && new File(unzipPath).exists()) || !(this.activity instanceof BaseActivity);
            if (!skipLoading) {
                ((BaseActivity) this.activity).showDialogWithCount(false, 0);
            }
            // Opening the parser and fetching the chapter may unpack the book. That is why the
            // dialog shown above wraps these two calls.
            EpubParser parser = EpubParser.open(path);
            EpubChapter chapter = parser.getChapter(chapterIndex);
            if (!skipLoading) {
                ((BaseActivity) this.activity).dismissDialog();
            }
            if (chapter == null) {
                return false;
            }
            // The parts are joined with no separator added, so the result is "temp/" + bookDir +
            // href. Example: a bookDir of "abc/" and an href of "ch1.html" give temp/abc/ch1.html.
            return new File(FileResolver.toAbsolutePath(new StringBuilder("temp/").append(parser.getBookDir()).append(chapter.getHref()).toString())).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isArchive(String name) {
        // The name is lowercased here as well, so callers may pass it in any case.
        return name.toLowerCase(Locale.getDefault()).endsWith(".zip") || name.toLowerCase(Locale.getDefault()).endsWith(".rar");
    }

    private static boolean isEpub(String name) {
        return name.toLowerCase(Locale.getDefault()).endsWith(".epub");
    }

    private static boolean isChm(String name) {
        return name.toLowerCase(Locale.getDefault()).endsWith(".chm");
    }

    /**
     * Case-insensitive, like isArchive, so "Doc.PDF" matches.
     */
    public static boolean isPdf(String name) {
        return name.toLowerCase(Locale.getDefault()).endsWith(".pdf");
    }

    /**
     * Opens the text viewer and restores location, section offset and actual offset from a history
     * row, if one exists. fileList may be null. A database failure is logged and the viewer still
     * opens, starting from the beginning.
     */
    private void openTextViewer(String path, ArrayList<String> fileList) {
        Intent intent = new Intent(this.activity, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString("absolutePath", path);
        bundle.putStringArrayList("fileList", fileList);
        Cursor cursor = null;
        try {
            this.favoriteDb.openDatabase();
            cursor = this.favoriteDb.queryHistoryByFileName(path);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putLong("location", cursor.getLong(2));
                bundle.putInt("sectOffset", cursor.getInt(3));
                bundle.putInt("actualOffset", cursor.getInt(15));
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.favoriteDb.closeDatabase();
        }
        bundle.putString("from", "filebrowser");
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }

    /**
     * Lists the files in the same folder that match the suffix array, sorted by the user's sort
     * setting. The list is empty when there are no matches or listFiles returns null. If sorting
     * throws, the files keep their listed order.
     */
    private ArrayList<String> listSiblingPaths(File file, int suffixArrayId) {
        ArrayList<String> arrayList;
        File parentFile = file.getParentFile();
        // Lists the siblings of the given file, keeping those whose names match the given suffix
        // array. A null from listFiles, for example on an unreadable folder, leads to an empty
        // result.
        File[] files = parentFile.listFiles(new FileNameFilter(this, suffixArrayId));
        if (files == null || files.length <= 0) {
            arrayList = new ArrayList<>(0);
        } else {
            ArrayList<String> paths = new ArrayList<>(files.length);
            ResettableComparator<Object> comparator = null;
            try {
                // The comparator is chosen for the parent folder's path, so the root-directory and
                // download-directory checks in obtainSortComparator apply to that folder.
                comparator = obtainSortComparator(parentFile.getAbsolutePath(), AppSettings.getInstance().getSortType());
                Arrays.sort(files, comparator);
            } catch (Exception e) {
                ErrorLogger.e(e);
            } finally {
                if (comparator != null) {
                    // The shared comparator is reset even when sorting threw, so no per-sort state
                    // carries over to the next caller.
                    comparator.reset();
                }
            }
            // Paths are collected after sorting, so the list follows the sorted order, or the
            // listed order if sorting failed.
            for (int index = 0; index < files.length; index++) {
                paths.add(files[index].getAbsolutePath());
            }
            arrayList = paths;
        }
        return arrayList;
    }

    /**
     * The name is lowercased and each array suffix is compared as stored, so the match ignores the
     * case of the name. Example: "Book.TXT" matches if the array holds ".txt". A null name returns
     * false.
     */
    public static boolean hasExtensionInArray(String name, int suffixArrayId) {
        if (name == null) {
            return false;
        }
        String[] stringArray = ApplicationInit.appContext.getResources().getStringArray(suffixArrayId);
        int length = stringArray.length;
        boolean matched = false;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            // Returns true at the first suffix that matches. An empty array gives false.
            if (!name.toLowerCase(Locale.getDefault()).endsWith(stringArray[index])) {
                index++;
            } else {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * Case-sensitive, unlike hasExtensionInArray. name must not be null.
     */
    private static boolean endsWithAny(String name, String[] suffixes) {
        // Stops at the first match. An empty suffix array returns false.
        int length = suffixes.length;
        boolean matched = false;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            if (!name.endsWith(suffixes[i])) {
                i++;
            } else {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * Returns the index of the first item whose name equals the given name, ignoring case under
     * the default locale. Returns -1 for a null or empty list or a null name.
     */
    public static int indexOfName(ArrayList<FileItem> items, String name) {
        int size;
        if (items != null && items.size() > 0 && (size = items.size()) > 0) {
            for (int i = 0; i < size; i++) {
                if (name != null && name.toLowerCase(Locale.getDefault()).equals(items.get(i).getName().toLowerCase(Locale.getDefault()))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Appends an icon item for each existing regular file with a recognized suffix. Directories,
     * missing entries and unknown suffixes get no item. Returns the name of the entry whose path
     * equals the given file's path, ignoring case, or null. If several entries match, the last one
     * wins.
     */
    public static String buildFileItems(ArrayList<File> files, ArrayList<FileItem> items, File file) {
        String selectedName = null;
        if (files != null && !files.isEmpty() && items != null) {
            String targetPath;
            // A missing or null file leaves targetPath null, so no entry is selected.
            if (file == null || !file.exists()) {
                targetPath = null;
            } else {
                targetPath = file.getAbsolutePath().toLowerCase(Locale.getDefault());
            }
            for (File entry : files) {
                Drawable drawable = null;
                if (entry != null && entry.exists() && entry.isFile()) {
                    String name = entry.getName();
                    Resources resources = ApplicationInit.appContext.getResources();
                    // The first matching test in this chain decides the icon. The picture types
                    // are tested first, and zip, rar, ndl and pdf are tested by their literal
                    // suffix.
                    if (hasExtensionInArray(name, R.array.fileEndingPNG)) {
                        drawable = resources.getDrawable(R.drawable.png);
                    } else if (hasExtensionInArray(name, R.array.fileEndingGIF)) {
                        drawable = resources.getDrawable(R.drawable.gif);
                    } else if (hasExtensionInArray(name, R.array.fileEndingJPG)) {
                        drawable = resources.getDrawable(R.drawable.jpg);
                    } else if (hasExtensionInArray(name, R.array.fileEndingBMP)) {
                        drawable = resources.getDrawable(R.drawable.bmp);
                    } else if (name.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
                        drawable = resources.getDrawable(R.drawable.zip);
                    } else if (name.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
                        drawable = resources.getDrawable(R.drawable.rar);
                    } else if (hasExtensionInArray(name, R.array.fileEndingText)) {
                        drawable = resources.getDrawable(R.drawable.text);
                    } else if (hasExtensionInArray(name, R.array.fileEndingNDZ)) {
                        drawable = resources.getDrawable(R.drawable.ndz);
                    } else if (hasExtensionInArray(name, R.array.fileEndingNDB)) {
                        drawable = resources.getDrawable(R.drawable.ndb);
                    } else if (hasExtensionInArray(name, R.array.fileEndingCBR)) {
                        drawable = resources.getDrawable(R.drawable.cbr);
                    } else if (hasExtensionInArray(name, R.array.fileEndingCBZ)) {
                        drawable = resources.getDrawable(R.drawable.cbz);
                    } else if (hasExtensionInArray(name, R.array.fileEndingHTML)) {
                        drawable = resources.getDrawable(R.drawable.html);
                    } else if (isChm(name)) {
                        drawable = resources.getDrawable(R.drawable.chm);
                    } else if (isEpub(name)) {
                        drawable = resources.getDrawable(R.drawable.epub);
                    } else if (hasExtensionInArray(name, R.array.fileEndingUMD)) {
                        drawable = resources.getDrawable(R.drawable.umd);
                    } else if (name.toLowerCase(Locale.getDefault()).endsWith(".ndl")) {
                        drawable = resources.getDrawable(R.drawable.ndl);
                    } else if (name.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
                        drawable = resources.getDrawable(R.drawable.pdf);
                    }
                }
                String name = entry.getName();
                String absolutePath = entry.getAbsolutePath();
                if (drawable != null) {
                    items.add(new FileItem(drawable, name, absolutePath));
                }
                // Selection is checked for every entry, including entries that received no icon.
                if (!TextUtils.isEmpty(targetPath) && targetPath.equals(entry.getAbsolutePath().toLowerCase(Locale.getDefault()))) {
                    selectedName = name;
                }
            }
        }
        if (files != null) {
            // The caller's input list is emptied even when items was null or nothing was added, so
            // the same list can be filled again for the next listing.
            files.clear();
        }
        return selectedName;
    }

    /**
     * Appends a folder item for each existing directory that is not an internal folder. Returns
     * the name of the directory matching the given file's path, ignoring case, or null.
     */
    public static String buildFolderItems(ArrayList<File> files, ArrayList<FileItem> items, File file) {
        String selectedName = null;
        if (files != null && !files.isEmpty() && items != null) {
            String targetPath;
            if (file == null || !file.exists()) {
                targetPath = null;
            } else {
                targetPath = file.getAbsolutePath().toLowerCase(Locale.getDefault());
            }
            // All folder items share this one drawable instance.
            Drawable drawable = ApplicationInit.appContext.getResources().getDrawable(R.drawable.folder);
            for (File entry : files) {
                if (entry != null && entry.exists() && entry.isDirectory()) {
                    String relativePath = FileResolver.toRelativePath(entry.getAbsolutePath());
                    // Internal working folders are not listed
                    if (!relativePath.startsWith("/temp") && !relativePath.startsWith(fontDirSuffix) && !relativePath.equalsIgnoreCase("/tmp") && !relativePath.startsWith("/tmp/") && !relativePath.startsWith("/SettingScheme")) {
                        String name = entry.getName();
                        String absolutePath = entry.getAbsolutePath();
                        items.add(new FileItem(drawable, name, absolutePath));
                        if (!TextUtils.isEmpty(targetPath) && targetPath.toLowerCase(Locale.getDefault()).equals(entry.getAbsolutePath().toLowerCase(Locale.getDefault()))) {
                            selectedName = name;
                        }
                    }
                }
            }
        }
        if (files != null) {
            // Empties the caller's list in the same way buildFileItems does.
            files.clear();
        }
        return selectedName;
    }

    /**
     * Appends directories and regular files to the two lists, and drops entries that are neither.
     * Both lists, including anything they held before, are then sorted with the comparator chosen
     * for the given folder's path.
     */
    public static void splitAndSortFiles(File file, File[] files, ArrayList<File> fileList, ArrayList<File> dirList) {
        if (files != null && files.length > 0 && fileList != null && dirList != null) {
            for (File entry : files) {
                if (entry.isDirectory()) {
                    dirList.add(entry);
                } else if (entry.isFile()) {
                    fileList.add(entry);
                }
            }
            ResettableComparator<Object> comparator = null;
            try {
                comparator = obtainSortComparator(file.getAbsolutePath(), AppSettings.getInstance().getSortType());
                Collections.sort(dirList, comparator);
                Collections.sort(fileList, comparator);
            } catch (Exception e) {
                ErrorLogger.e(e);
            } finally {
                // The shared comparator is reset after sorting, because obtainSortComparator may
                // hand the same instance to the next caller.
                comparator.reset();
            }
        }
    }

    /**
     * With list order 1, primary is added before secondary. Any other value adds secondary first.
     * Null or empty lists are skipped, and a null target does nothing.
     */
    public static void mergeLists(ArrayList<FileItem> target, ArrayList<FileItem> primary, ArrayList<FileItem> secondary) {
        if (target != null) {
            if (AppSettings.getInstance().getListOrder() == 1) {
                if (primary != null && !primary.isEmpty()) {
                    target.addAll(primary);
                }
                if (secondary != null && !secondary.isEmpty()) {
                    target.addAll(secondary);
                    return;
                }
                return;
            }
            if (secondary != null && !secondary.isEmpty()) {
                target.addAll(secondary);
            }
            if (primary != null && !primary.isEmpty()) {
                target.addAll(primary);
            }
        }
    }

    public static boolean isStorageRoot(File file) {
        // The first test is true only when the absolute path is the separator itself, for example
        // "/". The second test compares the path, ignoring case, with the app folder under the
        // storage root.
        boolean isRoot = File.separator.startsWith(file.getAbsolutePath()) || new StringBuilder().append(FileResolver.storageRoot).append(FileResolver.getAppDirName()).toString().equalsIgnoreCase(file.getAbsolutePath());
        // The file must also be an existing directory for the result to be true.
        if (file == null || !file.isDirectory() || !isRoot) {
            return false;
        }
        return true;
    }
}
