/*
 * Holds one download task, exposes it to the service as a Binder object, and adds static helpers
 * that map between type numbers, file extensions and per-type download folders. Types index two
 * parallel tables, so type 5 means extension "epub" and folder "download/epub/", while index 0
 * stands for an unknown type. The save path is the explicit path when one is set; otherwise it is
 * built from the type's folder, the name (or else the id, or else the URL's hash) and the
 * extension. start hands this object to the service through a binding that lasts for one call.
 */
package com.baidu.shucheng91.download;

import android.text.TextUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.util.Locale;

/**
 * One task of the download service: what is fetched (id, type, URL, name), where it goes (path),
 * its state and session, and the book and payment facts that come with it. States: -1 new, 0
 * running, 1 paused or waiting, 2 done, 3 queued, 4 connecting, 5 failed.
 * <p>
 * The type says what kind of file it is; {@link #typeToExtension(int)} and
 * {@link #extensionToType(String)} convert between types and file extensions, and each type has
 * its folder under the app's download folder ({@link #getDownloadPath(int)}).
 */
public class DownloadData extends IDownloadData.Stub {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TXT = 1;
    public static final int TYPE_ZIP = 2;
    public static final int TYPE_NDB = 3;
    public static final int TYPE_UMD = 4;
    public static final int TYPE_EPUB = 5;
    public static final int TYPE_PDF = 6;
    public static final int TYPE_APK = 7;
    public static final int TYPE_NDZ = 8;
    public static final int TYPE_NDL = 9;
    public static final int TYPE_CHM = 10;
    public static final int TYPE_RAR = 11;

    /**
     * EXTENSIONS and FOLDERS are indexed by the TYPE_ constants, so a new type needs a constant
     * and an entry at the same index in both arrays.
     */
    private static final String[] EXTENSIONS = {"", "txt", "zip", "ndb", "umd", "epub", "pdf", "apk", "ndz", "ndl",
            "chm", "rar"};
    private static final String[] FOLDERS = {"download/", "download/txt/", "download/zip/", "download/ndb/",
            "download/umd/", "download/epub/", "download/pdf/", "download/apk/", "download/ndz/", "download/ndl/",
            "download/chm/", "download/rar/"};

    private String id;
    private int type;
    private String name;
    private String url;
    private String path;
    /**
     * Stays -1 until the service schedules the task.
     */
    private int state = -1;
    /**
     * -1 means no engine session has been started for this task yet.
     */
    private int sessionId = -1;
    private String title;
    private String extraInfo;
    private String extraData;
    private String bookId;
    private String bookName;
    private String cipher;
    private String cipherId;
    /**
     * Sizes are kept as decimal text; "0" is the starting value, and onDownloadFinished reads it
     * as an unknown total.
     */
    private String downloadedSize = "0";
    private String totalSize = "0";
    private String message;
    private String extension;
    private int phase;
    private int downloadMode;
    private String primevalUrl;
    private String sourceId;
    private int percent;

    public DownloadData() {
    }

    /** Reads a type sent as text (a number or a file extension); unknown text gives 0. */
    public static int parseType(String text) {
        if (TextUtils.isEmpty(text)) {
            return TYPE_UNKNOWN;
        }
        try {
            // Numeric text is taken as the type as it stands, even outside 1..11: "5" gives 5 and
            // "42" gives 42. Only text that is not a number is looked up as an extension, so
            // "EPUB" gives 5.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return extensionToType(text);
        }
    }

    /** The file extension of a type, without the dot; "" for an unknown type. */
    public static String typeToExtension(int type) {
        // The bounds check makes 0, negative and too-large types give "" instead of throwing
        // ArrayIndexOutOfBoundsException.
        return type > 0 && type < EXTENSIONS.length ? EXTENSIONS[type] : "";
    }

