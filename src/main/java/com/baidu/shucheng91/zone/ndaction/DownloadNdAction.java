/*
 * Turns a download request into a DownloadData record and then starts it, asks the user about it,
 * or hands it on. Both handle paths run the base handling and then startDownload. That method
 * derives name, category, extension, key and save path from the request parameters and reads a
 * stored path and a status from the download database. Depending on these it shows a toast, shows
 * a dialog whose listeners carry the record on, sends the record to the caller's handler, or binds
 * the download service with a task holding it. createDownloadParams builds requests in the form
 * startDownload reads.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.database.DownloadDatabase;
import com.baidu.shucheng91.bookread.ndb.database.DownloadDbHelper;
import com.baidu.shucheng91.common.ServiceConnector;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.util.NumberUtils;
import com.fenlatra.lite.dialog.LiteAlertDialog;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.Locale;

public class DownloadNdAction extends NdAction {
    @Override
    protected final int handle(WebView webView, ActionRequest request, NdActionHandler handler) {
        super.handle(webView, request, handler);
        startDownload(request, handler);
        return 0;
    }

    @Override
    protected final int handle(ActionRequest request, NdActionHandler handler, boolean ignoreExisting) {
        super.handle(request, handler, ignoreExisting);
        startDownload(request, handler);
        return 0;
    }

    /**
     * Builds a request with the keys startDownload reads back; fileExt is stored as a decimal
     * string, so the numeric-category branch is taken. Because the type is set to "download", the
     * URL-suffix step in startDownload is skipped for such requests.
     */
    public static ActionRequest createDownloadParams(String url, String saveAsFileName, int fileExt, String bookId, int phase) {
        ActionRequest request = new ActionRequest("");
        request.setType("download");
        request.putParam("save_as_file_name", saveAsFileName);
        request.putParam("file_extension", Integer.toString(fileExt));
        request.putParam("book_id", bookId);
        request.setUrl(url);
        request.setPhase(phase);
        return request;
    }

    /**
     * Compares the lowercased extension with the entries of R.array.list_file from index 1 on, so
     * entry 0 never matches; null or empty input gives false. The caller passes the text from the
     * last dot on, such as ".txt", so an entry matches only in that form.
     */
    private static boolean readProperty(String fileType) {
        if (!TextUtils.isEmpty(fileType)) {
            String[] typeArray = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
            if (typeArray != null && typeArray.length > 0) {
                int arrlen = typeArray.length;
                for (int i = 1; i < arrlen; i++) {
                    if (fileType.toLowerCase(Locale.getDefault()).equals(typeArray[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keeps only the last name element, so "dir/book.txt" becomes "book.txt"; null stays null.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    private void startDownload(ActionRequest request, NdActionHandler handler) {
        DownloadData downloadData = new DownloadData();
        String saveAsFileName = lastPathSegment(request.getParam("save_as_file_name"));
        downloadData.setName(saveAsFileName);
        downloadData.setUrl(request.getUrl());
        downloadData.setPhase(request.getPhase());
        downloadData.setBookId(request.getParam("book_id"));
        String fileExtName = lastPathSegment(request.getParam("file_extension"));
        // A numeric file_extension is a category code and is turned into an extension; any other
        // text is taken as the extension, and the category is derived from it.
        if (NumberUtils.isNumeric(fileExtName)) {
            int fileExtCategory = Integer.parseInt(fileExtName);
            downloadData.setType(fileExtCategory);
            fileExtName = DownloadData.typeToExtension(fileExtCategory);
        } else {
            downloadData.setType(DownloadData.extensionToType(fileExtName));
        }
        downloadData.setExtension(fileExtName);
        // The key joins extension and name, so extension "txt" and name "book" give "txt_book";
        // the key and the category identify the record in the database queries below.
        String downloadFileNameWithExt = fileExtName + "_" + saveAsFileName;
        downloadData.setKey(downloadFileNameWithExt);
        // A path stored for this category and key wins; the record's default path is used only
        // when none is stored.
        String savePath = DownloadDatabase.querySavePath(ApplicationInit.appContext, downloadData.getType(), downloadData.getKey());
        if (TextUtils.isEmpty(savePath)) {
            savePath = downloadData.getDefaultPath();
        }
        String item = savePath;
        // The URL suffix is considered only for requests that carry a URL and no type.
        if (!TextUtils.isEmpty(request.getUrl()) && TextUtils.isEmpty(request.getType())) {
            String suffix = DownloadFileNames.getSuffix(request.getUrl(), downloadData.getType());
            if (!TextUtils.isEmpty(suffix)) {
                boolean appendSuffix = true;
                // With suffix ".txt", "/books/novel" has no dot and becomes "/books/novel.txt",
                // while "/books/novel.txt" already ends with the suffix and is kept. lastIndexOf
                // returns -1 when there is no separator, and a dot that sits only in a directory
                // name still leads to appending.
                int lastDot = item.lastIndexOf('.');
                int lastSeparator = item.lastIndexOf(File.separator);
                // an existing extension is kept if it is a known file type or already matches the suffix
                if (lastDot >= 0 && lastDot >= lastSeparator) {
                    appendSuffix = false;
                    if (lastDot < item.length() && !TextUtils.isEmpty(item) && !TextUtils.isEmpty(suffix)) {
                        int extStart = item.lastIndexOf('.');
                        appendSuffix = (extStart == -1 || !readProperty(item.substring(extStart)))
                                && !item.toLowerCase(Locale.getDefault()).endsWith(suffix.toLowerCase(Locale.getDefault()));
                    }
                }
                if (appendSuffix) {
                    item = item + suffix;
                }
            }
        }
        downloadData.setPath(item);
        File existingFile = new File(downloadData.getPath());
        // The helper is initialised before the status lookup, which is keyed by category, key and
        // path.
        DownloadDbHelper.init(getActivity());
        int status = DownloadDatabase.queryStatus(getActivity(), downloadData.getType(), downloadData.getKey(), downloadData.getPath());
        // Statuses 0, 1 and 3 only show a toast; nothing is started and nothing is asked.
        if (status == 0 || status == 1 || status == 3) {
            ToastUtil.show(R.string.magazine_download_label);
        } else if (status == 2 && existingFile.exists() && downloadData.getDownloadMode() != 1) {
            LiteAlertDialog.Builder builder = new LiteAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.hite_humoral);
            ScrollView sv = new ScrollView(getActivity());
            TextView tv = new TextView(getActivity());
            tv.setTextColor(getActivity().getResources().getColor(R.color.common_black));
            tv.setTextSize(20.0f);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(R.string.download_fileexit_label);
            tv.setScrollContainer(true);
            sv.addView(tv);
            builder.setView(sv);
            builder.setPositiveButton(R.string.common_btn_confirm, new DownloadConfirmListener(this, handler, downloadData, request));
            builder.setNegativeButton(R.string.cancel, new DownloadCancelListener(this, downloadData));
            builder.show();
        } else if (existingFile.exists() && downloadData.getDownloadMode() != 1) {
            LiteAlertDialog.Builder builder = new LiteAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.hite_humoral);
            ScrollView sv = new ScrollView(getActivity());
            TextView tv = new TextView(getActivity());
            tv.setTextColor(getActivity().getResources().getColor(R.color.common_black));
            tv.setTextSize(20.0f);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(R.string.download_fileexit_label);
            tv.setScrollContainer(true);
            sv.addView(tv);
            builder.setView(sv);
            builder.setPositiveButton(R.string.common_btn_confirm, new DownloadConfirmListener2(this, handler, downloadData, request));
            builder.setNegativeButton(R.string.cancel, new DownloadDeleteListener(this, downloadData));
            builder.show();
        } else if (handler != null) {
            Message msg = new Message();
            msg.what = 3100;
            msg.obj = downloadData;
            handler.sendMessage(msg);
        } else if (downloadData.getDownloadMode() == 1 || (NumberUtils.isNumeric(request.getParam("file_extension")) && (Integer.parseInt(request.getParam("file_extension")) == 12 || Integer.parseInt(request.getParam("file_extension")) == 14 || Integer.parseInt(request.getParam("file_extension")) == 15 || Integer.parseInt(request.getParam("file_extension")) == 16))) {
            DownloadServiceTask task = new DownloadServiceTask(this, downloadData);
            // The task holding the record goes to ServiceConnector, which binds
            // DownloadManagerService with the application context.
            ServiceConnector.getInstance().bind(getActivity().getApplicationContext(), DownloadManagerService.class, task);
        } else {
            // Any other new file (the dispatcher's path, without a handler) is queued with the
            // download service too.
            DownloadServiceTask task = new DownloadServiceTask(this, downloadData);
            ServiceConnector.getInstance().bind(getActivity().getApplicationContext(), DownloadManagerService.class, task);
        }
    }
}
