/*
 * Parses a comma-separated purchase action into request parameters. Item id, book name, price and
 * pay URL are read whenever there are at least four fields. A book id is added when there are at
 * least five, and a recharge coin amount when there are at least six. Fields past the sixth are
 * ignored, and fewer than four fields store nothing.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.util.file.FileDownloader;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.net.URLDecoder;

/* 购买图书，充值熊猫币 */
final class BookPurchaseParser implements ActionRegistry.ActionParser {

    @Override
    public final void parse(NdAction.ActionRequest request, String paramStr) {
        // The three branches repeat the same first four steps and the one matching the most fields
        // runs, so "i,n,p,u,b" stores five keys and "i,n,p,u,b,c" stores six.
        String[] params = TextUtils.split(paramStr, ",");
        if (params != null && params.length >= 6) {
            // 图书的itemID
            request.putParam("book_itemid", UrlUtils.unescape(params[0]));
            // 图书的名字
            String file = "";
            try {
                // A name that URLDecoder rejects, such as one with a broken % escape, is logged
                // and kept raw before it is unescaped and passed through normalizeName.
                file = URLDecoder.decode(params[1]);
            } catch (Exception e) {
                ErrorLogger.error(e);
                file = params[1];
            }
            request.putParam("book_name", FileDownloader.normalizeName(UrlUtils.unescape(file)));
            // 图书的价格
            request.putParam("book_price", UrlUtils.unescape(params[2]));
            // 套餐链接地址
            request.putParam("book_pay_url", UrlUtils.unescape(params[3]));
            // The book id and the coin amount are stored as given, without unescaping.
            request.putParam("book_id", params[4]);
            // 充值进来的熊猫币额度
            request.putParam("message_recharge_panda_coin", params[5]);
        } else if (params != null && params.length >= 5) {
            // 图书的itemID
            request.putParam("book_itemid", UrlUtils.unescape(params[0]));
            // 图书的名字
            String file = "";
            try {
                file = URLDecoder.decode(params[1]);
            } catch (Exception e) {
                ErrorLogger.error(e);
                file = params[1];
            }
            request.putParam("book_name", FileDownloader.normalizeName(UrlUtils.unescape(file)));
            // 图书的价格
            request.putParam("book_price", UrlUtils.unescape(params[2]));
            // 套餐链接地址
            request.putParam("book_pay_url", UrlUtils.unescape(params[3]));
            request.putParam("book_id", params[4]);
        } else if (params != null && params.length >= 4) {
            // 图书的itemID
            request.putParam("book_itemid", UrlUtils.unescape(params[0]));
            // 图书的名字
            String file = "";
            try {
                file = URLDecoder.decode(params[1]);
            } catch (Exception e) {
                ErrorLogger.error(e);
                file = params[1];
            }
            request.putParam("book_name", FileDownloader.normalizeName(UrlUtils.unescape(file)));
            // 图书的价格
            request.putParam("book_price", UrlUtils.unescape(params[2]));
            // 套餐链接地址
            request.putParam("book_pay_url", UrlUtils.unescape(params[3]));
        }
    }
}
