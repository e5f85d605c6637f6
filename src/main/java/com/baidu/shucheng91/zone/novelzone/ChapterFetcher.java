/*
 * Downloads a book's catalogue page into a disk cache file named from a digest of its URL, then
 * parses the binary reply into BookInfo entries. fetchChapter gets a path from downloadChapterFile
 * and passes the file's bytes to parseCatalog. parseCatalog also stores the page's free and paid
 * URLs, its completion flag and its chapter total on this instance, so createPaymentEntity and the
 * getters reflect the last page parsed. isCacheExpired reads the cached file's trailing block to
 * choose how long the file stays fresh. downloadChapterFile keeps a .bck copy so that a failed
 * refresh can put the old file back.
 */
package com.baidu.shucheng91.zone.novelzone;

import android.text.TextUtils;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.download.DownloadApi.ProgressCallback;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.SimplePaymentEntity;
import com.baidu.shucheng91.util.file.FileDownloader;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.HashUtils;
import com.nd.android.pandareaderlib.util.digest.StringDigester;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.response.ByteResponseReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChapterFetcher {
    /**
     * Null until a page has been parsed. parseCatalog overwrites it only when both header flags
     * are nonzero, so a failed parse keeps the previous page's value.
     */
    private String freeUrl = null;
    private String vipUrl = null;
    private boolean complete;
    private int startPage = 1;
    private int retryCount = 1;
    /**
     * The chapter total from the trailing block of the last parsed page; it keeps its earlier
     * value (0 at start) when a page has no such block.
     */
    private int status;
    private String sectionTitle;
    private boolean cacheEnabled = true;
    
    private int downloadState = 0;
    /**
     * Passed to every download started here, so each progress report lands in the progress field.
     */
    private ProgressCallback progressListener = new ChapterFetcherListener(this);
    
    int progress;
    
    public final String getFreeUrl() {
        return freeUrl;
    }

    /** The url paid chapters are bought through (NovelPay), from the last catalogue page read. */
    public final String getVipUrl() {
        return vipUrl;
    }
    
    /**
     * Returns null when no cache path is available, when the file is missing or empty, or when
     * reading or parsing throws. parseCatalog itself returns null when a header flag is 0.
     */
    public final BookInfo[] fetchChapter(String url, String sortId, boolean refresh) {
        String filePath = downloadChapterFile(url, sortId, refresh);
        if (!TextUtils.isEmpty(filePath)) {
            File rawFile = new File(filePath);
            if (rawFile.exists() && rawFile.length() > 0L) {
                try {
                    return parseCatalog(FileDownloader.readBytes(rawFile));
                } catch (Exception e) {
                    ErrorLogger.error(e);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Reads a catalogue page (the binary reply of "...&show=binary", laid out as isCacheExpired
     * reads it): a flag, then a block holding a flag and the list block: five strings (book id,
     * book name, the url the free chapter files are under, the url of the paid ones, "1" when the
     * book is complete), the entry count, one block per entry with eight strings (chapter id,
     * chapter name, file name under the free url, price, "1" when it must be bought, zip url,
     * second id, book name), then a flag and a block of four ints (total chapters, page size, page
     * index, page count). Sets status (the total), freeUrl, vipUrl and complete.
     */
    private BookInfo[] parseCatalog(byte[] data) {
        ByteResponseReader reader = new ByteResponseReader(data);
        BookInfo[] entries = null;
        if (reader.isValid() && reader.readInt() != 0) {
            reader.beginBlock();
            if (reader.readInt() != 0) {
                reader.beginBlock();
                reader.readString();
                reader.readString();
                freeUrl = reader.readString();
                vipUrl = reader.readString();
                complete = "1".equals(reader.readString());
                // Each entry takes at least four bytes, which bounds a damaged count.
                int count = Math.min(Math.max(reader.readInt(), 0), data.length / 4);
                entries = new BookInfo[count];
                for (int index = 0; index < count; index++) {
                    reader.beginBlock();
                    BookInfo entry = new BookInfo();
                    entry.setKey(text(reader));
                    entry.setCoverUrl(text(reader));
                    entry.setAuthor(text(reader));
                    // A missing or non-numeric value becomes 0, which createPaymentEntity treats
                    // as a case of its own.
                    entry.setDownloadCount(parseCount(reader.readString()));
                    String flag = reader.readString();
                    // Accepts "1" or "true" in any case; anything else, including null, gives
                    // false.
                    entry.setDownloaded("1".equals(flag) || "true".equalsIgnoreCase(flag));
                    entry.setZipUrl(text(reader));
                    entry.setDescription(text(reader));
                    entry.setBookName(text(reader));
                    reader.endBlock();
                    entries[index] = entry;
                }
                // The trailing block is optional, and without it status keeps its previous value.
                // Only the first of its four ints is kept.
                if (reader.readInt() > 0) {
                    reader.beginBlock();
                    status = reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.endBlock();
                }
                reader.endBlock();
            }
            reader.endBlock();
        }
        return entries;
    }

    /** The next string, "" for a missing one (the chapter fields are used as names and paths). */
    private static String text(ByteResponseReader reader) {
        String value = reader.readString();
        return value == null ? "" : value;
    }

    /**
     * Example: " 12 " gives 12, while null, "" or "abc" give 0, so a bad field never aborts the
     * parse.
     */
    private static int parseCount(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Overwrites target in 8192-byte chunks. Each stream is closed in its own finally, output
     * before input, so an error while copying still closes both.
     */
    private static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
    
    /**
     * Synchronized on this fetcher, so two calls on the same instance never write the cache file
     * at once. The loader's fetcher and prefetcher are separate instances and do not share this
     * lock.
     */
    public final synchronized String downloadChapterFile(String baseUrl, String sortId, boolean refresh) {
        ErrorLogger.debug("parseChapter:" + baseUrl);
        // The cache name is the digest of the URL's cache-key form plus &ver=26, followed by
        // sortId and .xml, so the same page under another sortId gets its own file.
        StringBuffer urlAppender = new StringBuffer(UrlUtils.toCacheKeyUrl(baseUrl));
        urlAppender.append("&ver=").append(26);
        StringDigester algorithm = new StringDigester();
        String urlKey = algorithm.digest(urlAppender.toString());
        StringBuffer cachedFileBuilder = new StringBuffer(FileResolver.getCacheDir("/temp/CatalogCache1/", 20971520L));
        cachedFileBuilder.append(urlKey).append(sortId).append(".xml");
        String absoluteCachedFilePath = HashUtils.normalizePath(cachedFileBuilder.toString());
        try {
            File cachedFile = new File(absoluteCachedFilePath);
            if (DownloadFileNames.isNetworkAvailable()) {
                File backupFile = null;
                // Despite its name, this is true when the cached file is older than its expiry
                // period, and it is always false on refresh.
                boolean cached = isCacheExpired(refresh, cachedFile);

                // On refresh, or when the cached file has expired, a non-empty cached file is
                // copied to a .bck file and deleted, so it can be restored if the new download fails.
                if (!refresh && !cached || !cachedFile.exists() || cachedFile.length() <= 0L) {
                    backupFile = null;
                } else {
                    backupFile = new File(absoluteCachedFilePath + ".bck");
                    copyFile(cachedFile, backupFile);
                    cachedFile.delete();
                }
                // On refresh a non-empty file was just deleted above, so a refresh online always
                // downloads. Otherwise a download happens only when nothing usable is cached or
                // the cached file has expired.
                if (!cachedFile.exists() || cachedFile.length() == 0L || cached) {
                    baseUrl = UrlUtils.toRequestUrl(baseUrl);
                    // A failed download is tried once more after the partial file is deleted. If
                    // the second attempt also fails, the old file comes back from the backup when
                    // one was made.
                    if (download(baseUrl, absoluteCachedFilePath, progressListener).getCode() != 0) {
                        cachedFile.delete();
                        ResultMessage result = download(baseUrl, absoluteCachedFilePath, progressListener);
                        if (result.getCode() != 0) {
                            cachedFile.delete();
                            if ((refresh || cached) && backupFile != null && backupFile.exists()) {
                                copyFile(backupFile, cachedFile);
                                backupFile.delete();
                            }
                        }
                    }
                    // Removes the backup left after a successful download; after a restore it is
                    // already gone.
                    if (backupFile != null && backupFile.exists()) {
                        backupFile.delete();
                    }
                }
            } else {
                // Offline, a refresh cannot be done, so the user is told and null is returned.
                // Otherwise any existing cached file is used whatever its age.
                if(refresh) {
                    ToastUtil.show(R.string.network_error);
                } else {
                    if(!cachedFile.exists() || !cachedFile.isFile()) {
                        return null;
                    } else {
                        return absoluteCachedFilePath;
                    }
                }
                return null;
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
            return null;
        }
        // Returned even when both downloads failed and nothing was restored; fetchChapter then
        // finds the file missing or empty.
        return absoluteCachedFilePath;
    }
    
    /**
     * Blocks until the shared downloader returns. The caller treats any result code other than 0
     * as a failure.
     */
    private synchronized ResultMessage download(String url, String targetPath, ProgressCallback progressListener) {
        DownloadFileNames instance = DownloadFileNames.getInstance();
        return instance.download(url, targetPath, true, progressListener);
    }
    
    /**
     * Uses the URLs of the last parsed page, so fetchChapter must run first. The entry's download
     * count and downloaded flag pick the URL and pay type: count 0 and not downloaded gives
     * freeUrl with type 1; count 0 and downloaded gives vipUrl with type 4; a nonzero count gives
     * vipUrl with type 4 when isVip, else type 8. Example: count 3 with isVip false gives type 8.
     */
    public final PaymentEntity createPaymentEntity(BookInfo entity, String extraParams, int channel, boolean isVip) {
        PaymentEntity paymentEntity = new SimplePaymentEntity();
        paymentEntity.setBookName(entity.getBookName());
        paymentEntity.setDescription(entity.getDescription());
        paymentEntity.setKey(entity.getKey());
        paymentEntity.setCoverUrl(entity.getCoverUrl());
        int size = entity.getDownloadCount();
        if (size == 0 && !entity.isDownloaded()) {
            paymentEntity.setUrl(freeUrl);
            paymentEntity.setPayType(1);
        } else if (size == 0 && entity.isDownloaded()) {
            paymentEntity.setUrl(vipUrl);
            paymentEntity.setPayType(4);
        } else if (isVip) {
            paymentEntity.setUrl(vipUrl);
            paymentEntity.setPayType(4);
        } else {
            paymentEntity.setUrl(vipUrl);
            paymentEntity.setPayType(8);
        }
        paymentEntity.setDownloadCount(Integer.toString(size));
        paymentEntity.setExtraParams(extraParams);
        paymentEntity.setCategory(6);
        paymentEntity.setSectionTitle(sectionTitle);
        paymentEntity.setZipUrl(entity.getZipUrl());
        paymentEntity.setChannel(channel);
        paymentEntity.setFlag("true");
        return paymentEntity;
    }
    
    public final int getStatus() {
        return status;
    }
    
    public final boolean isCacheEnabled() {
        return cacheEnabled;
    }
    
    public final boolean isFetchComplete() {
        return complete;
    }
    
    /**
     * Returns false on refresh and for a missing or empty file, so only an existing cached page
     * can count as expired. It walks the same layout that parseCatalog reads and skips every field
     * except the last two ints of the trailing block.
     */
    private static boolean isCacheExpired(boolean refresh, File file) {
        if (!refresh && file != null && file.exists() && file.length() > 0L) {
            boolean cached = false;
            
            // The header of the cached catalog decides between the short and the long expiry period
            ByteResponseReader reader = new ByteResponseReader(FileDownloader.readBytes(file));
            if (reader.isValid() && reader.readInt() != 0) {
                reader.beginBlock();
                if (reader.readInt() != 0) {
                    reader.beginBlock();
                    reader.readString();
                    reader.readString();
                    reader.readString();
                    reader.readString();
                    reader.readString();
                    int count = reader.readInt();
                    // Unlike in parseCatalog, the count is not clamped here; a negative count
                    // simply skips the loop.
                    for (int index = 0; index < count; index++) {
                        reader.beginBlock();
                        reader.readString();
                        reader.readString();
                        reader.readString();
                        reader.readString();
                        reader.readString();
                        reader.readString();
                        reader.readString();
                        reader.readString();
                        reader.endBlock();
                    }
                    if (reader.readInt() > 0) {
                        reader.beginBlock();
                        reader.readInt();
                        reader.readInt();
                        int origin = reader.readInt();
                        int current = reader.readInt();
                        reader.endBlock();
                        // Example: a third int of 5 and a fourth of 5 set cached, which picks the
                        // smaller period; 2 and 5 keep the larger one.
                        if (origin >= current)
                            cached = true;
                    }
                    reader.endBlock();
                }
                reader.endBlock();
            }
            
            long period = cached ? 0x6ddd00L : 0x5265c00L;
            // Age is the time since the file was last modified.
            if (System.currentTimeMillis() - file.lastModified() > period)
                return true;
        }
        return false;
    }
}