    /** The type of a file extension (with or without the dot, any case); 0 when unknown. */
    public static int extensionToType(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return TYPE_UNKNOWN;
        }
        // Locale.US keeps lowercasing independent of the device locale; for example ".PDF" becomes
        // "pdf", which gives 6.
        String ext = extension.trim().toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        // The loop starts at 1 so that the empty entry for the unknown type never matches.
        for (int i = 1; i < EXTENSIONS.length; i++) {
            if (EXTENSIONS[i].equals(ext)) {
                return i;
            }
        }
        return TYPE_UNKNOWN;
    }

    /** The folder downloads of a type are saved in, ending with a separator. */
    public static String getDownloadPath(int type) {
        // Types out of range fall back to the shared "download/" folder.
        String folder = type > 0 && type < FOLDERS.length ? FOLDERS[type] : FOLDERS[0];
        // A null from FileResolver is passed on as null; any other result gets a trailing
        // separator so callers can append a file name directly.
        String path = FileResolver.resolvePath(folder);
        if (path == null) {
            return null;
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** Where the task is saved when it names no path: its type's folder, its name and extension. */
    public String getDefaultPath() {
        String folder = getDownloadPath(type);
        // The name falls back to the id, then to the URL's hash code as decimal text (possibly
        // negative), then to "0" when the URL is null, so fileName is never null.
        String fileName = !TextUtils.isEmpty(name) ? name : !TextUtils.isEmpty(id) ? id : String.valueOf(url == null ? 0 : url.hashCode());
        // An explicitly set extension wins over the type's extension.
        String ext = !TextUtils.isEmpty(extension) ? extension : typeToExtension(type);
        // The extension is appended only when the name does not already end with it, ignoring
        // case: with type 1, "Book.TXT" stays as it is and "Book" becomes "Book.txt".
        if (!TextUtils.isEmpty(ext) && !fileName.toLowerCase(Locale.US).endsWith("." + ext.toLowerCase(Locale.US))) {
            fileName = fileName + "." + ext;
        }
        // When the folder cannot be resolved, the result is the bare file name.
        return (folder == null ? "" : folder) + fileName;
    }

    /** The path the file is saved at. */
    public String getFilePath() {
        return TextUtils.isEmpty(path) ? getDefaultPath() : path;
    }

    /** Same as {@link #getFilePath()}. */
    public String getSavePath() {
        return getFilePath();
    }

    /** Marks the task done and its progress complete. */
    public void onDownloadFinished() {
        state = 2;
        percent = 100;
        // The total is copied only when it is known, meaning it is not "0"; otherwise the
        // downloaded count stays as last reported.
        if (!"0".equals(totalSize)) {
            downloadedSize = totalSize;
        }
    }

    @Override
    public String getId() {
        // A task without an id is identified by its URL, and the service's findTaskById matches
        // against this value.
        return !TextUtils.isEmpty(id) ? id : url;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Same as {@link #getId()}. */
    public String getKey() {
        return getId();
    }

    /** Same as {@link #setId(String)}. */
    public void setKey(String key) {
        this.id = key;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Same as {@link #getUrl()}. */
    public String getDownloadUrl() {
        return url;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Same as {@link #setPath(String)}. */
    public void setAbsolutePath(String path) {
        this.path = path;
    }

    @Override
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getCipherId() {
        return cipherId;
    }

    public void setCipherId(String cipherId) {
        this.cipherId = cipherId;
    }

    /**
     * Stores a numeric cipher id as decimal text in the same field that the String setter uses.
     */
    public void setCipherId(int cipherId) {
        this.cipherId = String.valueOf(cipherId);
    }

    public String getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(String downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    /** Same as {@link #getDownloadMode()}. */
    public int getFlag() {
        return downloadMode;
    }

    /** Same as {@link #setDownloadMode(int)}. */
    public void setFlag(int flag) {
        this.downloadMode = flag;
    }

    public String getPrimevalUrl() {
        return primevalUrl;
    }

    public void setPrimevalUrl(String primevalUrl) {
        this.primevalUrl = primevalUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * Hands the task to the download service: the service is started (so it keeps running after
     * this call) and bound just long enough to add the task.
     */
    public void start() {
        // Without an application context nothing happens and the task is never added.
        final Context context = ApplicationInit.appContext;
        if (context == null) {
            return;
        }
        final DownloadData task = this;
        Intent intent = new Intent(context, DownloadManagerService.class);
        // Without startService, the unbindService call below could let the system destroy the
        // service once nothing is bound to it.
        context.startService(intent);
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    IDownloadService service = IDownloadService.ServiceStub.asInterface(binder);
                    if (service != null) {
                        // The service receives this same object; exceptions from the lookup or the
                        // call are only logged.
                        service.addTask(task);
                    }
                } catch (Exception e) {
                    ErrorLogger.error(e);
                } finally {
                    // Unbinding in finally, inside the connection callback, ends the binding right
                    // after the single addTask call, whether or not that call succeeded.
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
