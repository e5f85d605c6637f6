/*
 * Builds the reading-history list in the background: loadInBackground turns each BookDetail from
 * getAllRecords into a BookData entry, then sorts the entries and wraps them into the BookListItem
 * list it returns. A record with a non-empty publisher is treated as an online book, and its name
 * is looked up by id through BookInfoHelper, then BookImporter, then RecordHelper. Any other
 * record is a local file, typed by the FileTypeMatcher. onPrepare creates that matcher and
 * registers a HistoryReceiver for the history-changed broadcast, and onRelease drops both, so
 * local records need the matcher that onPrepare creates.
 */
package com.fenlatra.lite.ui.history;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.shucheng91.bookshelf.CacheKeyUtils;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.fenlatra.lite.filetype.ExtensionFileTypeMatcher;
import com.fenlatra.lite.filetype.FileTypeMatcher;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.storage.BookRecord;
import com.fenlatra.lite.storage.UpdateInfo;
import com.fenlatra.lite.c.helper.BookImporter;
import com.fenlatra.lite.c.helper.BookInfoHelper;
import com.fenlatra.lite.c.helper.RecordHelper;
import com.fenlatra.lite.ui.book.AbsBookAsyncTaskLoader;
import com.fenlatra.lite.ui.book.BookEntry;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.ui.book.items.BookData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryAsyncTaskLoader extends AbsBookAsyncTaskLoader {

    /**
     * Maps a File to a type index for local records; it is created in onPrepare and set back to
     * null in onRelease.
     */
    private FileTypeMatcher bookInfoProvider;
    /**
     * Held so that onRelease unregisters exactly the instance that onPrepare registered.
     */
    private HistoryReceiver historyReceiver;

    public HistoryAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public List<BookListItem> loadInBackground() {
        // A fresh list is made for each load and returned even when there are no records, so the
        // caller gets an empty list rather than null.
        List<BookListItem> books = new ArrayList<BookListItem>();
        buildHistoryItems(books, bookInfoProvider);
        return books;
    }

    /**
     * Each record becomes one BookData whose tag is the record itself, so click handling can later
     * reach the BookDetail. Null or empty records give an empty entry list, which still goes
     * through sorting and wrapping.
     */
    private void buildHistoryItems(List<BookListItem> items, FileTypeMatcher matcher) {
        ArrayList<BookDetail> records = getAllRecords();// 得到浏览历史记录
        HashMap<String, UpdateInfo> infoMap = getBookInfoMap();
        List<BookEntry> entries = new ArrayList<BookEntry>();

        if (records != null && !records.isEmpty()) {
            for (int i = 0, size = records.size(); i < size; i++) {
                BookDetail detail = records.get(i);
                BookData item = new BookData();
                item.setTag(detail);

                // For example, a publisher of "x" takes the online branch, while null or "" takes
                // the local-file branch.
                boolean isOnline = !TextUtils.isEmpty(detail.getPublisher());
                if (isOnline) {
                    String onlineBookName = null;

                    String id = detail.getDescription();
                    // The description is used as the book id here; "0" is skipped as well as
                    // empty, so no lookup is made for it.
                    if (!TextUtils.isEmpty(id) && !id.equals("0")) {
                        BookRow b = BookInfoHelper.findBook(id);
                        if (b != null) {
                            onlineBookName = b.getName();
                        }
                        // BookImporter is asked only when BookInfoHelper found no row or found a
                        // row with an empty name.
                        if (TextUtils.isEmpty(onlineBookName)) {
                            BookRow book2 = BookImporter.getBook(id);
                            if (book2 != null) {
                                onlineBookName = book2.getName();
                            }
                        }
                    }
                    String offlineBookName = null;
                    String title = detail.getDescription();
                    detail.getCategory();

                    // Looks up a read record keyed by the same description value; its title serves
                    // as a fallback name.
                    com.fenlatra.lite.storage.ReadRecord record = RecordHelper.getRecord(title);// 有可能通过这个得到书籍名称
                    if (record != null) {
                        offlineBookName = record.getTitle();
                    }
                    // The online name wins, and the read-record title is used only when the online
                    // lookups gave nothing; both may still be null.
                    String bookName = onlineBookName;
                    if (TextUtils.isEmpty(bookName)) {
                        bookName = offlineBookName;
                    }

                    item.setPath(bookName);
                    item.setType(1);
                    item.setAuthor(detail.getDescription());
                    item.setIntro(detail.getCategory());
                    int bookType = detail.getStatus();
                    String description = detail.getDescription();
                    detail.getCategory();
                    item.setCategory(formatProgress(bookType, description));
                    // Adds update info from the map loaded once per build, instead of querying
                    // once per record.
                    fillBookInfo(item, infoMap);
                } else {
                    item.setPath(detail.getTitle());
                    // For local records the title holds the file path, and the matcher assigns the
                    // type from that File.
                    item.setType(matcher.getTypeIndex(new File(detail.getTitle())));
                    item.setSubtitle(getLocalBookText());
                    item.setCategory(formatPercent(detail.getBookType()));
                }

                String cover = detail.getCover();
                String title = detail.getTitle();
                String publisher = detail.getPublisher();
                // The display name is chosen in order: the NdbAddress name if the title parses as
                // an available address; otherwise the last path segment, which may then be
                // replaced by a name extracted from the publisher.
                NdbAddress address = new NdbAddress(title);

                String bookName = null;
                if (address.isAvailable() && address.getName() != null) {
                    bookName = address.getName();
                } else if (cover != null && (publisher != null && !publisher.equals("")
                        || title.endsWith(".txt") || title.endsWith("gif"))) {
                    // With no slash, lastIndexOf returns -1, so index + 1 is 0 and the whole title
                    // is kept; for example "/sd/a.txt" gives "a.txt".
                    int index = title.lastIndexOf("/");
                    bookName = title.substring(index + 1);

                    String offlineBookName = CommonUtils.extractBookName(publisher);
                    // When no name can be taken from the publisher, the path segment stays as the
                    // name.
                    if (offlineBookName == null) {
                        cover = "";
                    } else {
                        bookName = offlineBookName;
                    }
                    cover = CommonUtils.stripFiveCharPrefix(cover);
                } else if (cover != null && cover.length() >= 8 && title.endsWith("")) {
                    int index = title.lastIndexOf("/");
                    bookName = title.substring(index + 1);
                    // Drops four characters from each end; the length check of 8 keeps begin no
                    // greater than end, so a length of exactly 8 gives "".
                    cover = cover.substring(4, cover.length() - 4);
                } else {
                    int index = title.lastIndexOf("/");
                    bookName = title.substring(index + 1);
                }
                bookName = CacheKeyUtils.sanitizeName(bookName);
                CacheKeyUtils.sanitizeName(cover);
                // If sanitizing leaves an empty name, the record's source is the fallback.
                if (TextUtils.isEmpty(bookName)) {
                    bookName = detail.getSource();
                }
                // A book read from its book page: under its name, with its id, so a tap reopens it.
                if (!isOnline && !TextUtils.isEmpty(detail.getSource())) {
                    // For local records this replaces every name chosen above, and the path also
                    // becomes the source value.
                    bookName = detail.getSource();
                    item.setPath(bookName);
                    item.setBookInfo(detail.getDescription());
                }
                item.setTitle(bookName);
                // The entry's time is parsed from the record's tags.
                item.setTime(parseTime(detail.getTags()));
                entries.add(item);
            }
        }

        // Sorting runs on the whole entry list before wrapping, so item order comes from sortItems
        // and not from record order.
        sortItems(entries);
        wrapItems(items, entries);
    }

    @Override
    protected final void onPrepare() {
        super.onPrepare();
        // The null checks make a repeated prepare reuse the existing matcher and receiver, so the
        // receiver is not registered twice.
        if (bookInfoProvider == null) {
            bookInfoProvider = new ExtensionFileTypeMatcher(getContext());
        }
        if (historyReceiver == null) {
            historyReceiver = new HistoryReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenlatra.lite.HISTORY_CHANGED");
            // High priority means this receiver gets an ordered broadcast before lower-priority
            // receivers.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            getContext().registerReceiver(historyReceiver, filter);
        }
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        bookInfoProvider = null;
        // Unregistering only when a receiver is held avoids the IllegalArgumentException Android
        // throws for a receiver that was never registered.
        if (historyReceiver != null) {
            getContext().unregisterReceiver(historyReceiver);
            historyReceiver = null;
        }
    }
}
