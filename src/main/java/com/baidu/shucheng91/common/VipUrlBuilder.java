/*
 * Builds the request URL for one page of a book's VIP listing. It starts from
 * ServerConfig.novelPayUrl and appends fixed query values, the book and site ids, the page number,
 * device identifiers, the session id and the protocol version in a fixed order.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.ServerConfig;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.TelephonyUtils;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyHelper;

import java.net.URLEncoder;

public final class VipUrlBuilder {
    public static String buildVipUrl(String bookId, String bookName, String siteId, int page) {
        // Device identifiers read at call time and sent as query values on every request.
        String mobileKey = MobileKeyHelper.getMobileKey(ApplicationInit.appContext);
        String imsi = TelephonyUtils.getSubscriberId2();
        StringBuffer buffer = new StringBuffer(ServerConfig.novelPayUrl);
        UrlUtils.appendParam(buffer, "mt", "4");
        UrlUtils.appendParam(buffer, "qt", "1007");
        UrlUtils.appendParam(buffer, "bookid", bookId);
        UrlUtils.appendParam(buffer, "siteid", siteId);
        // The page number is turned into text; the neighbouring values are constants sent
        // unchanged.
        UrlUtils.appendParam(buffer, "pi", "" + page);
        UrlUtils.appendParam(buffer, "ps", "20");
        UrlUtils.appendParam(buffer, "sign", "showvip");
        UrlUtils.appendParam(buffer, "mobilekey", mobileKey);
        UrlUtils.appendParam(buffer, "imsi", imsi);
        UrlUtils.appendParam(buffer, "sessionid", CommonUtils.getSessionId());
        UrlUtils.appendParam(buffer, "ver", ServerConfig.protocolVersion + "");
        // bookName is the only value this method encodes, using form encoding in which spaces
        // become '+', so "My Book" is sent as "My+Book".
        UrlUtils.appendParam(buffer, "bookname", URLEncoder.encode(bookName));
        UrlUtils.appendParam(buffer, "show", "binary");
        return buffer.toString();
    }
}
