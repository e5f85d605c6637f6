/*
 * Maps an action type name to the parser that splits the text between an ndaction's parentheses
 * into url, extra and named params on an ActionRequest. NdAction.ActionRequest.parse calls
 * dispatch with the lowercased type and the inner text. dispatch looks the type up in a table
 * built once on first use, and falls back to PairParser for any type not in it. Parsers share
 * parseQuery to copy a URL's query pairs into the request's params. The request is changed in
 * place rather than returned.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {
    /**
     * One instance of each parser is shared by every dispatch; BookParser alone serves six type
     * names in the table below.
     */
    private static final ActionParser bookParser = new BookParser();
    private static final ActionParser downloadParser = new DownloadParamsParser();
    private static final ActionParser shareParser = new ReadFlagParser();
    private static final ActionParser historyParser = new HistoryAmountParser();
    private static final ActionParser installParser = new SoftwareParser();
    private static final ActionParser payParser = new BookPurchaseParser();
    private static final ActionParser rechargeParser = new RechargeParser();
    private static final ActionParser smsCodeParser = new UnicomParser();
    private static final ActionParser smsSendParser = new MessageParser();
    private static final ActionParser shareWeixinParser = new ShareWeixinParser();

    private static final ActionParser pairParser = new PairParser();
    private static final ActionParser searchBookParser = new SearchBookParser();
    private static final ActionParser readUserDoParser = new ReadUserDoParser();
    private static final ActionParser readByteParser = new ReadByteParser();
    private static final ActionParser readAjaxParser = new ReadAjaxParser();
    private static final ActionParser readCommentParser = new ReadCommentParser();
    private static final ActionParser readFeedbackParser = new ReadFeedbackParser();
    private static final ActionParser userMessageParser = new UserMessageParser();

    /**
     * Built lazily by getHandlers; volatile so the unsynchronized null test there reads the latest
     * reference.
     */
    private static volatile Map<String, ActionParser> handlers;

    public interface ActionParser {
        void parse(NdAction.ActionRequest actionRequest, String str);
    }

    /**
     * str is the type, already lowercased by the caller, so table keys must be lowercase; str2 is
     * the inner text. An unknown or null type (HashMap allows a null key) gets PairParser, which
     * splits at the first comma.
     */
    public static void dispatch(NdAction.ActionRequest actionRequest, String str, String str2) {
        ActionParser parser = getHandlers().get(str);
        if (parser == null) {
            parser = pairParser;
        }
        parser.parse(actionRequest, str2);
    }

    private static Map<String, ActionParser> getHandlers() {
        // Double-checked locking: the outer test skips the lock once the table exists, and the
        // inner test stops two first callers from each building it.
        if (handlers == null) {
            synchronized (ActionRegistry.class) {
                if (handlers == null) {
                    handlers = new HashMap();
                    handlers.put("share", shareParser);
                    handlers.put("download", downloadParser);
                    handlers.put("gethistory", historyParser);
                    handlers.put("installsoft", installParser);
                    handlers.put("paypandacoin", payParser);
                    handlers.put("rechargepandacoin", rechargeParser);
                    handlers.put("requestsmscode", smsCodeParser);
                    handlers.put("paysmssend", smsSendParser);
                    handlers.put("shareweixin", shareWeixinParser);
                    handlers.put("readbyte", readByteParser);
                    handlers.put("readcomment", readCommentParser);
                    handlers.put("readusermessage", userMessageParser);
                    handlers.put("readajax", readAjaxParser);
                    // All six reading and listening types share BookParser, so they accept the
                    // same url,extra,guid layout.
                    handlers.put("readonline", bookParser);
                    handlers.put("readbook", bookParser);
                    handlers.put("listenonline", bookParser);
                    handlers.put("listenbook", bookParser);
                    handlers.put("readcomic", bookParser);
                    handlers.put("readmag", bookParser);
                    handlers.put("readuserdo", readUserDoParser);
                    handlers.put("searchbook", searchBookParser);
                    handlers.put("readfeedback", readFeedbackParser);
                }
            }
        }
        return handlers;
    }

    /**
     * Copies each name=value pair after the first '?' in key into the action's params. Nothing is
     * copied when key or action is empty or null, when there is no '?', or when '?' is the first
     * or last character. Example: "book.html?act=up&name=a%20b" stores pull_tag=up and name="a b".
     */
    public static HashMap<String, String> parseQuery(NdAction.ActionRequest action, String key) {
        HashMap<String, String> queryMap = new HashMap<>();
        if (TextUtils.isEmpty(key) || action == null) {
            return queryMap;
        }
        int i = key.indexOf("?");
        if (i <= 0 || i >= key.length() - 1) {
            return queryMap;
        }
        String query = key.substring(i + 1);
        String[] tempParams = query.split("&");
        if (tempParams != null && tempParams.length > 0) {
            for (String param : tempParams) {
                if (!TextUtils.isEmpty(param)) {
                    // split("=") keeps only the text up to a second '=', so "k=a=b" stores "a"; a
                    // pair like "k=" yields one element and is skipped, as is one with an empty
                    // name.
                    String[] keyValue = param.split("=");
                    if (keyValue != null && keyValue.length >= 2 && !TextUtils.isEmpty(keyValue[0])) {
                        // act is renamed to pull_tag, and act and formtype values are stored as
                        // they appear, without URL decoding; these names match case-insensitively,
                        // while other names keep their case.
                        if ("act".equalsIgnoreCase(keyValue[0])) {
                            action.putParam("pull_tag", keyValue[1]);
                        } else if ("formtype".equalsIgnoreCase(keyValue[0])) {
                            action.putParam("formtype", keyValue[1]);
                        } else {
                            // The one-argument URLDecoder.decode uses the platform default charset
                            // and turns '+' into a space; a malformed % escape makes it throw
                            // IllegalArgumentException, which leaves this loop and the calling
                            // parser.
                            action.putParam(keyValue[0], URLDecoder.decode(keyValue[1]));
                        }
                    }
                }
            }
        }
        return queryMap;
    }
}
