/*
 * Loads one page of a book list as a BookChapter array, either from a per-page XML file in the
 * temp directory or by downloading it. loadBooks builds the request URL, prefers an existing cache
 * file and otherwise downloads the page, decodes it as UTF-8 and parses it with ChapterListParser.
 * The paging counts are then copied from ChapterListParser's static getters into fields that
 * getTotalCount and getPageCount read. Downloaded text is written to the cache file only when
 * parsing yields a non-null array.
 */
package com.baidu.shucheng91.booklist;

import android.app.Activity;

import com.baidu.shucheng91.bookread.book.BookChapter;
import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.zone.parser.ChapterListParser;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class BookListLoader {

    static int pageSize = 20;
    private Activity activity;
    private String baseUrl = null;
    /**
     * 总共多少本
     */
    private int totalCount = 0;
    /**
     * 总共多少页
     */
    private int totalPages = 1;
    /**
     * 每页多少条（最后一页可能小于此数）
     */
    private int pageCount = 0;
    private ChapterListParser parser = null;

    public BookListLoader(Activity activity) {
        this.activity = activity;
    }

    private String cachePath = null;

    public final BookChapter[] loadBooks(String url, String bookKey, int page) {

        BookChapter[] books = null;

        // Query parameters are appended to the given URL: url "x?a=1" with page 2 becomes
        // "x?a=1&pi=2&ps=10" before the session parameters are added.
        url = (url + "&pi=") + page;
        url = (url + "&ps=");
        url = url + 10;

        url = CommonUtils.appendSessionParams(url);


        // If no temp path resolves, the temp folder under the storage root is used; mkdir below
        // creates only the last directory level.
        String path = FileResolver.resolvePath("/temp/");
        if (path == null) {
            path = FileResolver.getStorageRoot() + "/temp/";
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        // Cache key: bookKey "abc" with page 2 gives "abc-2-0.xml".
        file = new File(path + bookKey + "-" + page + "-0.xml");

        // An existing cache file is always used as is, with no download.
        if (file.exists()) {
            parser = null;

            try {
                parser = new ChapterListParser(file);
                books = parser.parseChapters();
            } catch (Exception e) {
                // A cache file that fails to parse is deleted, so the next call for this page
                // downloads it again; the paging fields keep their earlier values.
                file.delete();
                return null;
            }

            // The counts come from static getters, so they hold whatever the parser set during the
            // parse just done.
            this.totalCount = ChapterListParser.getPageNum();
            this.totalPages = ChapterListParser.getPageIndex();
            this.pageCount = ChapterListParser.getRecordNum();
        } else {


            String result = "";
            // Downloads once; it ends on a null stream or text that cannot be parsed (books stays
            // null), or on a successful parse.
            while (true) {

                InputStream is = DownloadFileNames.obtain(DownloadApi.RequestMethod.get).openStream(url);

                if (is == null) {
                    books = null;
                    break;
                }

                result = "";
                byte[] buffer = new byte[10240];
                // collect all bytes first so multi-byte characters split across reads decode correctly
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int len = 0;
                while (true) {
                    try {
                        len = is.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // After a read error the collected bytes are dropped, so the page is
                        // parsed from empty text rather than from a partial body.
                        bytes.reset();
                        len = -1;
                    }
                    if (len == -1) {
                        break;
                    }
                    bytes.write(buffer, 0, len);
                }
                try {
                    // If decoding fails, result stays empty.
                    result = new String(bytes.toByteArray(), "UTF8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                parser = null;

                try {
                    parser = new ChapterListParser(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    books = null;
                    break;
                }
                books = parser.parseChapters();

                this.totalCount = ChapterListParser.getPageNum();
                this.totalPages = ChapterListParser.getPageIndex();
                this.pageCount = ChapterListParser.getRecordNum();
                break;

            }


            // Nothing is cached when the download or the parse failed.
            if (books == null) {
                return null;
            }
            try {
                // The cache is written as UTF-16 no matter how the response was encoded. A write
                // failure is only logged, and the parsed books are still returned.
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF16");
                BufferedWriter writer = new BufferedWriter(out);
                writer.write(result);
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return books;
    }

    /**
     * Zero until a load has parsed successfully; after that it holds the value from the latest
     * successful parse.
     */
    public final int getTotalCount() {
        return totalCount;
    }

    public final int getPageCount() {
        return pageCount;
    }

}
