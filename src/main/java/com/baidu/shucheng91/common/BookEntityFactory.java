/*
 * Turns a reader link into a Book or MagazineInfo by pulling named parameters out of its query
 * string. Both create methods start from a newly constructed entity. When the URL is null or empty
 * they return it untouched, with its defaults. Otherwise they store the URL and fill the fields
 * through firstParam, which every lookup shares. firstParam tries its keys in the order given, so
 * a URL carrying both "id" and "bookid" always yields the "bookid" value, wherever each stands.
 * Values are unescaped as UTF-8 before they are stored.
 */
package com.baidu.shucheng91.common;

import android.text.TextUtils;

import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.util.CommonUtils;

import java.util.Locale;

/**
 * Builds the book or magazine a read request names from the request's URL parameters: the id
 * (bookid / id), the name (see CommonUtils.extractBookName), the site (siteid) and the page size
 * (pagesize / ps). The URL itself is kept as the download address.
 */
public final class BookEntityFactory {

    private BookEntityFactory() {
    }

    public static Book create(String url) {
        Book book = new Book();
        if (TextUtils.isEmpty(url)) {
            return book;
        }
        book.setDownloadUrl(url);
        // Key order matters: "bookid" is searched through all pairs before "id" is tried, so
        // "id=7&bookid=9" gives "9". The result is null when neither key is present.
        book.setId(firstParam(url, "bookid", "id"));
        book.setName(CommonUtils.extractBookName(url));
        book.setSiteId(firstParam(url, "siteid"));
        String size = firstParam(url, "pagesize", "ps");
        if (size != null) {
            try {
                // Surrounding spaces are trimmed first, so "ps= 20 " gives 20. Text such as
                // "20px", or a value past int range, throws and is ignored below.
                book.setPageSize(Integer.parseInt(size.trim()));
            } catch (NumberFormatException e) {
                // keeps the default page size
            }
        }
        return book;
    }

    public static MagazineInfo createMagazine(String url) {
        MagazineInfo info = new MagazineInfo();
        if (TextUtils.isEmpty(url)) {
            return info;
        }
        info.setUrl(url);
        String id = firstParam(url, "bookid", "id");
        // The same value goes into both id fields, and it is null when the URL has neither key.
        info.setId(id);
        info.setBookId(id);
        info.setName(CommonUtils.extractBookName(url));
        return info;
    }

    /** The value of the first of the keys present in the URL's parameters, or null. */
    private static String firstParam(String url, String... keys) {
        // Without a '?' the whole URL is treated as the query, so a bare "id=5" string still
        // yields "5".
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : url;
        // Commas separate pairs as well as '&', so "id=5,ps=20" gives two pairs. A comma inside a
        // value cuts the value short.
        String[] pairs = query.split("[&,]");
        for (String key : keys) {
            for (String pair : pairs) {
                int eq = pair.indexOf('=');
                // eq > 0 skips pairs with no '=' or with an empty name. The name is trimmed and
                // lowercased with the US locale, so "BookId" matches, while the keys passed in
                // must already be lowercase to match at all.
                if (eq > 0 && pair.substring(0, eq).trim().toLowerCase(Locale.US).equals(key)) {
                    // Only the first match for a key counts, and later duplicates are ignored. The
                    // value is everything after the first '=', so "a=b=c" gives "b=c".
                    return UrlUtils.unescape(pair.substring(eq + 1));
                }
            }
        }
        return null;
    }
}
