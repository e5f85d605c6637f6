/*
 * Reads a download action's comma-separated fields into the request: URL, numeric file type,
 * save-as name and an optional book id.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.util.file.FileDownloader;

import java.net.URLDecoder;

/* 下载 */
final class DownloadParamsParser implements ActionRegistry.ActionParser {

    @Override
    public final void parse(NdAction.ActionRequest request, String paramStr) {
        String[] params = TextUtils.split(paramStr, ",");
        // Four or more fields also store the book id, and three store URL, type and name. Exactly
        // one field stores the URL with type "0" and the current time in milliseconds as the name,
        // while two fields store nothing.
        if (params != null && params.length >= 4) {
            //下载地址,文件类型id,要保存的文件名字,书籍ID
            request.setUrl(params[0]);
            // Type and name are URL-decoded, then unescaped; the URL and the book id are stored as
            // given.
            request.putParam("file_extension", UrlUtils.unescape(URLDecoder.decode(params[1])));
            request.putParam("save_as_file_name", FileDownloader.normalizeName(UrlUtils.unescape(URLDecoder.decode(params[2]))));
            request.putParam("book_id", params[3]);
        } else if (params != null && params.length >= 3) {
            //下载地址,文件类型id,要保存的文件名字
            request.setUrl(params[0]);
            request.putParam("file_extension", UrlUtils.unescape(URLDecoder.decode(params[1])));
            request.putParam("save_as_file_name", FileDownloader.normalizeName(UrlUtils.unescape(URLDecoder.decode(params[2]))));
        } else if (params != null && params.length == 1) {
            request.setUrl(params[0]);
            request.putParam("file_extension", "0");
            request.putParam("save_as_file_name", Long.toString(System.currentTimeMillis()));
        }
    }
}
