/*
 * Abstract base activity for the reader's viewers. It turns the launching intent into a readable
 * file: it picks the container format from the path's extension (plain text, HTML, CHM, ZIP, RAR,
 * NDZ, NDB, UMD or EPUB), extracts or locates a text copy, and stores it in textPath. It then
 * finds the neighbouring chapters, so next and previous navigation can start a fresh
 * TextViewerActivity or image viewer and finish this one. Reading positions go to the history
 * database and a remote progress record, and bookmarks go to a mark store. RetainedState carries
 * the archive cache and the replacement intent across configuration changes, and the getIntent
 * override makes that replacement intent win everywhere.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.shucheng91.ReaderActivity;
import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.bookread.chm.cache.ChmIndexCache;
import com.baidu.shucheng91.bookread.chm.adapter.ChmIndexAdapter;
import com.baidu.shucheng91.bookread.epub.EpubChapter;
import com.baidu.shucheng91.bookread.epub.EpubParser;
import com.baidu.shucheng91.bookread.ndb.NdbType1Activity;
import com.baidu.shucheng91.bookread.ndz.NdzTypeResolver;
import com.baidu.shucheng91.bookread.text.textpanel.cache.BasePageProvider;
import com.baidu.shucheng91.bookread.text.textpanel.cache.CacheManager;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.browser.compressfile.CompressFile;
import com.baidu.shucheng91.browser.compressfile.CompressFileFactory;
import com.baidu.shucheng91.browser.compressfile.RarCompressFile;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.browser.comparator.FileNameComparator;
import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.common.sync.ProgressSyncer;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.zone.ndaction.NdAction.ActionRequest;
import com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity;
import com.baidu.shucheng91.zone.novelzone.BookInfo;
import com.baidu.shucheng91.zone.novelzone.ChapterLoader;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.parser.chm.ChmFile;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;

import lib.archive.zip.entry.ZipEntryInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public abstract class ViewerActivity extends ReaderActivity {
    /**
     * Static, so every instance shares one value; the only write in this class clears it when an
     * EPUB fails to open.
     */
    public static String pendingPath = null;

    protected String pendingTitle = "";

    protected boolean loading;
    /**
     * The lowercased tail of filePath from the last occurrence of character code 46, such as
     * ".epub". isFileType compares it exactly, so it must stay lowercase. It starts empty, and
     * resolveReadPath only derives it while it is still empty.
     */
    protected String fileExtension = "";
    /**
     * The book or container path from the intent; textPath is the file actually rendered, which
     * for archives and ebooks is an extracted or resolved copy.
     */
    protected String filePath;
    protected HistoryDb favoriteManager;
    protected Handler uiHandler2;
    protected ArrayList<String> chapterTitleList;
    protected boolean ndb1Online;
    protected boolean purchaseHint;
    protected long magazineId;
    protected String magazineName;
    protected ArrayList<String> filePathList = null;
    protected int filePosition = -1;
    protected PaymentEntity paymentEntity;
    /**
     * -1 means no chapter chosen. The ZIP branch extracts by entry name while it is -1 and by
     * entry id otherwise, and it is stored as the history status and the bookmark sort order.
     */
    protected int lastChapterIndex = -1;
    protected BasePageProvider bookmarkStore;
    protected String novelId;
    protected String novelName;
    protected ChapterLoader novelZone;
    protected ArrayList<String> novelChapterTitles = null;
    protected String destineRelativeDirectory;
    protected String primevalUrl = null;
    /**
     * Survives rotation through RetainedState, so an archive opened before a configuration change
     * is reused rather than reopened.
     */
    protected CompressFileCache compressFileCache = null;
    protected RetainedState retainedState = null;
    protected boolean retainedKeepState = false;
    protected boolean retainedKeepFlag = false;
    protected boolean retainedReady = false;
    protected String description;
    /**
     * Used as a lock object as well as a flag: MessageHandler synchronizes on it and drops every
     * message while it is true or null.
     */
    protected Boolean handlerDisabled = false;
    /**
     * Decided once in onCreate from the primeval URL or the "key_entity" extra. When true, it
     * forces the ".txt" extension and suppresses neighbour lookup.
     */
    private boolean onlineReadMode = false;
    /**
     * Cleared just before another chapter is launched through openChmChapter or
     * openChapterByIndex.
     */
    protected boolean recordHistory = true;
    protected String magazineIndexPath;
    private ChmFile chmFile;
    protected ChmIndexAdapter chmIndexList;
    protected int chapterIndex = 0;
    /**
     * Set by loadAdjacentChapters to the nearest CHM index entries that have a resolvable path;
     * they stay -1 when there is none.
     */
    protected int nextChmIndex = -1;
    protected int prevChmIndex = -1;
    protected EpubParser epubBook;
    protected File nextFile;
    protected File prevFile;
    protected String textPath;
    protected String nextChapterPath;
    protected String prevChapterPath;
    protected String fromSource = null;
    protected Bundle extras = null;
    protected Intent customIntent = null;
    protected ArrayList<String> fileList;
    protected String chapterName;
    protected String compressFilePath = null;
    /**
     * A value of 1 together with online mode makes loadNovelChapter use the chapter loader. It is
     * also stored as the history score.
     */
    protected int novelIndex = 0;
    protected ArrayList<String> compressEntryIds = null;
    protected String compressEntryPath = null;
    protected String prevChapterTitle;
    protected String nextChapterTitle;
    protected int actualOffset = 0;

    /**
     * Receives the negative result codes -1, -2 and -3 sent when opening or extracting the book
     * fails.
     */
    private Handler errorHandler = new ParseResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate restores extras in priority order: the retained object, then a nested "bundle"
        // in the saved state, then the saved state itself, then the intent extras. Afterwards it
        // posts the messages that start loading.
        super.onCreate(savedInstanceState);
        // When orientationLocked is set, the method returns right after the superclass call,
        // leaving every field at its default and posting no messages.
        if (orientationLocked)
            return;
        // Returns the object built by onRetainCustomNonConfigurationInstance in the previous
        // instance across a configuration change, or null on a fresh start.
        retainedState = (RetainedState) getLastCustomNonConfigurationInstance();
        if (retainedState != null) {
            compressFileCache = retainedState.getCache();
            customIntent = retainedState.getSavedIntent();
            retainedKeepState = retainedState.isKeepState();
            retainedKeepFlag = retainedState.isKeepFlag();
        }
        // getCompressFile is called without null checks throughout, so a cache must exist even
        // when nothing was retained.
        if (compressFileCache == null)
            compressFileCache = new CompressFileCache();
        // The saved state is only used when nothing was retained. If it nests a "bundle", that
        // bundle becomes extras and is merged into a copy of the launch intent, so later getIntent
        // calls see the same values.
        if (retainedState == null && savedInstanceState != null) {
            Bundle bundleState = savedInstanceState.getBundle("bundle");
            if (bundleState == null || !(bundleState instanceof Bundle)) {
                extras = savedInstanceState;
            } else {
                extras = bundleState;
                if (customIntent == null) {
                    customIntent = new Intent(super.getIntent());
                }
                customIntent.putExtras(extras);
                // The nested bundle is removed once it has been copied into customIntent.
                savedInstanceState.remove("bundle");
            }
        }
        uiHandler2 = new MessageHandler();
        favoriteManager = new HistoryDb();
        // Falls back to the launch (or replacement) intent extras when no saved state supplied
        // any.
        if (extras == null)
            extras = getIntent().getExtras();
        if (extras != null) {
            chapterName = extras.getString("chapterName");
            ndb1Online = extras.getBoolean("ndb1_online");
            purchaseHint = extras.getBoolean("key_purchase_hint");
            // Some values come from getIntent rather than extras, so after a restore they come
            // from customIntent, which already holds the merged bundle.
            destineRelativeDirectory = getIntent().getStringExtra(
                    "code_destine_relative_directory");
            paymentEntity = getIntent().getParcelableExtra(
                    "code_payment_entity");
            description = getIntent().getStringExtra("code_des");
            magazineIndexPath = getIntent().getStringExtra("code_magazine_index_path");
            magazineId = extras.getLong("magazineId");
            magazineName = extras.getString("magazineName");
            filePathList = extras.getStringArrayList("filePathList");
            filePosition = extras.getInt("filePosition");
            compressFilePath = extras.getString("compressFileAbsolutePath");
            compressEntryIds = extras.getStringArrayList("compressEntryIdList");
            primevalUrl = extras.getString("key_primeval_url");
            fromSource = extras.getString("from");
            actualOffset = extras.getInt("actualOffset");
        }
        // Online mode: with no primeval URL, it is true when a serializable "key_entity" extra is
        // present. Otherwise the lowercased URL must contain "ndaction:readonline" or
        // "ndaction:listenonline"; for example "NDAction:ReadOnline(...)" gives true.
        String pri = getIntent().getStringExtra("key_primeval_url");
        if (pri == null) {
            onlineReadMode = getIntent().getSerializableExtra("key_entity") != null;
        } else {
            onlineReadMode = pri != null
                    && (pri.toLowerCase().contains("ndaction:readonline") || pri
                            .toLowerCase().contains("ndaction:listenonline"));
        }

        // Message 4 carries Integer 0 and is delivered after 700 ms. MessageHandler passes it to
        // dispatchMessage, and onDestroy removes it if it is still pending.
        uiHandler2.sendMessageDelayed(
                Message.obtain(uiHandler2, 4, Integer.valueOf(0)), 700L);
        // Message 2 makes MessageHandler start a ScanThread.
        uiHandler2.sendEmptyMessage(2);
    }

    /**
     * Returning true makes message 1 only dismiss the dialog. Subclasses that return false get the
     * textPath existence check and the parse-error toast.
     */
    protected boolean hasContent() {
        return true;
    }

    /**
     * Sets filePath, fileExtension and textPath for the current format, then computes neighbours.
     * Several failure branches report to errorHandler, finish, and return before
     * loadAdjacentChapters runs.
     */
    protected void resolveReadPath() {
        // Re-reads the extras from getIntent, replacing any that onCreate took from the saved
        // state.
        extras = getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString("absolutePath");
            textPath = filePath;
        }
        // With no "absolutePath" extra, the path of the intent's data URI is used; an empty string
        // stands in when the URI has no path.
        if (filePath == null && getIntent().getData() != null) {
            filePath = getIntent().getData().getPath();
            if (filePath == null)
                filePath = "";
            textPath = filePath;
        }
        // Example: "/sdcard/Books/A.TXT" gives ".txt". With no character-46 match the old
        // extension is kept. Online mode then overrides the result with ".txt" so online chapters
        // take the text branch.
        if (TextUtils.isEmpty(fileExtension) && filePath != null) {
            int extensionIndex = filePath.lastIndexOf(46);
            fileExtension = extensionIndex >= 0 ? filePath.toLowerCase(
                    Locale.getDefault()).substring(extensionIndex) : fileExtension;
            if (onlineReadMode)
                fileExtension = ".txt";
        }
        // A still-null filePath means there was no extra and no data path; the data string is used
        // as-is and no format branch runs.
        if (filePath == null) {
            filePath = getIntent().getDataString();
            textPath = filePath;
        } else if (matchesFileEnding(R.array.fileEndingText)) {
            textPath = filePath;
        } else if (matchesFileEnding(R.array.fileEndingHTML)) {
            textPath = filePath;
        } else if (isFileType(".chm")) {
            // chm file
            try {
                // A null ChmFile means the file could not be opened: the failure is reported with
                // -3 and the activity finishes.
                chmFile = ChmFile.open(filePath);
                if (chmFile == null) {
                    errorHandler.sendEmptyMessage(-3);
                    finish();
                    return;
                }
                HistoryDb hisDB = new HistoryDb();
                hisDB.openDatabase();
                try {
                    // Image extensions are set on the CHM file only when the history has no record
                    // for it. A database exception is logged and the database is still closed.
                    if (hisDB.isHistoryAbsent(filePath)) {
                        String[] imgExt = getResources()
                                .getStringArray(
                                        R.array.fileEndingImage);
                        chmFile.setImageExtensions(imgExt);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                } finally {
                    hisDB.closeDatabase();
                }
                chmIndexList = ChmIndexCache.getAdapter(chmFile);
                // Start index priority: the intent's "chapterIndex", then the saved history
                // position, then 0. The loop then advances to the first entry from there whose
                // path is not null. For example, if entry 0 is a folder with a null path and entry
                // 1 has one, the result is 1. If no later entry has a path, the index is left
                // unchanged.
                int index = getIntent().getIntExtra("chapterIndex", -1);
                if (index < 0) {
                    BookDetail info = findHistoryRecord();
                    if (info != null)
                        index = (int) info.getPosition();
                }
                if (index < 0)
                    index = 0;
                for (int i = index; i < chmIndexList.getCount(); ++i) {
                    CHMIndex temp = chmIndexList.getIndex(i);
                    if (temp.getPath() != null) {
                        index = i;
                        break;
                    }
                }
                chapterIndex = index;
                lastChapterIndex = chapterIndex;
                CHMIndex cI = chmIndexList.getIndex(chapterIndex);
                if (cI != null) {
                    chapterName = cI.getTitle();
                    // Backslashes in the CHM entry path become forward slashes before resolveFile.
                    // An empty entry path falls back to the container itself.
                    String friendlyFileName = cI.getPath();
                    if (TextUtils.isEmpty(friendlyFileName))
                        friendlyFileName = filePath;
                    else
                        friendlyFileName = chmFile.resolveFile(friendlyFileName
                                .replace('\\', '/'));
                    textPath = friendlyFileName;
                } else {
                    textPath = filePath;
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        } else if (isFileType(".zip")) {
            String cacheRelDir;
            if (TextUtils.isEmpty(filePath)) {
                ErrorLogger.logDebug("input path is empty!");
                cacheRelDir = "";
            } else {
                // Each archive gets its own cache directory under "/temp/zip_cache" named by
                // FileResolver.cacheKey. An empty filePath gives an empty directory, which
                // isInsideCacheDir accepts without checking.
                cacheRelDir = FileResolver.resolvePath("/temp/zip_cache"
                        + FileResolver.cacheKey(filePath));
            }
            String cFilePath = String.valueOf(cacheRelDir) + "/"
                    + chapterName;
            cFilePath = FileResolver.resolvePath(cFilePath);
            // The entry is extracted to the cache directory plus chapterName. A name that
            // canonicalizes outside that directory, such as "../x.txt", is reported with -1 and
            // the activity finishes.
            if (!isInsideCacheDir(cacheRelDir, cFilePath)) {
                errorHandler.sendEmptyMessage(-1);
                finish();
                return;
            }
            // An entry already extracted earlier is reused. Otherwise it is extracted by name when
            // lastChapterIndex is -1 and by entry id otherwise; an IOException reports -1 and
            // finishes.
            if (!new File(cFilePath).exists()) {
                ZipCompressFile zipFile = (ZipCompressFile) compressFileCache
                        .getCompressFile(filePath);
                try {
                    if (lastChapterIndex == -1) {
                        zipFile.extractEntry(chapterName, cFilePath);
                    } else {
                        zipFile.extractEntryById(cFilePath, lastChapterIndex);
                    }
                } catch (IOException e) {
                    ErrorLogger.logError(e);
                    errorHandler.sendEmptyMessage(-1);
                    finish();
                    return;
                }
            }
            textPath = cFilePath;
        } else if (isFileType(".ndz")) {
            // NDZ chapters are read from a text copy under temp: "c01.zip" maps to "temp/c01.txt".
            // The resolved path is used when FileResolver finds it, otherwise the relative one.
            String zipPath = "temp/" + chapterName.replace(".zip", ".txt");
            String path = FileResolver.findPath(zipPath);
            path = path != null ? path : zipPath;
            textPath = path;
        } else if (isFileType(".rar")) {
            String cacheRelDir2;
            // RAR uses compressFilePath, not filePath, for both the cache key and the archive.
            // Unlike ZIP, it extracts every time, and a false result or any exception reports -1
            // and finishes.
            if (TextUtils.isEmpty(compressFilePath)) {
                ErrorLogger.logDebug("input path is empty!");
                cacheRelDir2 = "";
            } else {
                cacheRelDir2 = FileResolver
                        .resolvePath("/temp/rar_cache"
                                + FileResolver.cacheKey(compressFilePath));
            }
            String cFilePath2 = String.valueOf(cacheRelDir2) + "/"
                    + chapterName;
            cFilePath2 = FileResolver.resolvePath(cFilePath2);
            if (!isInsideCacheDir(cacheRelDir2, cFilePath2)) {
                errorHandler.sendEmptyMessage(-1);
                finish();
                return;
            }
            try {
                RarCompressFile file = (RarCompressFile) compressFileCache
                        .getCompressFile(compressFilePath);
                if (file.extractEntry(chapterName, cFilePath2)) {
                    textPath = cFilePath2;
                } else {
                    errorHandler.sendEmptyMessage(-1);
                    finish();
                    return;
                }

            } catch (Exception e) {
                ErrorLogger.logError(e);
                errorHandler.sendEmptyMessage(-1);
                finish();
                return;
            }
        } else if (isFileType(".ndb")) {
            // "/a/book.ndb" becomes "temp/book.txt". The text entry is written there only when
            // isAuthorized allows reading it, and the parent directories are created first. The
            // NdbFile is always closed, and an IOException is only logged.
            String name = filePath.substring(filePath.lastIndexOf("/") + 1);
            String newPath = "temp/" + name.replace(".ndb", ".txt");
            // The text is read from an unpacked copy: unpack a genuine copy's text on opening.
            com.nd.android.pandareaderlib.parser.ndb.NdbFile ndb =
                    com.nd.android.pandareaderlib.parser.ndb.NdbFile.open(filePath);
            if (ndb != null) {
                try {
                    byte[] text = ndb.isAuthorized(this) ? ndb.readEntry(
                            com.nd.android.pandareaderlib.parser.ndb.NdbFile.TEXT_ENTRY) : null;
                    if (text != null) {
                        File out = new File(FileResolver.resolvePath(newPath));
                        out.getParentFile().mkdirs();
                        java.io.FileOutputStream os = new java.io.FileOutputStream(out);
                        try {
                            os.write(text);
                        } finally {
                            os.close();
                        }
                    }
                } catch (IOException e) {
                    ErrorLogger.logError(e);
                } finally {
                    ndb.close();
                }
            }

            // textPath points at the copy whether or not anything was written just now, so a copy
            // left by an earlier open is still used.
            String path = FileResolver.findPath(newPath);
            path = path != null ? path : newPath;
            textPath = path;

        } else if (isFileType(".umd")) {
            // The UMD name is taken between the last slash and the last dot: "/a/b/story.umd"
            // gives "temp/story.txt". Nothing is extracted here, so an existing copy is looked up.
            String name = filePath.substring(
                    filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            String newPath = "temp/" + name + ".txt";
            String path = FileResolver.findPath(newPath);
            path = path != null ? path : newPath;
            textPath = path;

        } else if (isFileType(".epub")) {
            // The EPUB chapter comes from the intent's "chapterIndex", defaulting to 0. Its text
            // path is "temp/" plus the book directory plus the chapter href, resolved by
            // FileResolver.
            try {
                epubBook = EpubParser.open(filePath);
                chapterIndex = getIntent()
                        .getIntExtra("chapterIndex", 0);
                lastChapterIndex = chapterIndex;
                EpubChapter c = epubBook.getChapter(chapterIndex);
                chapterName = c.getTitle();
                String friendlyFileName = "temp/"
                        + epubBook.getBookDir() + c.getHref();
                friendlyFileName = FileResolver.resolvePath(friendlyFileName);
                textPath = friendlyFileName;
            } catch (Exception e) {
                // On failure, pendingPath is cleared, -2 is reported, and the method returns
                // without finishing or computing neighbours.
                pendingPath = null;
                ErrorLogger.logError(e);
                errorHandler.sendEmptyMessage(-2);
                return;

            }
        }
        // Neighbours are computed only for the branches that did not return early.
        if (filePath != null) {
            loadAdjacentChapters();
        }

    }

    /**
     * Exact, case-sensitive comparison with the lowercase fileExtension, so callers must pass
     * lowercase types such as ".zip".
     */
    public final boolean isFileType(String type) {
        return fileExtension.equals(type);
    }

    // true if the resolved entry path lies below the given cache directory
    private static boolean isInsideCacheDir(String cacheDir, String entryPath) {
        // An empty cache directory is accepted without any check. This happens when the archive
        // path itself was empty.
        if (TextUtils.isEmpty(cacheDir)) {
            return true;
        }
        String baseDir = FileResolver.resolvePath(cacheDir);
        if (TextUtils.isEmpty(baseDir) || entryPath == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(entryPath).getCanonicalPath();
            // Both paths are canonicalized, so ".." and symbolic links are resolved before
            // comparing. A separator is appended to the base so that "/c/ab" does not match
            // "/c/abc/x" while "/c/ab/x" does. An IOException counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base
                    : base + File.separator);
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return false;
        }
    }

    /**
     * Tests fileExtension against a string-array resource of endings, so text and HTML recognition
     * follows the resource contents.
     */
    protected final boolean matchesFileEnding(int ending) {
        return CommonUtils.hasSuffixFromResources(fileExtension, ending);
    }

    protected static boolean isTextFile(String filePath2) {
        return CommonUtils.hasSuffixFromResources(filePath2,
                R.array.fileEndingText);
    }

    // true if the path ends with any suffix from the given resource arrays
    static boolean hasAnySuffix(String path, int[] endings) {
        // Stops at the first array whose suffixes match; an empty array of endings gives false.
        boolean found = false;
        for (int i = 0; i < endings.length; i++) {
            if (CommonUtils.hasSuffixFromResources(path, endings[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed message 4 so it cannot reach dispatchMessage after the
        // activity is gone.
        if (uiHandler2 != null)
            uiHandler2.removeMessages(4);
        super.onDestroy();
    }

    /**
     * Writes a placeholder history row for an archive image. A null name clears the whole-file
     * row; otherwise the chapter row keyed by the chapterName field is cleared. The image name
     * goes into the cover, with lastRead set to -1.
     */
    private void saveHistory(String fileName, String name) {
        favoriteManager.openDatabase();
        BookDetail book = new BookDetail();
        book.setTitle(fileName);
        if (name == null) {
            favoriteManager.markHistoryDeleted(fileName);
        } else {
            favoriteManager.markChapterDeleted(fileName, chapterName);
        }
        book.setLastRead(-1L);
        book.setAuthor("");
        book.setBookType(0);
        book.setLastUpdate(System.currentTimeMillis());
        book.setWordCount(0);
        book.setCover(name);
        favoriteManager.saveHistory(book);
        favoriteManager.closeDatabase();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A new holder is built every time from the current cache, intent and flags; its ready
        // flag is always true.
        retainedState = null;
        retainedState = new RetainedState(compressFileCache, customIntent,
                retainedKeepState, retainedKeepFlag);
        return retainedState;
    }

    /**
     * Synchronized so overlapping saves cannot interleave their delete-then-insert pair on the
     * shared favoriteManager.
     */
    protected synchronized void saveReadingHistory(String name, long location,
            float percentage, int sectOffset) {
        // An image inside a ZIP or RAR only updates a progress entry keyed by the archive path and
        // entry name, then returns before the general history row is built.
        if ((isFileType(".zip") || isFileType(".rar"))
                && CommonUtils.hasSuffixFromResources(chapterName,
                        R.array.fileEndingImage)) {
            HistoryDb hisDB = new HistoryDb();
            hisDB.openDatabase();
            hisDB.updateReadProgress(compressFilePath, chapterName, chapterIndex, 0);
            hisDB.closeDatabase();
            return;
        }
        // The database is opened outside the try block, so the finally block closes it on every
        // path, including the early return when the intent has no extras.
        favoriteManager.openDatabase();
        BookDetail book = new BookDetail();
        try {
            if (getIntent() == null || getIntent().getExtras() == null) {
                return;
            }
            String from = getIntent().getExtras().getString("from");
            // A book read from its book page keeps one row, under its id and name, whichever
            // chapter file is open (type 0, as BookCacheHelper.openBook finds it).
            boolean bookPage = getIntent().getBooleanExtra("markFromBDLChapter", false);
            if (bookPage) {
                favoriteManager.markHistoryDeletedByBookId(novelId);
                book.setSource(getIntent().getStringExtra("markBookName"));
            }

            // For the recognised formats, earlier rows for this file are removed so saveHistory
            // leaves one row. A text chapter read online or from "chapteractivity" with a novelId
            // also drops the book-id row and its per-chapter records. Other formats only drop the
            // row for this chapter.
            if (matchesFileEnding(R.array.fileEndingText)
                    || matchesFileEnding(R.array.fileEndingHTML)
                    || isFileType(".ndz") || isFileType(".ndb")
                    || isFileType(".epub") || isFileType(".umd")
                    || isFileType(".zip") || isFileType(".rar")
                    || isFileType(".chm")) {
                if (matchesFileEnding(R.array.fileEndingText)
                        && (onlineReadMode
                        || (from != null && from.equals("chapteractivity")))
                        && novelId != null && !novelId.equals("")) {
                    favoriteManager.markHistoryDeleted(filePath);
                    favoriteManager.markHistoryDeletedByBookId(novelId);
                    favoriteManager.deleteChapterRecords(filePath);
                } else {
                    favoriteManager.markHistoryDeleted(filePath);
                }
            } else {
                favoriteManager.markChapterDeleted(filePath, chapterName);
            }
            book.setTitle(filePath);
            book.setLastRead(location);
            book.setAuthor(name);
            // The fraction is scaled and truncated: 0.4237 becomes 423. wordCount holds the
            // section offset, status the chapter index, and description the novel id, or failing
            // that the bookid taken from the URL.
            book.setBookType((int) (1000F * percentage));// 1000~0
            book.setLastUpdate(System.currentTimeMillis());
            book.setWordCount(sectOffset);// sectorOffset
            book.setStatus(lastChapterIndex);
            book.setDescription(novelId);
            book.setCategory(novelName);
            book.setScore(novelIndex);
            String primeval = getIntent().getStringExtra("key_primeval_url");
            // Normalized before use, which keeps the "ndaction:..." prefix readable, so the
            // contains tests below still work on the encoded form.
            primeval = normalizePrimevalUrl(primeval);
            if (book.getDescription() == null
                    || book.getDescription().equals("")) {
                book.setDescription(extractBookId(primeval));
            }

            book.setPublisher(primeval); // 网络地址
            // Type codes are tested in order and the first match wins: readonline or listenonline
            // gives 0, readcomic 1, readbook or listenbook 2, readmag 3. With no match the value
            // stays -1, or 0 when opened from the book page.
            int type = bookPage ? 0 : -1;
            if (primeval != null && !primeval.equals("")) {
                if (primeval.contains("ndaction:readonline")
                        || primeval.contains("ndaction:listenonline")) {
                    type = 0;
                } else if (primeval.contains("ndaction:readcomic")) {
                    type = 1;
                } else if (primeval.contains("ndaction:readbook")
                        || primeval.contains("ndaction:listenbook")) {
                    type = 2;
                } else if (primeval.contains("ndaction:readmag")) {
                    type = 3;
                }
            }
            book.setSize(type); // type of book , ndaction:listenonline
            book.setDownloadState(1);
            book.setChapterCount(actualOffset);

            if (matchesFileEnding(R.array.fileEndingText)
                    || matchesFileEnding(R.array.fileEndingHTML)) {
                // The cover field holds a display label. Text and HTML use the file name, UMD the
                // chapter title at location plus sectOffset, and NDB opens the book if needed and
                // names the chapter at the combined location.
                book.setCover(filePath.substring(filePath.lastIndexOf('/') + 1));
            } else if (isFileType(".umd")) {
                book.setCover(UMDContents.getChapterTitle(location + sectOffset));
            } else if (isFileType(".ndb")) {
                location = location + sectOffset;
                if (!NdbType1Activity.isBookOpened(filePath)) {
                    NdbType1Activity.openBook(filePath);
                }
                book.setCover(NdbType1Activity.getChapterName(location));
            } else {
                book.setCover(chapterName);
            }
            favoriteManager.saveHistory(book);
            // A per-chapter record is kept in addition only for online reading or when opened from
            // "chapteractivity".
            if (onlineReadMode
                    || (from != null && from.equals("chapteractivity"))) {
                favoriteManager.saveChapterRecord(book);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            favoriteManager.closeDatabase();
        }
    }

    /**
     * Supplied by subclasses; returning null makes syncReadingProgress do nothing.
     */
    protected abstract ReadProgress getReadProgress();

    /**
     * Saves the subclass's current position. Online NDB magazines get their own history row and no
     * remote sync. Everything else is written through saveReadingHistory and then registered with
     * ProgressSyncer, unless there is no primeval URL or getPurchaseNoHint is set.
     */
    protected final void syncReadingProgress() {
        try {
            ReadProgress p = getReadProgress();
            if (p == null)
                return;

            if (ndb1Online) {
                // Starts the online NDB chapter at the current position before the history row is
                // written.
                NdbType1OnlineActivity
                        .startChapter(this, getIntent(), (int) p.position, p.offset);
                String from = p.path;
                long location = p.position;
                float perc = p.progress;
                int offset = p.offset;
                HistoryDb hisDB = null;
                // The row is keyed by an address built from the magazine id and name, so one row
                // per magazine replaces the previous one. It is cleared first and lastRead is
                // stored as 0.
                String fileName = NdbAddress.build(NdbAddress.TYPE_ONLINE, magazineId,
                        magazineName);
                hisDB = new HistoryDb();
                hisDB.openDatabase();
                hisDB.markHistoryDeleted(fileName);
                BookDetail book = new BookDetail();
                book.setTitle(fileName);
                book.setLastRead(0L);
                book.setAuthor(from);
                book.setCover(getIntent().getExtras().getString("chapterName"));
                book.setStatus(getIntent().getExtras().getInt("chapterIndex"));
                book.setBookType((int) (1000F * perc)); // 1000~0
                book.setLastUpdate(System.currentTimeMillis());
                book.setWordCount(offset); // sectorOffset
                book.setChapterCount(actualOffset); // chapterCount
                String primeval = normalizePrimevalUrl(getIntent().getStringExtra(
                        "key_primeval_url"));
                String desc = extractBookId(primeval);
                // With no "bookid=" parameter, an "id=" parameter is looked for instead,
                // case-insensitively. For example, "x?a=1&ID=77&b=2" splits on "&", the segment
                // "ID=77" matches, and "77" is returned.
                if (desc.equals("") && primeval != null && !primeval.equals("")) {
                    ActionRequest action = ActionRequest.of(primeval);
                    String url = "";
                    if (action != null)
                        url = action.getUrl();
                    else
                        url = primeval;
                    String[] items = url.split("&");
                    for (int i = 0; i < items.length; ++i) {
                        if (items[i].toLowerCase(Locale.getDefault())
                                .startsWith("id=")) {
                            desc = items[i].substring("id=".length());
                            break;
                        }
                    }
                }
                book.setDescription(desc);
                book.setPublisher(primeval);
                int type = -1;
                if (primeval != null && !primeval.equals("")) {
                    if (primeval.contains("ndaction:readonline")
                            || primeval.contains("ndaction:listenonline")) {
                        type = 0;
                    } else if (primeval.contains("ndaction:readcomic")) {
                        type = 1;
                    } else if (primeval.contains("ndaction:readbook")
                            || primeval.contains("ndaction:listenbook")) {
                        type = 2;
                    } else if (primeval.contains("ndaction:readmag")) {
                        type = 3;
                    }
                }
                book.setSize(type); // type of book , ndaction:listenonline
                book.setDownloadState(1);
                hisDB.saveHistory(book);
                hisDB.closeDatabase();
                // Returns early, so online magazines never reach the remote progress sync below.
                return;

            } else {
                saveReadingHistory(p.path, p.position, p.progress, p.offset);
                ErrorLogger.logInfo("history: " + p.position + " ," + p.offset);
            }

            String primeval = getIntent().getStringExtra("key_primeval_url");
            if (primeval == null) {
                return;
            }
            if (CommonUtils.getPurchaseNoHint()) {
                return;
            }
            String url = normalizePrimevalUrl(primeval);
            String bookid = extractBookId(url);
            ProgressSyncer sn = new ProgressSyncer();
            sn.bind(this);
            try {
                // queryStatus returning -1 means no record exists yet, so one is inserted;
                // otherwise it is updated. release runs even if either call throws.
                if (sn.queryStatus(bookid) == -1) {
                    sn.insertRecord(url, bookid);
                } else {
                    sn.updateRecord(url, bookid);
                }
            } finally {
                sn.release();
            }

        } catch (Exception e) {
            ErrorLogger.logWarn(e);
        }
    }

    protected static String normalizePrimevalUrl(String primeval) {
        if (primeval != null && !primeval.equals("")) {
            int left = primeval.indexOf('(');
            if (left > 0) {
                int right = primeval.lastIndexOf(')');
                if (right > left) {
                    String url = primeval.substring(0, left).trim();
                    primeval = primeval.substring(left + 1, right).trim();
                    String temp = UrlUtils
                            .encode(primeval);
                    primeval = url + "('" + temp + "')";
                }
            } else {
                primeval = UrlUtils.encode(primeval);
            }
        } else {
            primeval = "";
        }
        return primeval;
    }

    /**
     * Looks up the history row for textPath, the rendered file. The database is closed even if the
     * query throws.
     */
    private BookDetail findHistoryRecord() {
        favoriteManager.openDatabase();
        try {
            return favoriteManager.getHistoryRecord(textPath);
        } finally {
            favoriteManager.closeDatabase();
        }
    }

    /**
     * Builds a bookmark from the position and the current format, refuses duplicates with a toast,
     * and stores it through a local ReadMarkStore. Only on success is it also handed to the
     * bookmarkStore field.
     */
    protected boolean addBookmark(String name, long position, float progerss,
            int waterLety) {
        ReadMarkStore bookmarkStore = new ReadMarkStore();
        FavoriteBook bookmark = new FavoriteBook();

        bookmark.setUpdateTime(position);
        bookmark.setLastChapter(name);
        // progerss is scaled to a whole percentage: 0.375 becomes 37.
        bookmark.setReadStatus((int) (100F * progerss));
        bookmark.setLastReadTime(System.currentTimeMillis());

        bookmark.setUnreadCount(waterLety);
        bookmark.setBookId(novelId);

        String primeval = normalizePrimevalUrl(getIntent().getStringExtra(
                "key_primeval_url"));

        if (bookmark.getBookId() == null || bookmark.getBookId().equals("")) {
            bookmark.setBookId(extractBookId(primeval));
        }

        // The normalized URL is stored in the author field. Whether it is empty later decides
        // which duplicate check applies.
        bookmark.setAuthor(primeval);

        // Same ordered type-code mapping as in saveReadingHistory; -1 when no action prefix
        // matches.
        int type = -1;
        if (primeval != null && !primeval.equals("")) {
            if (primeval.contains("ndaction:readonline")
                    || primeval.contains("ndaction:listenonline")) {
                type = 0;
            } else if (primeval.contains("ndaction:readcomic")) {
                type = 1;
            } else if (primeval.contains("ndaction:readbook")
                    || primeval.contains("ndaction:listenbook")) {
                type = 2;
            } else if (primeval.contains("ndaction:readmag")) {
                type = 3;
            }
        }

        bookmark.setPosition(type);
        bookmark.resetVersion();
        bookmark.setProgress(actualOffset);

        // The cover URL holds the file path. For online NDB it is replaced by a mark address built
        // from the magazine, chapter, position and waterLety.
        String data = filePath;
        if (ndb1Online) {
            bookmark.setExtra(getIntent().getStringExtra("chapterName"));
            String magazineName2 = getIntent().getStringExtra("magazineName");
            long magazineId2 = getIntent().getLongExtra("magazineId", -1);
            int chapterIndex2 = getIntent().getIntExtra("chapterIndex", 0);
            bookmark.setSortOrder(chapterIndex2);
            data = NdbAddress.buildMarkAddress(magazineId2, chapterIndex2, (int) position,
                    waterLety, magazineName2);
        } else if (isFileType(".chm")) {
            bookmark.setSortOrder(lastChapterIndex);
            bookmark.setExtra(chapterName);
        } else if (isFileType(".epub")) {
            bookmark.setSortOrder(lastChapterIndex);
            bookmark.setExtra(chapterName);
        } else if (isFileType(".txt")) {
            bookmark.setSortOrder(lastChapterIndex);
            bookmark.setExtra(filePath.substring(filePath.lastIndexOf('/') + 1));
        } else {
            bookmark.setExtra(chapterName);
        }
        // With ndb1Online false, this condition holds exactly for ZIP archives, which then also
        // sort by lastChapterIndex.
        if (!ndb1Online && !isFileType(".chm") && !isFileType(".epub")
                && isFileType(".zip")) {
            bookmark.setSortOrder(lastChapterIndex);
        }
        bookmark.setCoverUrl(data);

        boolean ans = false;
        try {
            bookmarkStore.openDatabase();
            boolean exists;
            // With a URL, duplicates are matched by book id, sort order and progress. Without one,
            // they are matched by the path or address, sort order, extra label and progress.
            if (bookmark.getAuthor() != null
                    && !bookmark.getAuthor().equals("")) {
                String bookId = bookmark.getBookId();
                int sortOrder = bookmark.getSortOrder();
                bookmark.getMarkStart();
                bookmark.getMarkEnd();
                exists = bookmarkStore.hasBookMarkAt(bookId, sortOrder,
                        bookmark.getProgress());
            } else {
                int sortOrder = bookmark.getSortOrder();
                String extra = bookmark.getExtra();
                bookmark.getMarkStart();
                bookmark.getMarkEnd();
                exists = bookmarkStore.hasOffsetMark(data, sortOrder, extra,
                        bookmark.getProgress());
            }
            if (exists) {
                Toast toast = Toast.makeText(this,
                        R.string.textBrowser_label_bookMarkExistAlready,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // An existing mark shows a centred long toast and returns false before anything is
                // written; the finally block still closes the store.
                return false;
            }
            ans = bookmarkStore.addBookmark(bookmark);
            if (!ans) {
                Toast toast = Toast.makeText(this,
                        R.string.textBrowser_label_addFail, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Resources.NotFoundException e) {
            ErrorLogger.logError(e);
            ans = false;
        } finally {
            bookmarkStore.close();
        }
        // Only a successful insert is mirrored into the bookmarkStore field.
        if (ans)
            this.bookmarkStore.addBookmark(bookmark);
        return ans;
    }

    /**
     * Loads an online chapter through the shared ChapterLoader. It runs only in online mode with
     * novelIndex 1, or when the primeval URL names readonline or listenonline case-insensitively;
     * otherwise it returns null. Command 0 loads the current chapter, -1 and -3 the previous one,
     * and -2 the next one.
     */
    protected final DownloadResult loadNovelChapter(int command,
            boolean useCache, boolean needFeel, boolean uiResponse,
            boolean asyncLoad) {
        if (novelChapterTitles == null)
            novelChapterTitles = new ArrayList<String>();
        String primeval = getIntent().getStringExtra("key_primeval_url");
        if ((onlineReadMode && novelIndex == 1)
                || (primeval != null && (primeval.toLowerCase(
                        Locale.getDefault()).contains("ndaction:readonline") || primeval
                        .toLowerCase(Locale.getDefault()).contains(
                                "ndaction:listenonline")))) {
            initNovelZone();
            DownloadResult result = null;
            switch (command) {
            case 0:
                result = novelZone.loadChapter(this, chapterIndex, useCache,
                        needFeel, false, uiResponse, asyncLoad);
                break;
            case -1:
            case -3:
                result = novelZone.loadChapter(this, chapterIndex - 1, useCache,
                        needFeel, false, uiResponse, asyncLoad);
                break;
            case -2:
                result = novelZone.loadChapter(this, chapterIndex + 1, useCache,
                        needFeel, false, uiResponse, asyncLoad);
                break;
            }
            if (novelZone != null)
                novelZone.isComplete();
            if (novelZone != null) {
                BookInfo[] chapters = novelZone.getChapters();
                // Titles are rebuilt from each chapter's cover URL field, and only when the loader
                // returns chapters, so an empty result keeps the previous list.
                if (chapters != null && chapters.length > 0) {
                    novelChapterTitles.clear();
                    final int widthAdjust = chapters.length;
                    for (int x = 0; x < widthAdjust; x++) {
                        BookInfo bInfo = chapters[x];
                        novelChapterTitles.add(bInfo.getCoverUrl());
                    }
                }
            }
            return result;
        }
        return null;
    }

    protected final boolean isOnlineReadMode() {
        return onlineReadMode;
    }

    /**
     * Returns the value of the first "bookid=" parameter, matched case-insensitively while keeping
     * the value's case. "a=1&BookId=9&c=2" gives "9". It returns "" for null, empty or no match,
     * never null.
     */
    protected static String extractBookId(String url) {
        if (url != null && !url.equals("")) {
            ActionRequest action = ActionRequest.of(url);
            String temp = "";
            if (action != null)
                temp = action.getUrl();
            else
                temp = url;
            String[] items = temp.split("&");
            for (int i = 0; i < items.length; ++i) {
                if (items[i].toLowerCase(Locale.getDefault()).startsWith(
                        "bookid="))
                    return items[i].substring("bookid=".length());
            }
        }
        return "";
    }

    /**
     * Reuses the ChapterLoader singleton when it exists. Otherwise it builds one from the "info"
     * file in filePath's directory ("/s/42/c3.txt" reads "/s/42/info"). In either case, a loader
     * whose book path differs from novelId is replaced with a fresh one.
     */
    protected final void initNovelZone() {
        novelZone = ChapterLoader.getInstance();
        if (novelZone == null) {
            Book book = Book.loadFromFile(new File(filePath.substring(0,
                    filePath.lastIndexOf('/') + 1)
                    + "info"));
            String primeval = normalizePrimevalUrl(getIntent().getStringExtra(
                    "key_primeval_url"));
            String bookid = CommonUtils.extractBookName(primeval);

            ActionRequest action = ActionRequest.of(getIntent().getStringExtra(
                    "key_primeval_url"));
            // The source is the parsed action URL; without one it is "" when novelId is null and
            // the book's local path otherwise. The hint is the book name from the URL, "" when
            // that is null, and the info file's name when it is empty.
            String from = action == null ? (novelId == null ? "" : book
                    .getLocalPath()) : action.getUrl();
            String path = novelId;
            String url = novelName;
            String hint = TextUtils.isEmpty(bookid) ? (bookid == null ? ""
                    : book.getName()) : bookid;

            novelZone = ChapterLoader.create(path, from, url, hint);
            novelZone.setChapterIndex(chapterIndex);
        }
        String path = novelZone.getBookPath();
        // The replacement uses only the URL-derived values and does not read the info file.
        if (path == null || !path.equals(novelId)) {
            String primeval = normalizePrimevalUrl(getIntent().getStringExtra(
                    "key_primeval_url"));
            String bookid = CommonUtils.extractBookName(primeval);
            ActionRequest action = ActionRequest.of(getIntent().getStringExtra(
                    "key_primeval_url"));
            String from = action == null ? ""
                    : action.getUrl();
            path = novelId;
            String url = novelName;
            String hint = bookid;

            novelZone = ChapterLoader.create(path, from, url, hint);
            novelZone.setChapterIndex(chapterIndex);
        }
    }

    protected void onNoFileLoaded() {
    }

    /**
     * Resets the four neighbour fields first, so a branch that finds nothing leaves navigation
     * disabled. Online mode stops here, so hasNextChapter and hasPreviousChapter both return
     * false.
     */
    protected void loadAdjacentChapters() {
        try {
            nextFile = prevFile = null;
            nextChapterPath = prevChapterPath = null;
            if (onlineReadMode) {
                return;
            }
            if (isFileType(".ndz")) {// ndz
                // NDZ neighbours come from the "chaptersList" extra. With 5 entries and
                // chapterName at index 3, the previous is index 2 and the next is index 4; at
                // index 4 there is no next. A missing name gives -1: no previous, and the next is
                // entry 0.
                ArrayList<String> cList = extras
                        .getStringArrayList("chaptersList");
                int i = cList.indexOf(chapterName);
                if (i <= 0)
                    prevFile = null;
                else
                    prevFile = new File(FileResolver.resolvePath("temp/"
                            + cList.get(i - 1)));

                if (i > cList.size() - 2)
                    nextFile = null;
                else
                    nextFile = new File(FileResolver.resolvePath("temp/"
                            + cList.get(i + 1)));
            } else if (matchesFileEnding(R.array.fileEndingText)
                    || matchesFileEnding(R.array.fileEndingHTML)) {
                // Uses the caller's "fileList" when given. Otherwise the sibling files passing
                // TextFileFilter are listed and sorted by FileNameComparator. An unreadable or
                // empty directory becomes an empty array, so sorting never sees null.
                fileList = extras.getStringArrayList("fileList");
                File[] textFiles = null;
                if (fileList == null) {
                    textFiles = new File(filePath).getParentFile().listFiles(
                            new TextFileFilter(this));
                    if (textFiles == null || textFiles.length == 0) {
                        nextFile = prevFile = null;
                        textFiles = new File[0];
                    }
                    Arrays.sort(textFiles, new FileNameComparator());
                    fileList = new ArrayList<String>();
                    for (int i = 0; i < textFiles.length; i++) {
                        fileList.add(textFiles[i].getAbsolutePath());
                    }

                }
                // Neighbours are found by exact path match. A single-file list, or a path not in
                // the list, leaves both null.
                if (fileList.size() > 1) {
                    for (int i = 0; i < fileList.size(); i++) {
                        if (fileList.get(i).equals(filePath)) {
                            if (i == fileList.size() - 1) {
                                nextFile = null;
                            } else {
                                nextFile = new File(fileList.get(i + 1));
                            }
                            if (i == 0) {
                                prevFile = null;
                            } else {
                                prevFile = new File(fileList.get(i - 1));
                            }
                        }
                    }
                } else {
                    nextFile = prevFile = null;
                }
                nextChapterPath = prevChapterPath = null;

            } else if (isFileType(".zip")) {
                // ZIP neighbours are entry names, not files: they go into nextChapterPath and
                // prevChapterPath for gotoNextChapter to extract, and both file fields stay null.
                fileList = extras.getStringArrayList("fileList");
                if (fileList == null) {
                    ArrayList<ZipEntryInfo> fileListTemp = null;
                    ZipCompressFile zipFile = (ZipCompressFile) compressFileCache
                            .getCompressFile(filePath);
                    try {
                        fileListTemp = zipFile
                                .listEntries(new ZipEntryFilter(this));
                    } catch (IOException e) {
                        ErrorLogger.logError(e);
                    }

                    Collections.sort(fileListTemp, new FileNameComparator());
                    fileList = new ArrayList<String>();
                    for (int i = 0; i < fileListTemp.size(); i++) {
                        fileList.add(fileListTemp.get(i).getName());
                    }
                }

                for (int i = 0; i < fileList.size(); i++) {
                    if (chapterName.equals(fileList.get(i))) {
                        if (i == fileList.size() - 1) {
                            nextChapterPath = null;
                        } else {
                            nextChapterPath = fileList.get(i + 1);
                        }

                        if (i == 0) {
                            prevChapterPath = null;
                        } else {
                            prevChapterPath = fileList.get(i - 1);
                        }
                    }
                }
                nextFile = prevFile = null;

            } else if (isFileType(".rar")) {
                // rar entries have no neighbours to resolve here

            } else if (isFileType(".epub")) {
                // The previous chapter is taken only when chapterIndex - 1 is a valid index. The
                // actual target comes from getPreviousIndex, and its file is "temp/" plus the book
                // directory plus the href.
                if (chapterIndex - 1 >= 0
                        && chapterIndex - 1 < epubBook.getChapterCount()) {
                    int lastChapterIndex = epubBook.getPreviousIndex(chapterIndex);
                    EpubChapter lastChapter = epubBook
                            .getChapter(lastChapterIndex);
                    if (lastChapter != null) {
                        prevChapterPath = lastChapter.getHref();
                        prevChapterTitle = lastChapter.getTitle();
                        String friendlyFileName = "temp/"
                                + epubBook.getBookDir()
                                + lastChapter.getHref();
                        prevFile = new File(
                                FileResolver.resolvePath(friendlyFileName));
                    } else {
                        prevFile = null;
                    }
                }
                // The next chapter is looked up the same way, through getNextIndex, when
                // chapterIndex + 1 is below the chapter count.
                if (chapterIndex + 1 >= 0
                        && chapterIndex + 1 < epubBook.getChapterCount()) {
                    int nextChapterIndex = epubBook.getNextIndex(chapterIndex);
                    EpubChapter nextChapter = epubBook
                            .getChapter(nextChapterIndex);

                    if (nextChapter != null) {
                        nextChapterPath = nextChapter.getHref();
                        nextChapterTitle = nextChapter.getTitle();
                        String friendlyFileName = "temp/"
                                + epubBook.getBookDir()
                                + nextChapter.getHref();
                        nextFile = new File(
                                FileResolver.resolvePath(friendlyFileName));
                    } else {
                        nextFile = null;
                    }
                }

            } else if (isFileType(".chm")) {
                nextFile = prevFile = null;
                if (chmIndexList != null) {
                    // prev item
                    int count = chmIndexList.getCount();
                    // Walks backwards from the entry before the current one, skipping entries that
                    // are null or have no path. The first entry that resolves becomes prevFile and
                    // prevChmIndex; a resolve failure is logged and the walk continues.
                    for (int i = chapterIndex - 1; i >= 0 && i < count; --i) {
                        CHMIndex temp = chmIndexList.getIndex(i);
                        if (temp == null) {
                            continue;
                        }
                        String friendlyFileName = temp.getPath();
                        if (TextUtils.isEmpty(friendlyFileName)) {
                            continue;
                        }
                        try {
                            friendlyFileName = chmFile.resolveFile(friendlyFileName
                                    .replace('\\', '/'));
                            prevFile = new File(friendlyFileName);
                            prevChmIndex = i;
                            break;
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        }
                    }
                    // next item
                    for (int i = chapterIndex + 1; i > 0 && i < count; ++i) {
                        CHMIndex temp = chmIndexList.getIndex(i);
                        if (temp == null) {
                            continue;
                        }
                        String friendlyFileName = temp.getPath();
                        if (TextUtils.isEmpty(friendlyFileName)) {
                            continue;
                        }
                        try {
                            friendlyFileName = chmFile.resolveFile(friendlyFileName
                                    .replace('\\', '/'));
                            nextFile = new File(friendlyFileName);
                            nextChmIndex = i;
                            break;
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logDebugError(e);
        }
    }

    /**
     * CHM counts only a resolved file, because its path fields are never set; other formats also
     * accept a neighbour entry name.
     */
    protected final boolean hasNextChapter() {
        if (isFileType(".chm"))
            return nextFile != null;
        else
            return nextFile != null || nextChapterPath != null;
    }

    /**
     * With no neighbour, it calls the onNoFileLoaded hook and returns false. Otherwise it saves
     * progress first, because each branch launches a new activity and most finish this one.
     */
    protected boolean gotoNextChapter(boolean autoScroll, int direction) {
        if (nextFile == null && nextChapterPath == null) {
            onNoFileLoaded();
            return false;
        }
        syncReadingProgress();

        // ZIP dispatches on the neighbour entry's suffix, text, HTML or image, passing the archive
        // path with the entry name, and then finishes.
        if (isFileType(".zip")) {
            if (nextChapterPath == null)
                return false;
            if (CommonUtils.hasSuffixFromResources(nextChapterPath,
                    R.array.fileEndingText)) {
                openTextChapter(filePath, nextChapterPath, autoScroll, 0,
                        direction);
            } else if (CommonUtils.hasSuffixFromResources(nextChapterPath,
                    R.array.fileEndingHTML)) {
                openTextFileChapter(filePath, nextChapterPath, autoScroll, 0,
                        direction);
            } else if (CommonUtils.hasSuffixFromResources(nextChapterPath,
                    R.array.fileEndingImage)) {
                openCompressedImage(filePath, nextChapterPath);
            }
            finish();
        } else if (isFileType(".epub")) {
            // The parser is reopened when it is missing. The next chapter is launched with jump
            // state -2 and the given direction.
            if (epubBook == null)
                epubBook = EpubParser.open(filePath);
            openChapterByIndex(epubBook.getNextIndex(chapterIndex), autoScroll,
                    -2, direction);
        } else if (isFileType(".chm")) {
            openChmChapter(nextChmIndex, autoScroll, -2, direction);
        } else if (isFileType(".ndz")) {// NDZ
            openNdzChapter(nextFile, autoScroll, -2, direction);
            finish();
        } else {
            // A plain neighbour file is opened by its suffix, and this activity finishes only when
            // one of the two viewers was started.
            if (CommonUtils.hasSuffixFromResources(nextFile.getAbsolutePath(),
                    R.array.fileEndingText)) {
                openTextChapter(nextFile.getAbsolutePath(), null, autoScroll,
                        0, direction);
                finish();
            } else if (CommonUtils.hasSuffixFromResources(nextFile
                    .getAbsolutePath(), R.array.fileEndingHTML)) {
                openTextFileChapter(nextFile.getAbsolutePath(), null,
                        autoScroll, 0, direction);
                finish();
            }
        }
        return true;
    }

    /**
     * Returns true only when the primeval URL is empty, the extension is not ".txt", the path is
     * not HTML, the read mode is not 1, and the format is none of the archive or ebook types. An
     * example is a local text file whose ending is in fileEndingText but is not ".txt".
     */
    protected final boolean shouldSkipProgress() {
        if (TextUtils.isEmpty(getIntent().getStringExtra("key_primeval_url"))
                && isFileType(".txt")) {
            return false;
        } else if (CommonUtils.hasSuffixFromResources(filePath,
                R.array.fileEndingHTML)) {
            return false;
        } else if (settingHolder.getReadMode() == 1 || isFileType(".chm") || isFileType(".ndz")
                || isFileType(".zip") || isFileType(".epub")
                || isFileType(".rar") || isFileType(".umd") || isFileType(".ndb")
                || !TextUtils.isEmpty(getIntent().getStringExtra("key_primeval_url"))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Mirrors hasNextChapter: CHM needs a resolved file, while other formats also accept a
     * previous entry name.
     */
    protected final boolean hasPreviousChapter() {
        if (isFileType(".chm"))
            return prevFile != null;
        else
            return prevFile != null || prevChapterPath != null;
    }

    /**
     * Unlike gotoNextChapter, it saves no progress and calls the onLoadingChanged hook instead. At
     * the first chapter it shows a short toast and returns false.
     */
    protected final boolean gotoPreviousChapter(int direction) {
        if (prevFile == null && prevChapterPath == null) {
            Toast.makeText(this, R.string.textBrowser_label_isHead,
                    0).show();
            return false;
        }
        onLoadingChanged(true);
        if (isFileType(".zip")) {
            if (prevChapterPath == null)
                return false;
            if (CommonUtils.hasSuffixFromResources(prevChapterPath,
                    R.array.fileEndingText)) {
                openTextChapter(filePath, prevChapterPath, false, 0, 0);
            } else if (CommonUtils.hasSuffixFromResources(prevChapterPath,
                    R.array.fileEndingHTML)) {
                openTextFileChapter(filePath, prevChapterPath, false, 0, 0);
            } else if (CommonUtils.hasSuffixFromResources(prevChapterPath,
                    R.array.fileEndingImage)) {
                openCompressedImage(filePath, prevChapterPath);
            }
            finish();
        } else if (isFileType(".epub")) {
            if (epubBook == null)
                epubBook = EpubParser.open(filePath);
            // For EPUB, NDZ and CHM, direction is passed as the jump state and 0 as the playback
            // direction.
            openChapterByIndex(epubBook.getPreviousIndex(chapterIndex), false,
                    direction, 0);
        } else if (isFileType(".ndz")) {// NDZ
            openNdzChapter(prevFile, false, direction, 0);
        } else if (isFileType(".chm")) {
            openChmChapter(prevChmIndex, false, direction, 0);
        } else if (CommonUtils.hasSuffixFromResources(prevFile.getAbsolutePath(),
                R.array.fileEndingText)) {
            // Plain text and HTML neighbours start the viewer without finishing this activity. A
            // neighbour with any other suffix returns false.
            openTextChapter(prevFile.getAbsolutePath(), null, false, 0, 0);
        } else if (CommonUtils.hasSuffixFromResources(prevFile.getAbsolutePath(),
                R.array.fileEndingHTML)) {
            openTextFileChapter(prevFile.getAbsolutePath(), null, false, 0, 0);
        } else {
            return false;
        }
        return true;
    }

    protected void openNdzChapter(File cFile, boolean autoScroll, int action,
            int direction) {
        // The chapter name is the file's last path segment. NdzTypeResolver returning 1 opens it
        // as text in the NDZ container; any other value opens the image viewer on the temp copy.
        chapterName = cFile.getAbsolutePath().substring(
                cFile.getAbsolutePath().lastIndexOf("/") + 1);
        int offset = NdzTypeResolver.resolveType(filePath, chapterName);
        Intent intent = new Intent();
        Bundle ndzextra = new Bundle();

        if (offset == 1) {
            intent = new Intent(this, TextViewerActivity.class);
            ndzextra.putString("absolutePath", filePath);
            ndzextra.putBoolean("key_auto_scroll", autoScroll);
            ndzextra.putInt("key_auto_playbook", direction);
            ndzextra.putInt("key_jump_state", action);
        } else {
            intent = new Intent(this, VipImage.class);
            String zipPath = FileResolver.findPath("/temp/" + chapterName);
            zipPath = zipPath != null ? zipPath
                    : FileResolver.resolvePath("/temp/" + chapterName);
            // The image copy is looked up as ".gif": ".../temp/c2.zip" becomes ".../temp/c2.gif".
            // Every ".zip" occurrence in the path is replaced.
            zipPath = (zipPath.endsWith(".zip")) ? zipPath.replace(".zip", ".gif")
                    : zipPath;
            ndzextra.putString("absolutePath", zipPath);
            ndzextra.putString("ndzpath", filePath);
            ndzextra.putString("from", "NDZ");

        }
        ndzextra.putStringArrayList("chaptersList",
                extras.getStringArrayList("chaptersList"));
        ndzextra.putString("chapterName", chapterName);
        // Location and section offset are 0, so the new chapter opens at its start.
        ndzextra.putLong("location", 0L);
        ndzextra.putInt("sectOffset", 0);
        intent.putExtras(ndzextra);
        startActivity(intent);

    }

    /**
     * The position comes from buildReadBundle's history lookup. The flags go out under the keys
     * "key_auto_scroll", "key_auto_playbook" (directionFlag) and "key_jump_state"
     * (cancelOffsetRollback).
     */
    protected void openTextChapter(String filePath2, String chapterName2,
            boolean autoScroll, int cancelOffsetRollback, int directionFlag) {
        Intent intent = new Intent(this, TextViewerActivity.class);
        intent.putExtras(buildReadBundle(filePath2, chapterName2));
        intent.putExtra("key_auto_scroll", autoScroll);
        intent.putExtra("key_auto_playbook", directionFlag);
        intent.putExtra("key_jump_state", cancelOffsetRollback);
        startActivity(intent);

    }

    protected void openChmChapter(int position, boolean autoScroll, int action,
            int direction) {
        // The shared page cache is cleared so the new instance does not reuse pages from this
        // chapter.
        CacheManager.getInstance().clear();
        recordHistory = false;
        Intent intent = new Intent(this, TextViewerActivity.class);
        Bundle ndzextra = new Bundle();
        ndzextra.putString("from", "filebrowser");
        ndzextra.putString("absolutePath", filePath);
        ndzextra.putInt("sectOffset", 0);
        ndzextra.putInt("chapterIndex", position);
        ndzextra.putBoolean("key_auto_scroll", autoScroll);
        ndzextra.putInt("key_auto_playbook", direction);
        ndzextra.putInt("key_jump_state", action);
        intent.putExtras(ndzextra);
        startActivity(intent);
        finish();
    }

    /**
     * Same launch as openChmChapter, except that it forwards the original "from" value instead of
     * "filebrowser".
     */
    protected void openChapterByIndex(int position, boolean autoScroll,
            int action, int direction) {
        CacheManager.getInstance().clear();
        Intent intent = new Intent(this, TextViewerActivity.class);
        Bundle ndzextra = new Bundle();
        ndzextra.putString("from", fromSource);
        ndzextra.putString("absolutePath", filePath);
        ndzextra.putInt("sectOffset", 0);
        ndzextra.putInt("chapterIndex", position);
        ndzextra.putBoolean("key_auto_scroll", autoScroll);
        ndzextra.putInt("key_auto_playbook", direction);
        ndzextra.putInt("key_jump_state", action);
        intent.putExtras(ndzextra);
        startActivity(intent);
        recordHistory = false;
        finish();
    }

    protected void openTextFileChapter(String filePath2, String chapterName2,
            boolean autoScroll, int jumpState, int direction) {
        Intent intent = new Intent(this, TextViewerActivity.class);
        intent.putExtras(buildReadBundle(filePath2, chapterName2));
        intent.putExtra("key_auto_scroll", autoScroll);
        intent.putExtra("key_auto_playbook", direction);
        intent.putExtra("key_jump_state", jumpState);
        startActivity(intent);
    }

    /**
     * Restores the saved position into the bundle from history columns 2 and 3 (location and
     * sectOffset). The lookup is per chapter when a chapter name is given and per file otherwise.
     * The parameters shadow the fields, but isFileType still tests this activity's own extension.
     */
    protected final Bundle buildReadBundle(String filePath, String chapterName) {
        Bundle extras = new Bundle();
        extras.putString("absolutePath", filePath);
        favoriteManager.openDatabase();
        if (fileList != null) {
            extras.putStringArrayList("fileList", fileList);
        }
        if (isFileType(".epub") && chapterTitleList != null) {
            extras.putStringArrayList("cTitleList", chapterTitleList);
        }
        Cursor cursor = null;
        if (chapterName != null) {
            extras.putString("chapterName", chapterName);
            cursor = favoriteManager.queryChapterHistory(filePath, chapterName);
        } else {
            cursor = favoriteManager.queryHistoryByFileName(filePath);
        }
        // A cursor with no rows adds no position, so the viewer starts at its default. The cursor
        // is closed either way.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                extras.putLong("location", cursor.getLong(2));
                extras.putInt("sectOffset", cursor.getInt(3));
            }
            cursor.close();
        }
        favoriteManager.closeDatabase();
        return extras;
    }

    protected void openCompressedImage(String filePath, String chapterPath) {
        if (chapterPath == null) {
            saveHistory(filePath, null);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(new File(filePath)),
                    "image/*");
            startActivity(intent);
            finish();
        } else {
            saveHistory(filePath, chapterPath);

            ZipCompressFile zipFile = (ZipCompressFile) compressFileCache
                    .getCompressFile(filePath);
            // An extraction failure is only printed; the viewer is still started on the temp path,
            // which may not exist.
            try {
                zipFile.extractFile(chapterPath, chapterPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent intentpic = new Intent("android.intent.action.VIEW");
            String tempFilePath = "temp/" + chapterPath;
            String path = FileResolver.findPath(tempFilePath);
            path = path != null ? path : tempFilePath;
            tempFilePath = path;
            intentpic.setDataAndType(Uri.fromFile(new File(tempFilePath)),
                    "image/*");
            startActivity(intentpic);
            finish();
        }
    }

    /**
     * Relaunches the viewer for the archive entry in compressEntryPath. Text and HTML go to
     * TextViewerActivity and images to VipImage, all with request code 1000. The dialog is
     * dismissed whenever an archive path is set.
     */
    protected void openCompressEntry(boolean autoScroll, int jumpState,
            int autoPlay) {
        if (compressFilePath != null) {
            if (compressEntryPath != null) {
                // ZIP chapters are named by the entry's last path segment; RAR chapters keep the
                // full entry path.
                if (compressFilePath.endsWith(".zip")) {
                    chapterName = compressEntryPath.substring(compressEntryPath
                            .lastIndexOf("/") + 1);
                } else {
                    chapterName = compressEntryPath;
                }
                if (CommonUtils.hasSuffixFromResources(compressEntryPath,
                        R.array.fileEndingText)) {
                    Intent intent = new Intent(this, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "RARBrowser");
                    bundle.putBoolean("key_auto_scroll", autoScroll);
                    bundle.putInt("key_auto_playbook", autoPlay);
                    bundle.putInt("key_jump_state", jumpState);
                    bundle.putString("absolutePath", compressFilePath);
                    bundle.putString("chapterName", chapterName);
                    // The saved position is restored only for a plain open, meaning no autoplay
                    // and no auto-scroll.
                    if (autoPlay == 0 && !autoScroll && chapterName != null) {
                        HistoryDb hisDB = new HistoryDb();
                        hisDB.openDatabase();
                        Cursor cursor = hisDB.queryChapterHistory(
                                compressFilePath, chapterName);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            bundle.putLong("location", cursor.getLong(2));
                            bundle.putInt("sectOffset", cursor.getInt(3));
                            cursor.close();
                        } else if (cursor != null) {
                            cursor.close();
                        }
                        hisDB.closeDatabase();
                    }
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putInt("filePosition", filePosition);
                    bundle.putString("compressFileAbsolutePath", compressFilePath);
                    bundle.putStringArrayList("fileList", fileList);
                    bundle.putInt("chapterIndex", chapterIndex);
                    bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1000);
                } else if (CommonUtils.hasSuffixFromResources(compressEntryPath,
                        R.array.fileEndingHTML)) {
                    Intent intent = new Intent(this, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "RARBrowser");
                    bundle.putBoolean("key_auto_scroll", autoScroll);
                    bundle.putInt("key_auto_playbook", autoPlay);
                    bundle.putInt("key_jump_state", jumpState);
                    bundle.putString("absolutePath", compressFilePath);
                    bundle.putString("chapterName", chapterName);
                    if (chapterName != null) {
                        try {
                            favoriteManager.openDatabase();
                            // For HTML, an entry history row is written up front with empty text
                            // and position 0.
                            favoriteManager.saveEntryHistory(compressFilePath,
                                    "", 0, chapterName);
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        } finally {
                            favoriteManager.closeDatabase();
                        }
                    }
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putInt("filePosition", filePosition);
                    bundle.putString("compressFileAbsolutePath", compressFilePath);
                    bundle.putStringArrayList("fileList", fileList);
                    bundle.putInt("chapterIndex", chapterIndex);
                    bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1000);
                } else if (CommonUtils.hasSuffixFromResources(compressEntryPath,
                        R.array.fileEndingImage)) {
                    String entryPath = filePathList.get(filePosition);
                    int entryId = -1;
                    String imagePath;
                    if (compressFilePath.endsWith(".zip")) {
                        // For ZIP, the entry id comes from compressEntryIds at filePosition and is
                        // parsed as an integer; for RAR, chapterIndex stays -1.
                        entryId = Integer.parseInt(compressEntryIds.get(filePosition));
                        ZipCompressFile zipFile = (ZipCompressFile) compressFileCache
                                .getCompressFile(compressFilePath);
                        try {
                            zipFile.extractImageById(entryPath, entryId);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        imagePath = FileResolver.findPath("/temp/"
                                + filePathList.get(filePosition));
                    } else {
                        try {
                            compressFileCache.getCompressFile(compressFilePath)
                                    .extract(entryPath, false);
                        } catch (Exception e) {
                            // A RAR extraction failure shows a long toast and finishes without
                            // starting the viewer or dismissing the dialog.
                            Toast.makeText(this, getString(R.string.unzip_fail),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        imagePath = FileResolver.resolvePath("/temp/"
                                + entryPath.replace("\\", File.separator));
                    }
                    Intent intent = new Intent(getBaseContext(), VipImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", imagePath);
                    bundle.putString("from", "RARBrowser");
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putInt("filePosition", filePosition);
                    bundle.putInt("chapterIndex", entryId);
                    bundle.putString("chapterName", compressEntryPath);
                    bundle.putString("compressFileAbsolutePath", compressFilePath);
                    bundle.putStringArrayList("compressEntryIdList", compressEntryIds);
                    bundle.putStringArrayList("fileList", fileList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1000);
                }
            }
            dismissDialog();
        }
    }

    protected void onLoadStart() {
    }

    protected void onLoadingChanged(boolean autoScroll) {
    }

    /**
     * Receives every handler message except 1 and 2, including the delayed 4 posted by onCreate
     * and reloadWithIntent, along with its object and data bundle.
     */
    protected abstract void dispatchMessage(int what, Object obj, Bundle data);

    /**
     * A value holder returned by getReadProgress. position and offset become the history's last
     * read and section offset, and progress is scaled by 1000 when stored.
     */
    protected static final class ReadProgress {
        public String path;
        public long position;
        public float progress;
        public int offset;

        public ReadProgress(String path, long position, float progress,
                int offset) {
            super();
            this.path = path;
            this.position = position;
            this.progress = progress;
            this.offset = offset;
        }
    }

    /**
     * Carries the archive cache, the replacement intent and two flags across a configuration
     * change; ready is true for every constructed instance.
     */
    final class RetainedState {
        private CompressFileCache cache = null;
        private boolean ready = false;
        private Intent savedIntent = null;
        private boolean keepState = false;
        private boolean keepFlag = false;

        public RetainedState(CompressFileCache cache, Intent intent,
                boolean keepState, boolean keepFlag) {
            super();
            this.cache = cache;
            this.ready = true;
            this.savedIntent = intent;
            this.keepState = keepState;
            this.keepFlag = keepFlag;
        }

        public final CompressFileCache getCache() {
            return cache;
        }

        public final boolean isReady() {
            return ready;
        }

        public final Intent getSavedIntent() {
            return savedIntent;
        }

        public final boolean isKeepState() {
            return keepState;
        }

        public final boolean isKeepFlag() {
            return keepFlag;
        }
    }

    /**
     * A one-entry cache: the same non-empty path returns the same archive object. A different
     * path, an empty path, or no archive yet creates a new one through CompressFileFactory.
     * Opening A, then A, then B reuses A once and then replaces it.
     */
    final class CompressFileCache {
        private CompressFile compressFile = null;
        private String lastPath = "";

        public final CompressFile getCompressFile(String filePath) {
            if (filePath.length() == 0 || !lastPath.equals(filePath)
                    || compressFile == null) {
                compressFile = CompressFileFactory
                        .createCompressFile(filePath);
                lastPath = filePath;
            } else {
                ErrorLogger.logInfo("get CompressFile" + filePath);
            }
            return compressFile;
        }
    }

    final class MessageHandler extends Handler {
        final ViewerActivity activity = ViewerActivity.this;

        private MessageHandler() {
        }

        @Override
        public final void handleMessage(Message msg) {
            // Every message is dropped while handlerDisabled is true or null. The check holds the
            // flag's monitor.
            if (handlerDisabled == null) {
                return;
            }
            synchronized (handlerDisabled) {
                if (handlerDisabled) {
                    return;
                }
            }
            switch (msg.what) {
            // For message 1, when hasContent is false, a missing or empty textPath dismisses the
            // dialog, shows the parse-error toast and finishes. If the file exists, nothing
            // happens and the dialog stays up.
            case 1:
                try {
                    if (hasContent()) {
                        dismissDialog();
                    } else if (TextUtils.isEmpty(textPath) || !new File(textPath).exists()) {
                        dismissDialog();
                        String errorText = String.format(
                                getString(R.string.parse_error), filePath);
                        Toast.makeText(ViewerActivity.this, errorText,
                                Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    dismissDialog();
                    String errorText = String.format(
                            getString(R.string.parse_error), textPath);
                    Toast.makeText(ViewerActivity.this, errorText,
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case 2:
                new ScanThread(this).start();
                break;
            default:
                ViewerActivity.this.dispatchMessage(msg.what, msg.obj, msg.getData());
                break;
            }

        }
    }

    @Override
    public Intent getIntent() {
        return customIntent != null ? customIntent : super.getIntent();
    }

    /**
     * Switches to a new intent without recreating the activity. It re-reads the same extras
     * onCreate reads, plus "absolutePath", always recomputes the extension, and reposts messages 4
     * and 2 so a new ScanThread starts. onlineReadMode and textPath keep their old values.
     */
    public void reloadWithIntent(Bundle bundle, Intent intent) {
        customIntent = intent;
        extras = getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString("absolutePath");
            chapterName = extras.getString("chapterName");
            ndb1Online = extras.getBoolean("ndb1_online");
            purchaseHint = extras.getBoolean("key_purchase_hint");
            destineRelativeDirectory = getIntent().getStringExtra(
                    "code_destine_relative_directory");
            paymentEntity = getIntent().getParcelableExtra(
                    "code_payment_entity");
            description = getIntent().getStringExtra("code_des");
            magazineIndexPath = getIntent().getStringExtra("code_magazine_index_path");
            magazineId = extras.getLong("magazineId");
            magazineName = extras.getString("magazineName");
            filePathList = extras.getStringArrayList("filePathList");
            filePosition = extras.getInt("filePosition");
            compressFilePath = extras.getString("compressFileAbsolutePath");
            compressEntryIds = extras.getStringArrayList("compressEntryIdList");
            primevalUrl = extras.getString("key_primeval_url");
            fromSource = extras.getString("from");
            actualOffset = extras.getInt("actualOffset");
        }
        // Falls back to the data URI path as resolveReadPath does, but without substituting an
        // empty string.
        if (filePath == null && getIntent().getData() != null) {
            filePath = getIntent().getData().getPath();

        }
        int extensionIndex = filePath.lastIndexOf(46);
        fileExtension = extensionIndex >= 0 ? filePath.toLowerCase(
                Locale.getDefault()).substring(extensionIndex) : fileExtension;
        uiHandler2.sendMessageDelayed(
                Message.obtain(uiHandler2, 4, Integer.valueOf(0)), 700L);
        uiHandler2.sendEmptyMessage(2);
    }
}
