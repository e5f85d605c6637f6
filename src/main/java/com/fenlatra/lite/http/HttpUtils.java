/*
 * Static helpers for HTTP headers. toHeaderMap turns Apache headers into a name-to-value map,
 * which the date, expiry, cache-control and content-type parsers then read. Each parser falls back
 * to a neutral result (0, null, or a default type and charset) when the map or header is missing.
 * Lookups use exact keys, so a server that sends "date" in lower case is missed. isImageUrl
 * decides from a URL's extension alone.
 */
package com.fenlatra.lite.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public final class HttpUtils {

    public static boolean isImageUrl(String url) {
        // Lower-cases with the default locale, so "A.JPG" matches ".jpg".
        url = TextUtils.isEmpty(url) ? null : url.toLowerCase(Locale.getDefault());
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean isImageUrl = url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".gif")
                || url.endsWith(".bmp") || url.endsWith(".jpeg");
        if (!isImageUrl) {
            // Covers extensions followed by a query, such as "a.png?w=1"; "a.png#top" still
            // returns false.
            isImageUrl = url.contains(".jpg?") || url.contains(".png?") || url.contains(".gif?")
                    || url.contains(".bmp?") || url.contains(".jpeg?");
        }
        return isImageUrl;
    }

    public static Map<String, String> toHeaderMap(Header[] headers) {
        final Map<String, String> map = new HashMap<String, String>();
        // A null array throws NullPointerException; for duplicate names, such as two Set-Cookie
        // headers, the later value replaces the earlier.
        for (int i = 0; i < headers.length; i++) {
            map.put(headers[i].getName(), headers[i].getValue());
        }
        return map;
    }

    public static long getDate(Map<String, String> headers) {
        long serverDate = 0L;

        // 0 stands for a missing, empty or unparsable Date header.
        if (headers == null || headers.isEmpty()) {
            return serverDate;
        }
        final String headerDate = headers.get(org.apache.http.protocol.HTTP.DATE_HEADER);
        if (!TextUtils.isEmpty(headerDate)) {
            serverDate = parseDateToMillis(headerDate);
        }
        return serverDate;
    }

    public static long getExpires(Map<String, String> headers) {
        long serverExpires = 0L;

        if (headers == null || headers.isEmpty()) {
            return serverExpires;
        }
        final String headerExpires = headers.get("Expires");
        if (!TextUtils.isEmpty(headerExpires)) {
            serverExpires = parseDateToMillis(headerExpires);
        }
        return serverExpires;
    }

    private static long parseDateToMillis(String strDate) {
        long millis = 0L;

        try {
            if (!TextUtils.isEmpty(strDate)) {
                // DateUtils.parseDate tries its default RFC 1123, RFC 1036 and asctime patterns; a
                // failure is printed and leaves 0.
                millis = DateUtils.parseDate(strDate).getTime();
            }
        } catch (DateParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    public static CacheControl parseCacheControl(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        final String cacheControl = headers.get("Cache-Control");
        if (TextUtils.isEmpty(cacheControl)) {
            return null;
        }
        // "max-age=3600, no-cache" gives maxAge 3600 and noCache true; unknown directives such as
        // "public", and differently cased ones such as "No-Cache", are ignored.
        final String[] cacheValues = cacheControl.split(",");
        boolean mustRevalidate = false;
        boolean noStore = false;
        boolean noCache = false;
        boolean proxyRevalidate = false;
        long maxAge = 0L;
        for (int i = 0; i < cacheValues.length; i++) {
            final String value = cacheValues[i].trim();
            if (value.startsWith("max-age")) {
                String[] maxAgeValues = value.split("=");
                // "max-age = 60" splits into "max-age " and " 60", and parseLong fails on the
                // space, so maxAge stays 0; when max-age repeats, the last valid value wins.
                if (maxAgeValues != null && maxAgeValues.length == 2) {
                    try {
                        maxAge = Long.parseLong(maxAgeValues[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (value.equals("no-cache")) {
                noCache = true;
            } else if (value.equals("no-store")) {
                noStore = true;
            } else if (value.equals("must-revalidate")) {
                mustRevalidate = true;
            } else if (value.equals("proxy-revalidate")) {
                proxyRevalidate = true;
            }
        }
        // maxAge stays 0 when the header has no valid max-age.
        return new CacheControl(maxAge, noCache, noStore, mustRevalidate, proxyRevalidate);
    }

    public static ContentTypeInfo parseContentType(Map<String, String> headers, String defaultType,
            String charset) {
        String type = null;

        if (headers != null && !headers.isEmpty()) {
            final String ct = headers.get(org.apache.http.protocol.HTTP.CONTENT_TYPE);
            if (!TextUtils.isEmpty(ct)) {
                // "text/html; charset=UTF-8" gives type "text/html" and charset "UTF-8". The type
                // is not trimmed, so a leading space is kept.
                final String[] contentType = ct.split(";");
                if (contentType != null && contentType.length > 0) {
                    type = contentType[0];
                    for (int i = 1; i < contentType.length; i++) {
                        if (!TextUtils.isEmpty(contentType[i])) {
                            String[] charsets = contentType[i].trim().split("=");
                            if (charsets != null && charsets.length == 2) {
                                // The key must be exactly "charset", and a quoted value keeps its
                                // quotes; a later charset parameter overrides an earlier one and
                                // the caller's argument.
                                if (charsets[0].equals("charset")) {
                                    charset = charsets[1];
                                }
                            }
                        }
                    }
                }
            }
        }

        // Falls back to defaultType, then to application/octet-stream.
        if (TextUtils.isEmpty(type)) {
            type = TextUtils.isEmpty(defaultType) ? "application/octet-stream" : defaultType;
        }
        // ISO-8859-1 applies when neither the header nor the caller supplied a charset.
        if (TextUtils.isEmpty(charset)) {
            charset = "ISO-8859-1";
        }

        return new ContentTypeInfo(type, charset);
    }

}
