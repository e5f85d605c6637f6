/*
 * Routes every download call to a new ResourceDownloader and gathers static checks on network
 * state, storage and download file naming. All the Enum-taking factories return the one shared
 * instance, while forMethod with a NetRequest.Method wraps that instance in a new NetRequest. The
 * static helpers read ApplicationInit.appContext and fall back when it is null: the network checks
 * report no connection, and buildTip returns plain text.
 */
package com.baidu.shucheng91.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ResultMessage;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Entry point of the download helpers: hands out downloaders (every factory name gives the same
 * kind of downloader, whatever request-method constant it is given) and answers the network and
 * storage questions the download code asks. A downloader obtained here runs each request on a
 * fresh {@link ResourceDownloader}, so concurrent blocking calls do not wait on each other.
 */
public final class DownloadFileNames extends DownloadApi.BaseDownloader {
    /**
     * Created eagerly when the class loads; it holds no fields of its own, so sharing it across
     * threads keeps no per-request state here.
     */
    private static final DownloadFileNames INSTANCE = new DownloadFileNames();

    private DownloadFileNames() {
    }

    public static DownloadFileNames getInstance() {
        return INSTANCE;
    }

    public static DownloadFileNames getInstance(Enum<?> method) {
        return INSTANCE;
    }

    public static DownloadFileNames getDownloader(Enum<?> method) {
        return INSTANCE;
    }

    public static DownloadFileNames create(Enum<?> method) {
        return INSTANCE;
    }

    public static DownloadFileNames obtain(Enum<?> method) {
        return INSTANCE;
    }

    public static DownloadFileNames forMethod(Enum<?> method) {
        return INSTANCE;
    }

    /** A downloader whose fetch gives text. */
    public static NetRequest forMethod(NetRequest.Method method) {
        // Unlike the Enum overloads, this builds a new NetRequest on every call around the shared
        // instance.
        return new NetRequest(INSTANCE);
    }

    private static ResourceDownloader newDownloader() {
        // Built with the application context, which is null if the application has not set it yet.
        return new ResourceDownloader(ApplicationInit.appContext);
    }

    @Override
    public ResultMessage downloadFile(String url, String savePath) {
        // Each overload delegates to its own new downloader, so nothing carries over from one
        // request to the next.
        return newDownloader().downloadFile(url, savePath);
    }

    @Override
    public ResultMessage downloadFile(String url, String savePath, boolean overwrite) {
        return newDownloader().downloadFile(url, savePath, overwrite);
    }

    @Override
    public ResultMessage downloadFile(String url, String savePath, boolean overwrite,
            DownloadApi.ProgressCallback progress) {
        return newDownloader().downloadFile(url, savePath, overwrite, progress);
    }

    @Override
    public void downloadFileAsync(String url, String savePath, DownloadApi.ResponseCallback<Integer> callback) {
        newDownloader().downloadFileAsync(url, savePath, callback);
    }

    @Override
    public void downloadFileAsync(String url, String savePath, boolean overwrite,
            DownloadApi.ResponseCallback<Integer> callback) {
        newDownloader().downloadFileAsync(url, savePath, overwrite, callback);
    }

    @Override
    public byte[] getBytes(String url) {
        return newDownloader().getBytes(url);
    }

    @Override
    public String getString(String url) {
        return newDownloader().getString(url);
    }

    @Override
    public InputStream getStream(String url) {
        return newDownloader().getStream(url);
    }

    @Override
    public Document getDocument(String url) {
        return newDownloader().getDocument(url);
    }

    @Override
    public void getDocumentAsync(String url, DownloadApi.ResponseCallback<Document> callback) {
        newDownloader().getDocumentAsync(url, callback);
    }

