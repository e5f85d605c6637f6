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
    public DetailMarkAsyncTaskLoader(Context paramContext) {
        super(paramContext);
    }

    @Override
    public Object loadInBackground() {
        ArrayList localArrayList = new ArrayList();
        buildItems(localArrayList);
        return localArrayList;
    }

    private void buildItems(List<MarkListItem> paramList) {
        String str = null;
        ArrayList localArrayList2 = null;
        Bundle localBundle = getArguments();
        int type = 0;
        if (localBundle != null) {
            type = localBundle.getInt("type", 0);
        }
        switch (type) {
            default:
                break;
            case 0:
                localArrayList2 = loadBookmarks(getFilePath(), getBookId());
                break;
            case 1:
                String filePath = getFilePath();
                String bookId = getBookId();
                Bundle localBundle2 = getArguments();
                if (localBundle2 != null) {
                    str = localBundle2.getString("url");
                }
                localArrayList2 = loadBookmarksFiltered(filePath, bookId, str);
        }
        SparseArray localSparseArray = new SparseArray();
        if ((localArrayList2 != null) && (!localArrayList2.isEmpty())) {
            Iterator localIterator = localArrayList2.iterator();
            while (localIterator.hasNext()) {
                FavoriteBook localFavoriteBook = (FavoriteBook) localIterator.next();
                if (localFavoriteBook == null) {
                    continue;
                }
                int key = localFavoriteBook.getSortOrder();
                ArrayList list = (ArrayList) localSparseArray.get(key);
                if (list == null) {
                    list = new ArrayList();
                    localSparseArray.put(key, list);
                }
                list.add(localFavoriteBook);
            }
            int i = localSparseArray.size();
            ArrayList groups = new ArrayList();
            for (int j = 0; j < i; j++) {
                int groupKey = localSparseArray.keyAt(j);
                ArrayList items = buildEntries((ArrayList) localSparseArray.get(groupKey));
                groups.add(new BookmarkGroup(groupKey, items));
            }
            Collections.sort(groups, new GroupKeyComparator());
            Iterator localBookmarkGroupIterator = groups.iterator();
            while (localBookmarkGroupIterator.hasNext()) {
                BookmarkGroup group = (BookmarkGroup) localBookmarkGroupIterator.next();
                if (group == null) {
                    continue;
                }
                ArrayList items = group.getItems();
                if ((items == null) || (items.isEmpty())) {
                    continue;
                }
                MarkEntry entry = (MarkEntry) items.get(0);
                MarkTitleItem localMarkTitleItem = new MarkTitleItem();
                localMarkTitleItem.setTitle(entry.getTitle());
                paramList.add(new MarkListItem(localMarkTitleItem));
                Iterator itemIterator = items.iterator();
                while (itemIterator.hasNext()) {
                    MarkEntry localMarkEntry = (MarkEntry) itemIterator.next();
                    paramList.add(new MarkListItem(localMarkEntry));
                }
            }
            return;
        }
    }

    private String getFilePath() {
        Bundle localBundle = getArguments();
        String str = null;
        if (localBundle != null) {
            str = localBundle.getString("filePath");
        }
        return str;
    }

    private String getBookId() {
        Bundle localBundle = getArguments();
        String str = null;
        if (localBundle != null) {
            str = localBundle.getString("bookId");
        }
        return str;
    }

    private ArrayList<MarkEntry> buildEntries(ArrayList<FavoriteBook> markBooks) {
        ArrayList result = new ArrayList();
        if ((markBooks == null) || (markBooks.isEmpty())) {
            return result;
        }
        Collections.sort(markBooks, new MarkComparator());
        Iterator localIterator = markBooks.iterator();
        while (localIterator.hasNext()) {
            FavoriteBook localFavoriteBook2 = (FavoriteBook) localIterator.next();
            if (localFavoriteBook2 == null) {
                continue;
            }
            MarkBookItem localMarkBookItem = new MarkBookItem();
            String str2 = null;
            str2 = localFavoriteBook2.getAuthor();
            String str1 = null;
            NdbAddress localNdbAddress = new NdbAddress(localFavoriteBook2.getCoverUrl());
            if (localNdbAddress.getType() == NdbAddress.TYPE_ONLINE) {
                str1 = new StringBuilder(String.valueOf(localNdbAddress.getIndex())).append("/").append(localFavoriteBook2.getExtra()).toString();
            } else if (localFavoriteBook2.getExtra() != null && (((str2 != null) && (!str2.equals(""))) || (localFavoriteBook2.getCoverUrl().endsWith(".txt")) || (localFavoriteBook2.getCoverUrl().endsWith(".gif")))) {
                String str3 = localFavoriteBook2.getCoverUrl();
                str1 = str3.substring(str3.lastIndexOf("/") + 1);
                String str4 = CommonUtils.extractBookName(str2);
                if (str4 != null) {
                    str1 = str4;
                }
            } else {
                String str3 = localFavoriteBook2.getCoverUrl();
                str1 = str3.substring(str3.lastIndexOf("/") + 1);
            }
            String str4 = CacheKeyUtils.buildCacheKey(str1);
            if (TextUtils.isEmpty(str4)) {
                str4 = localFavoriteBook2.getBookName();
            }
            localMarkBookItem.setId(str4);
            localMarkBookItem.setName(localFavoriteBook2.getBookId());
            localMarkBookItem.setAuthor(localFavoriteBook2.getBookUrl());
            localMarkBookItem.setCover(CacheKeyUtils.buildCacheKey(localFavoriteBook2.getExtra()));
            localMarkBookItem.setCount(localFavoriteBook2.getSortOrder());
            int i4 = localFavoriteBook2.getReadStatus();
            localMarkBookItem.setSubtitle(new StringBuilder(String.valueOf(i4)).append("%").toString());
            localMarkBookItem.setNote(localFavoriteBook2.getLastChapter());
            localMarkBookItem.setUpdatedTime(parseTime(localFavoriteBook2.getChapterId()));
            localMarkBookItem.setChapterName(localFavoriteBook2.getChapterId());
            localMarkBookItem.setExtra(localFavoriteBook2);
            result.add(localMarkBookItem);
        }
        return result;
    }

    static final class BookmarkGroup {
        private int key;
        private ArrayList<MarkEntry> items;

        public BookmarkGroup(int paramInt, ArrayList<MarkEntry> paramArrayList) {
            this.key = paramInt;
            this.items = paramArrayList;
        }

        public final int getKey() {
            return this.key;
        }

        public final ArrayList<MarkEntry> getItems() {
            return this.items;
        }
    }

    static final class GroupKeyComparator
            implements Comparator {
        @Override
        public final int compare(Object lValue, Object rValue) {
            int result = 1;
            DetailMarkAsyncTaskLoader.BookmarkGroup localBookmarkGroup1 = (DetailMarkAsyncTaskLoader.BookmarkGroup) lValue;
            DetailMarkAsyncTaskLoader.BookmarkGroup localBookmarkGroup2 = (DetailMarkAsyncTaskLoader.BookmarkGroup) rValue;
            if (localBookmarkGroup1 != null) {
                if (localBookmarkGroup2 == null) {
                    result = -1;
                } else if (localBookmarkGroup1 == localBookmarkGroup2) {
                    result = 0;
                } else if (localBookmarkGroup1.getKey() <= localBookmarkGroup2.getKey()) {
                    if (localBookmarkGroup1.getKey() < localBookmarkGroup2.getKey()) {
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
