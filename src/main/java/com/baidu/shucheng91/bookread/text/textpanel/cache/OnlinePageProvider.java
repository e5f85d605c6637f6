/*
 * Provides chapters of an online book through a ChapterLoader and caches each fetched chapter as
 * ChapterData in a SparseArray keyed by chapter index. loadContent must run first: it obtains or
 * creates the loader, downloads the current chapter, fills paths with every chapter's cover url,
 * and then loads bookmarks. Later, loadPage returns the cached chapter or downloads it on demand,
 * and getActivePage is loadPage for pageIndex. buildInfo reads the loader that loadContent set up.
 */
package com.baidu.shucheng91.bookread.text.textpanel.cache;

import android.util.SparseArray;

import com.baidu.shucheng91.bookread.ndl.NdlBookRecord;
import com.baidu.shucheng91.bookread.ndl.NdlBookUtils;
import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.favorite.FavoriteQuery;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.BookInfo;
import com.baidu.shucheng91.zone.novelzone.ChapterLoader;
import com.nd.android.pandareaderlib.reader.FileTextReader;
import com.melmemex.shucheng.bookread.text.ViewerActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class OnlinePageProvider extends BasePageProvider {
    protected String bookId;
    protected String bookPath;
    /**
     * Maps chapter index to chapter. cacheChapter adds entries, and nothing here removes them.
     */
    protected SparseArray<ChapterData> chapters;
    protected String extra;
    protected ChapterLoader novel;
    protected int sourceId = 0;

    public OnlinePageProvider(ViewerActivity activity, String path, String bookId, String extra, int sourceId, int currentChapter) {
        super(activity, currentChapter);
        this.bookPath = path;
        this.bookId = bookId;
        this.sourceId = sourceId;
        this.extra = extra;
        this.chapters = new SparseArray<>();
    }

    @Override
    public final boolean loadContent() {
        // Reset on every call. It is set to true below only when the download result reports
        // cancelled.
        this.loaded = false;
        // The download block runs only while no loader is held, so a second loadContent call only
        // refreshes bookmarks.
        if (this.novel == null) {
            this.novel = ChapterLoader.getInstance();
            if (this.novel == null) {
                String bookName = CommonUtils.extractBookName(normalizeName(this.bookPath));
                NdAction.ActionRequest request = NdAction.ActionRequest.of(this.bookPath);
                this.novel = ChapterLoader.create(this.bookId, request == null ? "" : request.getUrl(), this.extra, bookName);
                this.novel.setChapterIndex(this.pageIndex);
            }
            String bookPath = this.novel.getBookPath();
            // A shared loader whose book path differs from bookId is replaced with a new one for
            // this book.
            if (bookPath == null || !bookPath.equals(this.bookId)) {
                String bookName = CommonUtils.extractBookName(normalizeName(this.bookPath));
                NdAction.ActionRequest request = NdAction.ActionRequest.of(this.bookPath);
                this.novel = ChapterLoader.create(this.bookId, request == null ? "" : request.getUrl(), this.extra, bookName);
                this.novel.setChapterIndex(this.pageIndex);
            }
            // Downloads the current chapter. The result's content string is later passed to
            // FileTextReader as the file to read.
            DownloadResult tmpdr = this.novel.loadChapter(this.activity, this.pageIndex, true, false, true, true, false);
            needsReload();
            if (this.paths == null) {
                this.paths = new ArrayList<>();
            }
            if (this.novel != null) {
                BookInfo[] chaps = this.novel.getChapters();
                // The list is cleared only when the loader returns chapters, so an empty result
                // keeps the earlier entries.
                if (chaps != null && chaps.length > 0) {
                    this.paths.clear();
                    for (BookInfo chap : chaps) {
                        this.paths.add(chap.getCoverUrl());
                    }
                }
            }
            if (tmpdr != null) {
                // When cancelled, the result's chapter id replaces pageIndex, so the chapter is
                // cached and read under that id.
                if (tmpdr.isCancelled()) {
                    this.pageIndex = tmpdr.getChapterId();
                    this.loaded = true;
                }
                cacheChapter(this.pageIndex, tmpdr);
                // Replaces the lazily created reader with one built directly on the downloaded
                // content.
                this.chapters.get(this.pageIndex).setLoader(new FileTextReader(tmpdr.getContent(), 0L));
            }
        }
        // getCurrentPage may download the chapter if it is not yet cached. Bookmarks are queried
        // only when a chapter is available.
        if (getCurrentPage() != null) {
            this.bookmarks = FavoriteQuery.queryByKeys(this.key, this.bookId, this.bookPath);
        }
        return true;
    }

    /**
     * Name and url both hold the raw content string. Content holds the normalized text after the
     * last char 47. Path and title hold that same text, but a trailing .txt or .zip is cut off at
     * the last char 46.
     */
    private void cacheChapter(int id, DownloadResult result) {
        String str = result.getContent();
        ChapterData nc = new ChapterData();
        nc.setName(str);
        nc.setUrl(str);
        nc.setIndex(id);
        String stripFourCharPrefix = CommonUtils.normalizeText(CommonUtils.stripFourCharPrefix(str.substring(str.lastIndexOf(47) + 1).trim()));
        nc.setContent(stripFourCharPrefix);
        int idx = stripFourCharPrefix.lastIndexOf(46);
        if (idx != -1) {
            if (stripFourCharPrefix.toLowerCase(Locale.getDefault()).endsWith(".txt") || stripFourCharPrefix.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
                stripFourCharPrefix = stripFourCharPrefix.substring(0, idx);
            }
        }
        nc.setPath(stripFourCharPrefix);
        // The title is the chapter name without its extension, as shown in the chapter heading.
        nc.setTitle(stripFourCharPrefix);
        this.chapters.append(id, nc);
    }

    @Override
    protected final ChapterData loadPage(int pageIndex) {
        if (this.chapters.get(pageIndex) != null) {
            return this.chapters.get(pageIndex);
        }
        // On a cache miss the chapter is downloaded with different flags than in loadContent. A
        // null result is not cached, so the next call tries again.
        DownloadResult dr = this.novel.loadChapter(this.activity, pageIndex, true, true, false, false, false);
        if (dr == null) {
            return null;
        }
        needsReload();
        cacheChapter(pageIndex, dr);
        return this.chapters.get(pageIndex);
    }

    @Override
    protected final ChapterData getActivePage() {
        return loadPage(this.pageIndex);
    }

    /**
     * Returns an empty string for null or empty input. If char 40 appears after position 0 and
     * char 41 appears later, the trimmed text before it is kept, and the trimmed text between the
     * two is URL-encoded and wrapped in the literal delimiters. Otherwise the whole name is
     * encoded, including when char 40 sits at position 0.
     */
    private static String normalizeName(String bn) {
        if (bn == null || bn.equals("")) {
            return "";
        }
        int i = bn.indexOf(40);
        if (i > 0) {
            int j = bn.lastIndexOf(41);
            if (j > i) {
                bn = new StringBuilder(String.valueOf(bn.substring(0, i).trim())).append("('").append(UrlUtils.encode(bn.substring(i + 1, j).trim())).append("')").toString();
            }
        } else {
            bn = UrlUtils.encode(bn);
        }
        return bn;
    }

    @Override
    public final boolean canPaginate() {
        // Resets the shared ChapterLoader state each time it is asked, then always allows paging.
        ChapterLoader.reset();
        return true;
    }

    public final NdlBookRecord buildInfo() {
        // Uses the loader set by loadContent, so this call needs loadContent to have run first.
        return new NdlBookRecord(this.novel.getBookPath(), this.novel.getSiteId(), NdlBookUtils.getTodayStartSeconds(), this.bookPath, this.novel.getTotalChapters(), "");
    }

    private boolean needsReload() {
        return this.novel == null || this.novel.isComplete();
    }
}