    private static NetworkInfo activeNetwork() {
        // Returns null without a context, and every network check below reads that as not
        // connected.
        Context context = ApplicationInit.appContext;
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so a missing manager and a
        // missing network both mean offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** Whether a network connection is up. */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** Same as {@link #isNetworkAvailable()}. */
    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    /** Same as {@link #isNetworkAvailable()}. */
    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    /** Whether online content (such as preread chapters) can be fetched now. */
    public static boolean isPrereadReady() {
        return isNetworkAvailable();
    }

    /** Whether a failure now is down to the network: there is no connection. */
    public static boolean isNetworkError() {
        // Only the absence of a connection counts here; the result says nothing about why a
        // particular request failed.
        return !isNetworkAvailable();
    }

    /** Whether the active connection is Wi-Fi. */
    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // Requires both a live connection and the Wi-Fi type, so a connected mobile network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether external storage is mounted and writable. */
    public static boolean isSdcardReady() {
        // Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY gives false, so read-only storage is
        // treated as not ready.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether the app's storage folder cannot be used: storage is missing or the folder is not a writable directory. */
    public static boolean isFileNameError() {
        if (!isSdcardReady()) {
            return true;
        }
        String root = FileResolver.getRootPath();
        if (TextUtils.isEmpty(root)) {
            return true;
        }
        File dir = new File(root);
        if (!dir.exists()) {
            // The result of mkdirs is not checked here; a folder that could not be created shows
            // up in the isDirectory test below.
            dir.mkdirs();
        }
        // For example, a root that exists as a plain file gives true, and a writable directory
        // gives false.
        return !dir.isDirectory() || !dir.canWrite();
    }

    /** The line shown when a download has finished: its name and where it was saved. */
    public static String buildTip(String name, String path) {
        Context context = ApplicationInit.appContext;
        // Without a name, the file part of the path is shown, so "a/b/book.txt" gives "book.txt";
        // a null name and null path give "".
        String shownName = TextUtils.isEmpty(name) ? (path == null ? "" : new File(path).getName()) : name;
        if (context != null) {
            return context.getString(com.melmemex.zhuishu.R.string.h1_download_finished_tip, shownName,
                    path == null ? "" : path);
        }
        // Without a context, the tip is plain text rather than the string resource.
        return shownName + " -> " + path;
    }

    /**
     * The final path of a finished task when the server named the file: the task's folder with the
     * server's name. Without a name the task's own path is kept.
     */
    public static String buildFileName(DownloadData data, String serverName) {
        String path = data.getPath();
        if (TextUtils.isEmpty(serverName)) {
            return path;
        }
        // getName drops any directory part of the server's name, so "x/y/book.epub" becomes
        // "book.epub" and the file stays in the task's folder.
        String name = new File(serverName).getName();
        File parent = path == null ? null : new File(path).getParentFile();
        // With no task path, or a path without a parent, the bare name is returned as a relative
        // path.
        return parent == null ? name : new File(parent, name).getAbsolutePath();
    }

    /**
     * The file suffix (with the dot) for a download: the extension of the URL's last path
     * segment, or else the extension of the type; "" when neither gives one.
     */
    public static String getSuffix(String url, int type) {
        if (!TextUtils.isEmpty(url)) {
            String path = url;
            // The query string is cut off first, so a dot inside "?a=b.c" cannot supply the
            // extension.
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            int slash = path.lastIndexOf('/');
            String last = slash >= 0 ? path.substring(slash + 1) : path;
            int dot = last.lastIndexOf('.');
            // dot > 0 rejects names that start with a dot, and the second test rejects a trailing
            // dot.
            if (dot > 0 && dot < last.length() - 1) {
                String ext = last.substring(dot + 1).toLowerCase(Locale.US);
                // Only 1 to 5 lowercase letters or digits qualify, and server-script extensions
                // are rejected so such URLs fall back to the type's extension. For example,
                // ".../get.php?id=3" with type 5 gives ".epub", and ".../a/book.TXT" gives ".txt".
                if (ext.matches("[a-z0-9]{1,5}") && !ext.equals("aspx") && !ext.equals("ashx") && !ext.equals("php")
                        && !ext.equals("jsp") && !ext.equals("asp")) {
                    return "." + ext;
                }
            }
        }
        String ext = DownloadData.typeToExtension(type);
        // An unknown type gives "".
        return TextUtils.isEmpty(ext) ? "" : "." + ext;
    }
}
