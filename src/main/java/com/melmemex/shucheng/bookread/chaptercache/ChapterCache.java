/*
 * Fetches a book's chapter list from the server, stores it, and downloads single chapter texts
 * into cache files. fetchChapters only fetches and builds the list, while loadChapters fetches and
 * then saves the reading record, the chapter rows and the entry through the helper classes.
 * cacheChapter gets its file path from buildChapterPath and downloads the page through
 * fetchContent. When the page yields no text, it asks the server for another source, and it writes
 * whatever text it ends up with as UTF-8. Every request is tagged with startTime so cancelRequest
 * can cancel them together, and chapterId can change once a list names the book.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.config.LiteConfig;
import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.data.ReadRecord;
import com.fenlatra.lite.storage.StorageUtils;
import com.fenlatra.lite.storage.UpdateInfo;
import com.fenlatra.lite.storage.WriteMode;
import com.fenlatra.lite.data.db.ChapterDb;
import com.fenlatra.lite.data.db.ReadRecordDb;
import com.fenlatra.lite.c.helper.ChapterCacheHelper;
import com.fenlatra.lite.c.helper.EntryCacheOps;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.c.helper.RecordHelper;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.response.ResponseChecker;
import com.fenlatra.lite.net.response.ResponseUtils;
import com.fenlatra.lite.net.response.model.ChapterItem;
import com.fenlatra.lite.net.response.model.ChapterList;
import com.fenlatra.lite.net.response.model.ChapterListResult;
import com.fenlatra.lite.net.response.model.ChapterInfo;
import com.fenlatra.lite.net.response.model.ContentSource;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.util.FileUtils;
import com.fenlatra.lite.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChapterCache {

    /**
     * Parallel to REPLACEMENT_CHARS: the character at index i is replaced by the one at the same
     * index, so the two arrays must stay the same length.
     */
    private static char[] INVALID_CHARS = new char[]{':', '?', '*'};

    private static char[] REPLACEMENT_CHARS = new char[]{'：', '？', '#'};

    /**
     * Tag passed with every fetch; cancelRequest cancels requests by this value.
     */
    private final long startTime = System.currentTimeMillis();
    private String bookId;
    /**
     * Sent in every server request. It is replaced by the list's book id when it is "0".
     */
    private String chapterId;

    public ChapterCache(String bookId, String chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public final ArrayList<Chapter> getChapters() {
        return ChapterCacheHelper.getChapters(this.bookId);
    }

    /**
     * Calls deleteChapter with index 0 before saving, which is the same call loadChapters makes
     * with its replace start index.
     */
    public final void saveChapters(ArrayList<Chapter> arrayList) {
        ChapterCacheHelper.deleteChapter(this.bookId,0);
        ChapterCacheHelper.saveChapters(this.bookId,arrayList);
    }

    /**
     * Returns null when the URL is empty or the fetch fails. Chapters are numbered after the
     * stored ones, or from 0 in replace mode. Nothing is saved here, unlike loadChapters.
     */
    public final ArrayList<Chapter> fetchChapters(WriteMode writeMode) {
        ArrayList<Chapter> arrayList = null;
        String ptlUrl = UrlBuilder.signedUrl(RecordCacheOps.getName(), 13001, UrlBuilder.chapterSyncParams(this.bookId, this.chapterId, null, null, null, 0, ResponseChecker.FALSE.getValue()));
        if (!TextUtils.isEmpty(ptlUrl)) {
            ParseResult fetch = Fetcher.fetchPtlAction(CacheManager.getCache(), this.startTime, ptlUrl);
            if (fetch != null && fetch.success && (fetch instanceof ChapterListResult)) {
                ChapterListResult chapterListResult = (ChapterListResult) fetch;
                ChapterLoadResult chapterLoadResult = buildLoadResult(!StorageUtils.isReplaceMode(writeMode) ? (int) getChapterCount() : 0, chapterListResult);
                String previousChapterId = this.chapterId;
                if (this.chapterId.equals("0") && !(chapterListResult == null || chapterListResult.list == null)) {
                    this.chapterId = String.valueOf(chapterListResult.list.bookId);
                }
                // In replace mode an empty list is rejected: the id change is undone and null is
                // returned. Otherwise the built list is returned, and it is null when the result
                // carries no list.
                if (!StorageUtils.isReplaceMode(writeMode) || !(chapterListResult == null || chapterListResult.list == null || chapterListResult.list.items == null || chapterListResult.list.items.size() == 0)) {
                    arrayList = chapterLoadResult.getChapters();
                } else {
                    this.chapterId = previousChapterId;
                }
            }
        }
        return arrayList;
    }

    /**
     * Replace mode asks for chapters after the one stored at index, sending its name and url.
     * APPEND and REPLACE, when isReplaceMode is false, ask from the saved reading record and its
     * token. Any other mode builds no URL and returns null.
     */
    public final ArrayList<Chapter> loadChapters(WriteMode writeMode, int index, int sortIndex) {
        String ptlUrl = null;
        if (StorageUtils.isReplaceMode(writeMode)) {
            Chapter chapter = getChapter(index);
            String cacheName = RecordCacheOps.getName();
            String chapterName = chapter != null ? chapter.getName() : null;
            String chapterUrl = chapter != null ? chapter.getUrl() : null;
            ptlUrl = UrlBuilder.signedUrl(cacheName, 13001, UrlBuilder.chapterSyncParams(this.bookId, this.chapterId, chapterName, chapterUrl, null, sortIndex, ResponseChecker.TRUE.getValue()));
        } else if (writeMode == WriteMode.APPEND || writeMode == WriteMode.REPLACE) {
            ReadRecord record = RecordHelper.getRecord(this.bookId);
            String cacheName = RecordCacheOps.getName();
            String recordName = record != null ? record.getName() : null;
            String recordUrl = record != null ? record.getUrl() : null;
            String token = record != null ? record.getToken() : null;
            ptlUrl = UrlBuilder.signedUrl(cacheName, 13001, UrlBuilder.chapterSyncParams(this.bookId, this.chapterId, recordName, recordUrl, token, sortIndex, ResponseChecker.FALSE.getValue()));
        }
        if (!TextUtils.isEmpty(ptlUrl)) {
            ParseResult fetch = Fetcher.fetchPtlAction(CacheManager.getCache(), this.startTime, ptlUrl);
            if (fetch == null || !fetch.success || !(fetch instanceof ChapterListResult)) {
                return null;
            }
            ChapterListResult chapterListResult = (ChapterListResult) fetch;
            // New chapters are numbered from index in replace mode, and after the stored chapters
            // otherwise; with 120 stored, the first new chapter gets index 120.
            ChapterLoadResult chapterLoadResult = buildLoadResult(!StorageUtils.isReplaceMode(writeMode) ? (int) getChapterCount() : index, chapterListResult);
            String previousChapterId = this.chapterId;
            if (this.chapterId.equals("0") && !(chapterListResult == null || chapterListResult.list == null)) {
                this.chapterId = String.valueOf(chapterListResult.list.bookId);
            }
            if (StorageUtils.isReplaceMode(writeMode) && (chapterListResult == null || chapterListResult.list == null || chapterListResult.list.items == null || chapterListResult.list.items.size() == 0)) {
                this.chapterId = previousChapterId;
                return null;
            }
            ReadRecord progress = chapterLoadResult.getProgress();
            ReadRecordDb recordDb = null;
            // A failure while saving the record is logged and does not stop the chapter save
            // below. The database is closed either way.
            try {
                recordDb = ReadRecordDb.getInstance(this.bookId);
                recordDb.open();
                if (progress != null && recordDb.isOpen()) {
                    recordDb.saveRecord(progress);
                }
            } catch (Exception e) {
                ErrorLogger.e(e);
            } finally {
                if (recordDb != null) {
                    recordDb.close();
                }
            }
            // The delete must run before the save, because the new list is numbered from index,
            // the same position passed here.
            if (StorageUtils.isReplaceMode(writeMode)) {
                ChapterCacheHelper.deleteChapter(this.bookId, index);
            }
            ChapterCacheHelper.saveChapters(this.bookId, chapterLoadResult.getChapters());
            // getRecord returns the UpdateInfo built from the last list item.
            EntryCacheOps.saveEntry(chapterLoadResult.getRecord());
            return chapterLoadResult.getChapters();
        }
        return null;
    }

    public final Chapter getChapter(int i) {
        return ChapterCacheHelper.getChapter(this.bookId,i);
    }

    public final String getChapterPath(Chapter chapter) {
        return buildChapterPath(chapter, this.bookId, chapter.getSiteId());
    }

    /**
     * Separators in the name become underscores first; then ':', '?' and '*' are replaced across
     * the whole path, directory included. For example, the name "Vol 1/Ch 2?" ends as "Vol 1_Ch
     * 2？.cache". A null name appends "null".
     */
    public static String buildChapterPath(Chapter chapter, String bookId, String siteId) {
        StringBuilder sb = new StringBuilder(String.valueOf(BookCacheHelper.chapterSubDir(bookId, siteId)));
        sb.append(stripSeparators(chapter.getName()));
        sb.append(".cache");
        return FileResolver.resolvePath(sanitizeFileName(sb.toString()));
    }

    private static String stripSeparators(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_');
    }

    private static String sanitizeFileName(String str) {
        for (int i = 0; i < INVALID_CHARS.length; i++) {
            str = str.replace(INVALID_CHARS[i], REPLACEMENT_CHARS[i]);
        }
        return str;
    }

    /**
     * Returns the cache file path, or null when nothing was written or an exception was thrown. An
     * existing file is reused only when the chapter reports its content ready; otherwise the text
     * is fetched again and overwrites the file.
     */
    public final String cacheChapter(Chapter chapter) {
        FetchResult fetchContent;
        String content = null;
        try {
            String chapterPath = getChapterPath(chapter);
            if (!TextUtils.isEmpty(chapterPath)) {
                if (new File(chapterPath).exists()) {
                    if (chapter.isContentReady()) {
                        return chapterPath;
                    }
                }
                // Stays empty if the first fetch is not a success, so nothing is written and null
                // is returned.
                content = "";
                String baseUrl = ResponseUtils.normalizeUrl(chapter.getBaseUrl());
                String normalizeUrl = ResponseUtils.normalizeUrl(chapter.getUrl());
                if (!TextUtils.isEmpty(baseUrl)) {
                    // A relative chapter url is joined to the directory of the base url: base
                    // "book/list.html" with "12.html" gives "book/12.html".
                    normalizeUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1) + normalizeUrl;
                }
                fetchContent = fetchContent(normalizeUrl, chapter.getRegex(), chapter.getEncoding(), chapter.getDecodeMode());
                if (fetchContent != null && fetchContent.isSuccess()) {
                    if (!fetchContent.hasContent()) {
                        // ask the server for another source of this chapter
                        int code = fetchContent.getCode();
                        // The code here is 0 or 1, because fetchContent only returns code 2
                        // together with success false.
                        ParseResult fetch = Fetcher.fetchPtlAction(CacheManager.getCache(), this.startTime, UrlBuilder.signedUrl(RecordCacheOps.getName(), 13005, UrlBuilder.chapterSyncParams(this.bookId, this.chapterId, chapter.getId(), chapter.getName(), chapter.getUrl(), chapter.getSortIndex(), code)));
                        ContentSource contentSource = (fetch == null || !fetch.success || !(fetch instanceof ContentSource)) ? null : (ContentSource) fetch;
                        if (contentSource != null) {
                            FetchResult retryResult = fetchContent(contentSource.url, contentSource.regex, contentSource.encoding, contentSource.decodeMode);
                            // A failed retry keeps the first result, which has no content, so the
                            // placeholder text is written below.
                            if (retryResult == null || !retryResult.isSuccess()) {
                                contentSource = null;
                            }
                            if (contentSource != null) {
                                fetchContent = retryResult;
                            }
                            if (contentSource != null && fetchContent.hasContent()) {
                                // The stat names the site (this store's id), the source that gave the text
                                // and the chapter's index.
                                ChapterStatReporter.InstanceHolder.instance.reportChapterStat(this.startTime,this.bookId, this.chapterId, new ChapterInfo(this.chapterId, contentSource.url, chapter.getIndex()), chapter.getSortIndex());
                            }
                        }
                    }
                    if (fetchContent.hasContent()) {
                        content = fetchContent.getContent();
                        Chapter copy = chapter.copy();
                        copy.resetState();
                        ChapterDb chapterDb = null;
                        try {
                            chapterDb = ChapterDb.getInstance(this.bookId);
                            chapterDb.open();
                            chapterDb.saveChapter(copy);
                        } catch (Exception e) {
                            ErrorLogger.e(e);
                        } finally {
                            if (chapterDb != null) {
                                chapterDb.close();
                            }
                        }
                    } else {
                        // With no text from either source, a placeholder message is written. The
                        // file then exists, but later calls still fetch again unless the chapter
                        // is content-ready.
                        content = ApplicationInit.appContext.getString(R.string.lite_tips_chapter_isnull);
                    }
                }
            }
            if (!TextUtils.isEmpty(content)) {
                // Records the size of every written file with LiteConfig.
                FileUtils.writeBytes(content.getBytes("UTF-8"), chapterPath);
                LiteConfig.getInstance().recordChapterSize(new File(chapterPath).length());
                return chapterPath;
            }
        } catch (Exception e2) {
            ErrorLogger.e(e2);
        }
        return null;
    }

    /**
     * An empty download gives success false with code 2, and an exception outside the pattern step
     * gives success false with code 0. A pattern that misses or throws gives success true with
     * code 1. With an empty regex, content stays null and the code stays 0.
     */
    private FetchResult fetchContent(String url, String regex, String encoding, int decodeMode) {
        boolean success = true;
        int code = 0;
        String content = null;
        try {
            String normalizeUrl = ResponseUtils.normalizeUrl(url);
            String fetchText = Fetcher.fetchText(CacheManager.getCache(), this.startTime, normalizeUrl, encoding);
            if (TextUtils.isEmpty(fetchText)) {
                // nothing was downloaded
                success = false;
                code = 2;
            } else {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(regex)) {
                    try {
                        // Flag 2 is Pattern.CASE_INSENSITIVE. Group 1 is taken as the body when
                        // the pattern has a group; otherwise the whole page is used.
                        Matcher matcher = Pattern.compile(regex, 2).matcher(fetchText);
                        if (matcher.find()) {
                            String body = matcher.groupCount() > 0 ? matcher.group(1) : fetchText;
                            // strip tags and turn markup breaks into line breaks
                            String text = Pattern.compile("<[^>]*>|\n", 2).matcher(body).replaceAll("\n")
                                    .replace("&nbsp;", " ").replace("<br />", "\r\n").replace("\\n", "\r\n");
                            // Unicode escapes are decoded when decodeMode is 1 or the text starts
                            // with a backslash-u. For example, the body "<p>Hi</p>" becomes
                            // "\nHi\n".
                            content = sb.append(decodeMode == 1 || text.startsWith("\\u") ? FormatUtil.unescape(text) : text)
                                    .toString();
                        } else {
                            // the pattern did not match the page
                            code = 1;
                        }
                    } catch (Exception e) {
                        code = 1;
                    }
                }
            }
        } catch (Exception e) {
            success = false;
            ErrorLogger.e(e);
        }
        return new FetchResult(success, content, code);
    }

    /**
     * Numbers the items from startIndex, and the ReadRecord and UpdateInfo come from the last
     * item: startIndex 40 with three items gives 40, 41 and 42, with the records built from 42. A
     * missing per-item source or encoding falls back to the list default. A null list or item list
     * yields null chapters and null records, and an empty item list yields an empty list with null
     * records.
     */
    private ChapterLoadResult buildLoadResult(int startIndex, ChapterListResult chapterListResult) {
        ReadRecord record = null;
        UpdateInfo updateInfo = null;
        ArrayList arrayList = null;
        if (chapterListResult.list != null) {
            String sourceName = chapterListResult.sourceName;
            String sourceId = chapterListResult.sourceId;
            String sourceUrl = chapterListResult.sourceUrl;
            ChapterList chapterList = chapterListResult.list;
            long lastUpdate = chapterList.lastUpdate;
            if (chapterList.items != null) {
                ArrayList arrayList2 = new ArrayList();
                String bookName = chapterList.bookName;
                String defaultSource = chapterList.defaultSource;
                String defaultEncoding = chapterList.defaultEncoding;
                String listBookId = String.valueOf(chapterList.bookId);
                int size = chapterList.items.size();
                for (int i = 0; i < size; i++) {
                    int index = startIndex + i;
                    ChapterItem chapterItem = chapterList.items.get(i);
                    if (i == size - 1) {
                        record = new ReadRecord(index, chapterItem.name, chapterItem.url, sourceName, bookName, sourceId);
                        updateInfo = new UpdateInfo(this.bookId, this.chapterId, chapterItem.chapterId, chapterItem.name, lastUpdate, sourceUrl, false, 0L);
                    }
                    String chapterUrl = chapterItem.url;
                    String source = !TextUtils.isEmpty(chapterItem.source) ? chapterItem.source : defaultSource;
                    String encoding = !TextUtils.isEmpty(chapterItem.encoding) ? chapterItem.encoding : defaultEncoding;
                    arrayList2.add(new Chapter(index, chapterItem.chapterId, chapterItem.name, listBookId, chapterUrl, bookName, source, encoding, 0, chapterItem.extraInfo, chapterItem.extraFlag, chapterItem.extraData));
                }
                arrayList = arrayList2;
            }
        }
        return new ChapterLoadResult(record, updateInfo, arrayList);
    }

    public final long getChapterCount() {
        return ChapterCacheHelper.getChapterCount(this.bookId);
    }

    /**
     * Cancels every request tagged with this instance's startTime, including the content fetches
     * made by cacheChapter.
     */
    public final void cancelRequest() {
        CacheManager.getCache().cancel(this.startTime);
    }

    /**
     * May differ from the constructor value after a list load replaced a "0" id.
     */
    public final String getChapterId() {
        return this.chapterId;
    }
}
