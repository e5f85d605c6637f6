/*
 * String helpers for building and comparing request URLs. appendParam and addParam append raw,
 * unencoded pairs. encode and unescape wrap the UTF-8 form codec and fall back to the input on
 * failure. toRequestUrl first reduces a URL to its cache key with toCacheKeyUrl and only then adds
 * the session parameters, so a URL that already carries them is not extended twice and one
 * resource maps to one key.
 */
package com.baidu.shucheng91.common;

import android.text.TextUtils;

import com.baidu.shucheng91.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL helpers: adding query parameters, UTF-8 escaping and unescaping, resolving relative links
 * and telling a request URL (with the session parameters) from its cache key (without them).
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** Appends "key=value" to the URL being built, after "?" or "&" as needed. */
    public static void appendParam(StringBuffer url, String key, Object value) {
        if (url == null || TextUtils.isEmpty(key)) {
            return;
        }
        // Only the first '?' is looked for, and later ones are treated as ordinary characters.
        int q = url.indexOf("?");
        if (q < 0) {
            url.append('?');
        } else if (q != url.length() - 1 && url.charAt(url.length() - 1) != '&') {
            url.append('&');
        }
        // Neither key nor value is escaped, and a null value yields "key=" with nothing after it.
        url.append(key).append('=').append(value == null ? "" : String.valueOf(value));
    }

    /** The URL with "key=value" added. */
    public static String addParam(String url, String key, Object value) {
        // A null URL is treated as empty, so addParam(null, "a", 1) gives "?a=1".
        StringBuffer sb = new StringBuffer(url == null ? "" : url);
        appendParam(sb, key, value);
        return sb.toString();
    }

    /** UTF-8 form encoding; null gives "". */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Form encoding: spaces become "+" and reserved characters become %XX.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // In practice this does not occur, since every Java platform supports UTF-8. If it
            // did, the raw text would come back.
            return text;
        }
    }

    /** Undoes encode; text that is not valid escaping is returned as it is. */
    public static String unescape(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Also turns "+" back into a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // A bad escape such as a lone "%" makes URLDecoder throw IllegalArgumentException,
            // which is caught here.
            return text;
        }
    }

    /** Trims the text and drops surrounding quotes, unescaping a quoted text (as encode escapes it), giving null for blank input. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() >= 2 && ((s.startsWith("'") && s.endsWith("'"))
                || (s.startsWith("\"") && s.endsWith("\"")))) {
            // Only the inner text is unescaped and then trimmed again. Example: "  'a%20b '  "
            // gives "a b". A lone quote character is too short to be stripped.
            s = unescape(s.substring(1, s.length() - 1)).trim();
        }
        // Blank input, or quotes around nothing such as "''", gives null.
        return s.length() == 0 ? null : s;
    }

    /** A link from a page resolved against the page's own URL. */
    public static String resolveUrl(String baseUrl, String url) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(url)) {
            // An empty base or link returns the link unchanged.
            return url;
        }
        try {
            // Standard URI resolution: "c.html" against a base ending in "/a/b.html" gives a URL
            // ending in "/a/c.html", and an absolute link stays as it is.
            return new URI(baseUrl).resolve(url).toString();
        } catch (Exception e) {
            // A base or link that is not a valid URI, such as one containing spaces, yields the
            // link unchanged.
            return url;
        }
    }

    /** The URL with the session parameters the server needs. */
    public static String getUrl(String url) {
        return toRequestUrl(url);
    }

    /** The URL to request: the cache key with the session parameters added. */
    public static String toRequestUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String key = toCacheKeyUrl(url);
        // The cache key loses its "?" when all its parameters were stripped, so one is put back
        // before the session parameters are added.
        return CommonUtils.appendSessionParams(key.indexOf('?') < 0 ? key + "?" : key);
    }

    /** The URL without the session parameters, so one resource has one key. */
    public static String toCacheKeyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Without a query there is nothing to strip.
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
        boolean first = true;
        // Empty pairs from "&&" or a trailing "&" are dropped, which also tidies the key.
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            String name = pair.indexOf('=') >= 0 ? pair.substring(0, pair.indexOf('=')) : pair;
            // Names are compared exactly, case included, and a pair with no '=' is judged by the
            // whole pair.
            if ("sessionId".equals(name) || "MobileKey".equals(name) || "sign".equals(name)
                    || "ver".equals(name) || "mt".equals(name)) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            sb.append(pair);
            first = false;
        }
        String result = sb.toString();
        // Example: "p?id=3&sessionId=x&ver=2" gives "p?id=3". "p?sign=1" gives "p" once the lone
        // "?" is cut.
        return result.endsWith("?") ? result.substring(0, result.length() - 1) : result;
    }
}
