/*
 * Assembles signed request URLs. Each *Params helper builds one action's query string through
 * Params. signedUrl trims that query, picks a key index from the current second, signs the result
 * and appends everything to the address from getBaseUrl. The only state of its own is the volatile
 * baseUrl override, read once per call; the key list and server URL are read from other classes
 * each time, and nothing is cached.
 */
package com.fenlatra.lite.url;

import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.ServerConfig;
import com.fenlatra.lite.login.LoginInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Builds the protocol URLs of the lite client. Every request goes to one API address with the
 * action code ("act"), the query parameters, the session, a key index ("ts") and a signature
 * ("sign"): the MD5 of the action, the parameters, the session, the key index and the key that
 * index selects from {@link ServerConfig#keyHashes}.
 * <p>
 * The API address is a setting: {@link #setBaseUrl(String)} or the system property
 * {@code lite.api.url}; by default it is the app's 3G server ({@link ApplicationInit#panda3gServerUrl})
 * followed by {@code Service/Api.ashx}.
 */
public final class UrlBuilder {
    /** System property that overrides the API address. */
    public static final String BASE_URL_PROPERTY = "lite.api.url";
    private static final String API_PATH = "Service/Api.ashx";
    /**
     * Null or empty means no override, and getBaseUrl then falls through to the system property
     * and the default.
     */
    private static volatile String baseUrl;

    private UrlBuilder() {
    }

    /** Points every protocol URL at another API address; null restores the default. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** The API address in use. */
    public static String getBaseUrl() {
        // Read into a local once, so a concurrent setBaseUrl cannot change the value between the
        // check and its use.
        String url = baseUrl;
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty(BASE_URL_PROPERTY);
        }
        if (TextUtils.isEmpty(url)) {
            String host = ApplicationInit.panda3gServerUrl;
            // A missing server URL is treated as empty rather than failing.
            if (host == null) {
                host = "";
            }
            // Exactly one slash joins host and path: a host ending in a slash gets the path
            // directly, any other host gets a slash inserted. With an empty host the result is the
            // path with a leading slash.
            url = host.endsWith("/") ? host + API_PATH : host + "/" + API_PATH;
        }
        return url;
    }

    /**
     * The URL of one action: {@code <api>?act=<action>&<params>&sessionid=..&ts=..&sign=..}.
     */
    public static String signedUrl(String session, int action, String params) {
        String query = params == null ? "" : params;
        // Stray separators are trimmed because the query text goes into the signature. For example
        // "&a=1&" becomes "a=1", so neither the signed text nor the URL carries an empty pair or a
        // doubled ampersand.
        while (query.startsWith("&")) {
            query = query.substring(1);
        }
        while (query.endsWith("&")) {
            query = query.substring(0, query.length() - 1);
        }
        // A null session is both signed and sent as empty.
        String sessionId = session == null ? "" : session;
        String[] keys = ServerConfig.keyHashes;
        // The key index is the current Unix second modulo the number of keys. For example, 4 keys
        // at second 1000000003 give 3. With no keys the index is 0 and no key text follows it in
        // the signed string.
        int ts = keys == null || keys.length == 0 ? 0 : (int) ((System.currentTimeMillis() / 1000L) % keys.length);
        String key = keys == null || keys.length == 0 ? "" : keys[ts];
        // action is an int, but adding the String query makes this string concatenation rather
        // than arithmetic. Action 13004, query "bid=7", session "s" and index 3 sign the text
        // 13004bid=7s3 followed by the key. The query enters already URL-encoded; the session
        // enters unencoded.
        String sign = md5(action + query + sessionId + ts + key);

        String base = getBaseUrl();
        StringBuilder builder = new StringBuilder(base);
        // A base address that already carries a query gets act joined with & instead of a second
        // question mark.
        builder.append(base.indexOf('?') >= 0 ? '&' : '?');
        builder.append("act=").append(action);
        // An empty query adds nothing, so no empty pair appears between act and sessionid.
        if (query.length() > 0) {
            builder.append('&').append(query);
        }
        // Only the session is encoded here, because the query arrives already encoded by Params.
        builder.append("&sessionid=").append(encode(sessionId));
        builder.append("&ts=").append(ts);
        builder.append("&sign=").append(sign);
        return builder.toString();
    }

    /** The device part every request carries. */
    public static String chapterMixedParams(int protocolVersion, String channel, String versionName, int sourceType) {
        // Pairs appear in the order of the add calls, and that order becomes part of the signed
        // text in signedUrl.
        return new Params().add("pv", protocolVersion).add("chl", channel).add("ver", versionName)
                .add("st", sourceType).toString();
    }

    /** The chapter whose reading sources are listed (13004): book, site, chapter name and mixed chapter id. */
    public static String chapterMixedParams(String bookId, String siteId, String chapterName, int mixedChapterId) {
        // The overloads differ only by parameter types: an int first argument selects the device
        // variant, a String first argument selects this one.
        return new Params().add("bid", bookId).add("siteid", siteId).add("cname", chapterName)
                .add("mcid", mixedChapterId).toString();
    }

    public static String loginParams(String userId, String token, int sourceType, String deviceId, int productCode,
            int protocolVersion, String versionName, String appVersion, String channel, String resolution,
            String netType, LoginInfo loginInfo) {
        Params params = new Params().add("uid", userId).add("token", token).add("st", sourceType)
                .add("imei", deviceId).add("pc", productCode).add("pv", protocolVersion).add("ver", versionName)
                .add("appver", appVersion).add("chl", channel).add("rs", resolution).add("nt", netType);
        // Without loginInfo the third-party fields are left out entirely rather than sent empty.
        if (loginInfo != null) {
            params.add("lt", loginInfo.type).add("openid", loginInfo.openId).add("nick", loginInfo.nickname)
                    .add("avatar", loginInfo.avatarUrl).add("ltoken", loginInfo.token)
                    .add("extra", loginInfo.extraData);
        }
        return params.toString();
    }

    /** Asks for a code: type 1 by SMS to a phone, 2 for an account. */
    public static String codeParams(int type, String code) {
        return new Params().add("type", type).add("code", code).toString();
    }

    public static String checkCodeParams(String code, String phone) {
        return new Params().add("code", code).add("phone", phone).toString();
    }

    /** Changes the password: the old and the new one, both already encrypted. */
    public static String passwordParams(String oldPassword, String newPassword) {
        return new Params().add("oldpwd", oldPassword).add("newpwd", newPassword).toString();
    }

    public static String missionParams(int missionId, String time, String query) {
        return new Params().add("mid", missionId).add("time", time).add("q", query).toString();
    }

    public static String storePushParams(int type) {
        return new Params().add("type", type).toString();
    }

    public static String bookActionParams(String key, String flag) {
        return new Params().add("key", key).add("flag", flag).toString();
    }

    public static String chapterCountParams(String value, long time, String flag) {
        return new Params().add("value", value).add("time", time).add("flag", flag).toString();
    }

    public static String chapterSyncParams(String bookId, String chapterId, String name, String url, String token,
            int sortIndex, int flag) {
        // This overload takes the token as its fifth String argument. The other one, which has an
        // int third argument, sends id and code instead of token and flag.
        return new Params().add("bid", bookId).add("cid", chapterId).add("cname", name).add("curl", url)
                .add("token", token).add("idx", sortIndex).add("flag", flag).toString();
    }

    /** Asks for another source of a chapter: the chapter's own id, name, URL, index and the failure code. */
    public static String chapterSyncParams(String bookId, String chapterId, int id, String name, String url,
            int sortIndex, int code) {
        return new Params().add("bid", bookId).add("cid", chapterId).add("id", id).add("cname", name)
                .add("curl", url).add("idx", sortIndex).add("code", code).toString();
    }

    public static String chapterSiteParams(String bookId, String chapterId, String siteId, String siteName,
            String chapterIndex, int statType) {
        // chapterIndex is a String here and is sent as given, unlike the int idx of the sync
        // calls.
        return new Params().add("bid", bookId).add("cid", chapterId).add("siteid", siteId).add("sitename", siteName)
                .add("idx", chapterIndex).add("stat", statType).toString();
    }

    public static String bookParams(String bookId) {
        return new Params().add("bid", bookId).toString();
    }

    public static String bookParams(int flag) {
        return new Params().add("flag", flag).toString();
    }

    public static String bookSiteParams(String bookId, String siteId) {
        return new Params().add("bid", bookId).add("siteid", siteId).toString();
    }

    /**
     * The keyword is percent-encoded by Params, so for example "a b" is sent as kw=a+b.
     */
    public static String searchParams(String keyword) {
        return new Params().add("kw", keyword).toString();
    }

    public static String searchPageParams(String keyword, int pageIndex) {
        return new Params().add("kw", keyword).add("pi", pageIndex).toString();
    }

    public static String searchPushParams(String keyword, int pageIndex) {
        return new Params().add("kw", keyword).add("pi", pageIndex).toString();
    }

    static String encode(String value) {
        // Null becomes empty, so Params sends the name followed by = and no value.
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding: a space becomes + and each non-ASCII character
            // becomes its UTF-8 bytes in %XX form.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this branch is not reached.
            return value;
        }
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits. The & 0xf masks drop sign extension,
                // so byte -1 gives ff rather than a negative digit. The 16-byte digest yields 32
                // characters.
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            // On any failure the signature is empty rather than an exception, so the URL is still
            // built.
            return "";
        }
    }

    /** A query string in the making; values are URL-encoded, null values are sent empty. */
    private static final class Params {
        private final StringBuilder builder = new StringBuilder();

        /**
         * Values go through String.valueOf, so numbers appear as decimal text: add("pi", 2) gives
         * pi=2. Names are appended without encoding.
         */
        Params add(String name, Object value) {
            // The separator is written only before every pair after the first, so the result never
            // starts or ends with &.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(name).append('=').append(encode(value == null ? null : String.valueOf(value)));
            return this;
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }
}
