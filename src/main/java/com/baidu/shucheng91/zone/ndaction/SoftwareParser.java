/*
 * Reads a software download action of exactly two comma-separated fields, name then URL. Each is
 * URL-decoded and unescaped, and the name also goes through FileDownloader.normalizeName. Any
 * other field count stores nothing.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.util.file.FileDownloader;

import java.net.URLDecoder;

/* 软件 */
final class SoftwareParser implements ActionRegistry.ActionParser {


    @Override
    public final void parse(NdAction.ActionRequest request, String paramStr) {
        String[] params = TextUtils.split(paramStr, ",");
        if (params != null && params.length == 2) {
            // 软件的名字
            request.putParam("software_name", FileDownloader.normalizeName(UrlUtils.unescape(URLDecoder.decode(params[0]))));
            // 下载的地址
            request.putParam("software_url", UrlUtils.unescape(URLDecoder.decode(params[1])));
        }
    }
}
