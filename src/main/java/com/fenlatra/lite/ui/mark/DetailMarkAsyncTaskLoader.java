/*
 * Loads bookmarks for one book and turns them into a flat display list: marks are grouped by sort
 * order, each group is sorted and mapped to MarkBookItem entries, groups are ordered by key, and
 * each group is emitted as a title item followed by its entries. The type argument picks the
 * query: 0 uses file path and book id, 1 also filters by URL, and any other value loads nothing
 * and returns an empty list.
 */
package com.fenlatra.lite.ui.mark;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.shucheng91.bookshelf.CacheKeyUtils;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.fenlatra.lite.ui.mark.item.MarkBookItem;
import com.fenlatra.lite.ui.mark.item.MarkTitleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 书签细节
 */
public class DetailMarkAsyncTaskLoader extends AbsMarkAsyncTaskLoader {
    public DetailMarkAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        // Always returns a list, empty when no bookmarks match or the type is unknown.
        ArrayList items = new ArrayList();
        buildItems(items);
        return items;
    }

    private void buildItems(List<MarkListItem> listItems) {
        String url = null;
        ArrayList markBooks = null;
        Bundle args = getArguments();
        // Missing arguments behave like type 0 with null file path and book id.
        int type = 0;
        if (args != null) {
            type = args.getInt("type", 0);
        }
        // The default branch is listed first but only matches values other than 0 and 1.
        switch (type) {
            default:
                break;
            case 0:
                markBooks = loadBookmarks(getFilePath(), getBookId());
                break;
            case 1:
                String filePath = getFilePath();
                String bookId = getBookId();
                Bundle urlArgs = getArguments();
                if (urlArgs != null) {
                    url = urlArgs.getString("url");
                }
                // A missing url argument passes null as the URL filter.
                markBooks = loadBookmarksFiltered(filePath, bookId, url);
        }
        // Marks are bucketed by sort order; for example, sort orders 3, 1, 3 give a bucket for 1
        // with one mark and a bucket for 3 with two.
        SparseArray marksByKey = new SparseArray();
        if ((markBooks != null) && (!markBooks.isEmpty())) {
            Iterator iterator = markBooks.iterator();
            while (iterator.hasNext()) {
                FavoriteBook markBook = (FavoriteBook) iterator.next();
                if (markBook == null) {
                    continue;
                }
                int key = markBook.getSortOrder();
                ArrayList list = (ArrayList) marksByKey.get(key);
                if (list == null) {
                    list = new ArrayList();
                    marksByKey.put(key, list);
                }
                list.add(markBook);
            }
            // SparseArray iterates keys in ascending order, so the groups are built already
            // ordered and the sort below keeps that order.
            int i = marksByKey.size();
            ArrayList groups = new ArrayList();
            for (int j = 0; j < i; j++) {
                int groupKey = marksByKey.keyAt(j);
                ArrayList items = buildEntries((ArrayList) marksByKey.get(groupKey));
                groups.add(new BookmarkGroup(groupKey, items));
            }
            Collections.sort(groups, new GroupKeyComparator());
            Iterator groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                BookmarkGroup group = (BookmarkGroup) groupIterator.next();
                if (group == null) {
                    continue;
                }
                ArrayList items = group.getItems();
                if ((items == null) || (items.isEmpty())) {
                    continue;
                }
                // The group header takes its title from the first entry after that group has been
                // sorted.
                MarkEntry entry = (MarkEntry) items.get(0);
                MarkTitleItem titleItem = new MarkTitleItem();
                titleItem.setTitle(entry.getTitle());
                listItems.add(new MarkListItem(titleItem));
                Iterator itemIterator = items.iterator();
                while (itemIterator.hasNext()) {
                    MarkEntry item = (MarkEntry) itemIterator.next();
                    listItems.add(new MarkListItem(item));
                }
            }
            return;
        }
    }

    private String getFilePath() {
        Bundle args = getArguments();
        String filePath = null;
        if (args != null) {
            filePath = args.getString("filePath");
        }
        return filePath;
    }

    private String getBookId() {
        Bundle args = getArguments();
        String bookId = null;
        if (args != null) {
            bookId = args.getString("bookId");
        }
        return bookId;
    }

    /**
     * Sorts one bucket with MarkComparator and maps each mark to a MarkBookItem; a null or empty
     * bucket gives an empty list.
     */
    private ArrayList<MarkEntry> buildEntries(ArrayList<FavoriteBook> markBooks) {
        ArrayList result = new ArrayList();
        if ((markBooks == null) || (markBooks.isEmpty())) {
            return result;
        }
        Collections.sort(markBooks, new MarkComparator());
        Iterator iterator = markBooks.iterator();
        while (iterator.hasNext()) {
            FavoriteBook markBook = (FavoriteBook) iterator.next();
            if (markBook == null) {
                continue;
            }
            MarkBookItem bookItem = new MarkBookItem();
            String author = null;
            author = markBook.getAuthor();
            String rawName = null;
            // The stored path is parsed as an address to choose how the raw name for the item id
            // is built.
            NdbAddress address = new NdbAddress(markBook.getCoverUrl());
            if (address.getType() == NdbAddress.TYPE_ONLINE) {
                // For online addresses the name is the address index, a slash and the extra value;
                // index 7 with extra x gives 7/x.
                rawName = new StringBuilder(String.valueOf(address.getIndex())).append("/").append(markBook.getExtra()).toString();
            } else if (markBook.getExtra() != null && (((author != null) && (!author.equals(""))) || (markBook.getCoverUrl().endsWith(".txt")) || (markBook.getCoverUrl().endsWith(".gif")))) {
                String coverUrl = markBook.getCoverUrl();
                rawName = coverUrl.substring(coverUrl.lastIndexOf("/") + 1);
                String bookName = CommonUtils.extractBookName(author);
                if (bookName != null) {
                    rawName = bookName;
                }
            } else {
                // All other marks use the file name after the last slash; a path with no slash is
                // used whole, since lastIndexOf gives -1 and the substring starts at 0.
                String coverUrl = markBook.getCoverUrl();
                rawName = coverUrl.substring(coverUrl.lastIndexOf("/") + 1);
            }
            // If the cache key comes back empty, the mark's book name becomes the id.
            String itemId = CacheKeyUtils.buildCacheKey(rawName);
            if (TextUtils.isEmpty(itemId)) {
                itemId = markBook.getBookName();
            }
            bookItem.setId(itemId);
            bookItem.setName(markBook.getBookId());
            bookItem.setAuthor(markBook.getBookUrl());
            bookItem.setCover(CacheKeyUtils.buildCacheKey(markBook.getExtra()));
            bookItem.setCount(markBook.getSortOrder());
            int percent = markBook.getReadStatus();
            // The read status is shown as a percentage, so 45 becomes 45%.
            bookItem.setSubtitle(new StringBuilder(String.valueOf(percent)).append("%").toString());
            bookItem.setNote(markBook.getLastChapter());
            // The chapter id text is parsed as a date for the updated time, giving 0 when
            // unparsable, and is also shown as the chapter name.
            bookItem.setUpdatedTime(parseTime(markBook.getChapterId()));
            bookItem.setChapterName(markBook.getChapterId());
            bookItem.setExtra(markBook);
            result.add(bookItem);
        }
        return result;
    }

    /**
     * Pairs a sort-order key with the entries built from that bucket so groups can be ordered.
     */
    static final class BookmarkGroup {
        private int key;
        private ArrayList<MarkEntry> items;

        public BookmarkGroup(int key, ArrayList<MarkEntry> items) {
            this.key = key;
            this.items = items;
        }

        public final int getKey() {
            return this.key;
        }

        public final ArrayList<MarkEntry> getItems() {
            return this.items;
        }
    }

    /**
     * Orders groups by ascending key and puts nulls last: a null left group always gives 1, and a
     * null right group gives -1.
     */
    static final class GroupKeyComparator
            implements Comparator {
        @Override
        public final int compare(Object lValue, Object rValue) {
            int result = 1;
            DetailMarkAsyncTaskLoader.BookmarkGroup leftGroup = (DetailMarkAsyncTaskLoader.BookmarkGroup) lValue;
            DetailMarkAsyncTaskLoader.BookmarkGroup rightGroup = (DetailMarkAsyncTaskLoader.BookmarkGroup) rValue;
            if (leftGroup != null) {
                if (rightGroup == null) {
                    result = -1;
                } else if (leftGroup == rightGroup) {
                    result = 0;
                } else if (leftGroup.getKey() <= rightGroup.getKey()) {
                    if (leftGroup.getKey() < rightGroup.getKey()) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
            }
            return result;
        }
    }
}
