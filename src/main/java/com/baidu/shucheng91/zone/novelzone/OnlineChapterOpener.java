/*
 * start runs run on a fresh thread each time; run does the network and disk work, then posts
 * deliver to the main looper with the loader and result, so Activity calls and intent launches
 * happen on the UI thread. readerIntent is filled in place: chapterIndex adds the position extras
 * on the worker, deliver adds the rest. The refresh flag is the only field changed after
 * construction: reopen sets it and starts a new pass, which passes it to the loader. Every failure
 * ends in a toast chosen by network availability.
 */
package com.baidu.shucheng91.zone.novelzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.common.BookEntityFactory;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.payment.SimplePaymentEntity;
import com.baidu.shucheng91.zone.ResTypeParser;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.melmemex.shucheng.bookread.chaptercache.BdlChapterStore;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * Opens an online novel for a readonline/listenonline action. On a worker thread the catalogue
 * page of the chapter (the action's url, with "bookid=") is loaded through ChapterLoader and the
 * chapter fetched and cached (ChapterLoader then prefetches the following ones); the reader intent
 * the action built then gets the chapter file ("absolutePath"), its index and the action string
 * ("key_primeval_url", which puts the reader in online mode for the next chapters) and is started.
 * A chapter that must be bought starts the coin payment instead; the server decides whether it is
 * paid, and only then is the chapter fetched again and opened.
 */
public final class OnlineChapterOpener implements Runnable {

    private final Activity activity;
    private final NdAction.ActionRequest request;
    private final Intent readerIntent;
    /**
     * Bound to the main looper so toasts and deliver run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because reopen writes it on one thread and the new worker thread reads it in run;
     * it is never reset to false.
     */
    private volatile boolean refresh;

    public OnlineChapterOpener(Activity activity, NdAction.ActionRequest request, Intent readerIntent) {
        this.activity = activity;
        this.request = request;
        this.readerIntent = readerIntent;
    }

    public void start() {
        // Each call starts a new thread; nothing stops two passes from running at once.
        new Thread(this, "OnlineChapterOpener").start();
    }

    /** Loads the catalogue again from the server (after a purchase) and opens the chapter. */
    void reopen() {
        refresh = true;
        start();
    }

    /** The value of a query parameter, matched without case; "" when absent. */
    static String queryParam(String url, String name) {
        // Takes everything after the first '?' (the whole string if there is none), splits on '&'
        // and returns the first part whose lowercased text starts with name plus "=", decoded as
        // UTF-8, or the raw value if decoding fails, e.g. "x?BookId=12%203&y=1" with "bookid"
        // gives "12 3".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int start = url.indexOf('?');
        String query = start >= 0 ? url.substring(start + 1) : url;
        String prefix = name.toLowerCase(Locale.US) + "=";
        for (String part : query.split("&")) {
            if (part.toLowerCase(Locale.US).startsWith(prefix)) {
                try {
                    return URLDecoder.decode(part.substring(prefix.length()), "UTF-8");
                } catch (Exception e) {
                    return part.substring(prefix.length());
                }
            }
        }
        return "";
    }

    /**
     * The chapter the action names in its extra ("12"), else the first. A history row (state 0) or a
     * bookmark (state 1) names its own chapter, and its place goes to the reader as BookOpener.dispatchOpen
     * hands it.
     */
    private int chapterIndex() {
        // Only state 1 uses the favorite action; otherwise the favorite item is used when present.
        FavoriteBook mark = request.getState() == 1 ? request.getFavoriteAction() : null;
        BookDetail row = request.getFavoriteItem();
        if (mark != null) {
            // Adds the reader's position extras to the shared intent here, on the worker thread,
            // before deliver adds the rest.
            readerIntent.putExtra("location", mark.getUpdateTime()).putExtra("sectOffset", mark.getUnreadCount())
                    .putExtra("actualOffset", mark.getProgress());
            return mark.getSortOrder();
        } else if (row != null) {
            readerIntent.putExtra("location", row.getLastRead()).putExtra("sectOffset", row.getWordCount())
                    .putExtra("actualOffset", row.getChapterCount());
            return row.getStatus();
        }
        String extra = request.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            try {
                // Negative numbers clamp to 0 and surrounding spaces are trimmed, e.g. "-3" gives
                // 0 and " 7 " gives 7; unparsable text is logged and falls back to 0.
                return Math.max(0, Integer.parseInt(extra.trim()));
            } catch (NumberFormatException e) {
                ErrorLogger.debug(e);
            }
        }
        return 0;
    }

    @Override
    public void run() {
        final String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            toast(R.string.url_wrong);
            return;
        }
        String id = queryParam(url, "bookid");
        // Without a bookid parameter the id comes from the URL's hash, so the same URL always
        // yields the same id.
        final String bookId = TextUtils.isEmpty(id) ? String.valueOf(Math.abs(url.hashCode())) : id;
        final int index = chapterIndex();
        // The site and name the link names (siteid, bookname), as the other read routes take them.
        final Book book = BookEntityFactory.create(url);
        DownloadResult result = null;
        ChapterLoader loader = null;
        // Any exception from loading or caching is logged and leaves result, and possibly loader,
        // null, which deliver turns into the error toast.
        try {
            loader = ChapterLoader.create(bookId, url, queryParam(url, "bookname"), bookId);
            loader.setChapterIndex(index);
            // refresh carries reopen's request to load again into this call.
            result = loader.loadChapter(activity, index, true, refresh, false, true, false);
            // The book's reading record, kept as the book page's read keeps it; site "0" takes the list's.
            BdlChapterStore store = new BdlChapterStore(bookId, TextUtils.isEmpty(book.getSiteId()) ? "0" : book.getSiteId());
            store.appendChapters();
            // The book's site id becomes the store's cache key, which deliver then sends as siteID
            // and to openBookWithOptions.
            book.setSiteId(store.getCacheKey());
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        final ChapterLoader finalLoader = loader;
        final DownloadResult finalResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(finalLoader, finalResult, url, bookId, index, book);
            }
        });
    }

    /**
     * Runs on the main thread; since && binds tighter than ||, it returns for a null activity, or
     * for a finishing one unless the request's state is 1.
     */
    private void deliver(ChapterLoader loader, DownloadResult result, String url, String bookId, int index, Book book) {
        // A bookmark's list closes as it hands the mark on (FavoriteOpener), and the reader still opens.
        if (activity == null || activity.isFinishing() && request.getState() != 1) {
            return;
        }
        // Only status 6 with a non-empty content opens the book; that content is the cached
        // chapter's file path.
        if (result != null && result.getStatus() == 6 && !TextUtils.isEmpty(result.getContent())) {
            String path = result.getContent();
            boolean listen = "listenonline".equals(request.getType());
            // ".txt" chapters go through the reader intent the action built; any other file type
            // is opened by ChapterLoader.openBookWithOptions with the same index, site, id and
            // action string.
            if (path.endsWith(".txt")) {
                readerIntent.putExtra("absolutePath", path);
                readerIntent.putExtra("chapterIndex", index);
                readerIntent.putExtra("key_primeval_url", primevalUrl());
                readerIntent.putExtra("bookID", bookId);
                readerIntent.putExtra("siteID", book.getSiteId());
                readerIntent.putExtra("markBookName", book.getName());
                readerIntent.putExtra("from", "online");
                readerIntent.putExtra("ro", true);
                readerIntent.putExtra("siteFlag", 1);
                if (listen) {
                    // A listenonline action also asks the reader to start playing.
                    readerIntent.putExtra("key_auto_playbook", 1);
                }
                if (activity instanceof ROChapterActivity) {
                    // Picked in the reader's contents: the reader opens it (as BookOpener's message 3).
                    activity.setResult(Activity.RESULT_OK, readerIntent);
                    activity.finish();
                } else {
                    activity.startActivity(readerIntent);
                }
            } else {
                ChapterLoader.openBookWithOptions(activity, path, index, book.getSiteId(), bookId, "online",
                        primevalUrl(), null, false, listen ? 1 : 0, 0);
            }
            return;
        }
        // Status 13 leads to payment only when the catalogue has an entry for this index;
        // otherwise it falls through to the error toast.
        if (result != null && result.getStatus() == 13 && loader != null) {
            BookInfo chapter = findChapter(loader, index);
            if (chapter != null) {
                startPayment(loader, chapter, url, bookId);
                return;
            }
        }
        // The toast tells a network error apart from having no network at all.
        toast(DownloadFileNames.isNetworkAvailable() ? R.string.network_error : R.string.lite_network_off);
    }

    /**
     * The action as a book page's link gives it. A history row's or bookmark's link was stored with its
     * arguments quoted and encoded (ViewerActivity.normalizePrimevalUrl); they are unescaped here, so the
     * reader's next save stores the link alike however it was opened.
     */
    private String primevalUrl() {
        // Takes the request's string form; the text between the first '(' and the last ')' goes
        // through UrlUtils.normalize and is put back between the same prefix and ')', so anything
        // after the last ')' is dropped. With no '(' after position 0, no ')' after it, or a null
        // from normalize, the string is returned unchanged.
        String raw = request.toString();
        int left = raw.indexOf('(');
        int right = raw.lastIndexOf(')');
        String commands = right > left && left > 0 ? UrlUtils.normalize(raw.substring(left + 1, right)) : null;
        return commands == null ? raw : raw.substring(0, left + 1) + commands + ")";
    }

    /**
     * Scans the loader's chapters for the first non-null one whose getFileSize equals index; null
     * when the catalogue is missing or has no such entry.
     */
    public static BookInfo findChapter(ChapterLoader loader, int index) {
        BookInfo[] chapters = loader.getChapters();
        if (chapters != null) {
            for (BookInfo chapter : chapters) {
                if (chapter != null && chapter.getFileSize() == index) {
                    return chapter;
                }
            }
        }
        return null;
    }

    /** A coin payment for the chapter, checked and charged by the server (NovelPay qt=1001). */
    public void startPayment(ChapterLoader loader, BookInfo chapter, String url, String bookId) {
        // Price comes from the entry's getDownloadCount, item id from getKey, pay URL from the
        // loader's fetcher and channel from the action URL; pay type 8 is passed as is. This
        // opener is handed to the payment so a confirmed purchase can call reopen.
        SimplePaymentEntity entity = new SimplePaymentEntity();
        entity.setItemId(chapter.getKey());
        entity.setBookId(bookId);
        entity.setBookName(chapter.getBookName());
        entity.setPrice(String.valueOf(chapter.getDownloadCount()));
        entity.setPayUrl(loader.fetcher.getVipUrl());
        entity.setPayType(8);
        entity.setChannel(ResTypeParser.parseResType(url));
        new OnlineChapterPayment(activity, entity, this).startPayment();
    }

    /**
     * Posted to the main handler because run calls it from the worker thread.
     */
    private void toast(final int resId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(resId);
            }
        });
    }
}
