/*
 * Loads one page of shop search results on each call and turns it into list rows. Callers set the
 * keyword, which resets to page 1, and each successful load moves the page forward. The first page
 * therefore comes back as a RESET result with notice and header rows, and later pages come back as
 * APPEND. Rows are added in a fixed order: an optional notice, a total header, an author block, an
 * optional exact-match block, then the remaining books numbered from 0. startTime is fixed at
 * construction and is the value used both to prepare the cache and for every fetch.
 */
package com.fenlatra.lite.ui.shop;

import android.content.Context;
import android.text.TextUtils;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.ResponseChecker;
import com.fenlatra.lite.net.response.model.AuthorInfo;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.net.response.model.SearchResponse;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.ui.list.ItemWrapper;
import com.fenlatra.lite.ui.a.items.AccurateItem;
import com.fenlatra.lite.ui.a.items.AuthorMoreItem;
import com.fenlatra.lite.ui.a.items.AuthorTitleItem;
import com.fenlatra.lite.ui.a.items.AuthorWorksItem;
import com.fenlatra.lite.ui.a.items.DetailItem;
import com.fenlatra.lite.ui.a.items.NoticeItem;
import com.fenlatra.lite.ui.a.items.QuickSearchItem;
import com.fenlatra.lite.ui.a.items.TitleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 根据搜索内容 分页获取搜索内容
 */
public class ShopSearchAsyncTaskLoader extends AbsShopSearchAsyncTaskLoader {

    /**
     * 当前搜索关键字
     */
    private String keyword;
    /**
     * Captured once, so onPrepare and every page fetch pass the same value to the cache.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * 当前页码
     */
    private AtomicInteger pageIndex = new AtomicInteger(1);
    /**
     * 启动推荐搜索
     */
    private boolean recommendMode = false;


    public ShopSearchAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * 同步获取当前关键字的搜索结果
     */
    @Override
    public Object loadInBackground() {
        // The keyword is copied locally so that the rows and the returned result use one value
        // even if setKeyword runs during the load.
        String keyword = this.keyword;
        boolean mayMore = false;
        // The mode is fixed before the fetch, so page 1 yields RESET even though the index is
        // incremented later in this call.
        final ShopSearchLoadMode loadMode = pageIndex.get() > 1 ? ShopSearchLoadMode.APPEND : ShopSearchLoadMode.RESET;
        boolean notFound = false;
        List<ItemWrapper> datas = new ArrayList<ItemWrapper>();
        /**
         * 没有数据
         */
        boolean isEmpty = true;
        //搜索地址
        String url = UrlBuilder.signedUrl(RecordCacheOps.getName(), !recommendMode ? 13105 : 13106, UrlBuilder.searchPageParams(keyword, pageIndex.get()));
        //获取数据
        ParseResult result = Fetcher.fetchPtlAction(CacheManager.getCache(), startTime, url);
        // On a failed, null or other-typed result nothing is added, isEmpty stays true and the
        // page is not advanced, so the next load asks for the same page.
        if (result != null && result.success && result instanceof SearchResponse) {
            SearchResponse response = (SearchResponse) result;
            //是否加载更多
            mayMore = pageIndex.get() * 15 < response.total;
            pageIndex.getAndIncrement();
            //无搜索结果提示文本
            if (loadMode == ShopSearchLoadMode.RESET && response.total <= 0) {
                //没的内容，无结果查询状态判断
                notFound = ResponseChecker.of(response.status).isNotFound();
                NoticeItem noticeItem = new NoticeItem();
                //无结果查询时文字
                final String title = getContext().getString(R.string.lite_shop_search_notice_title_format,
                        !TextUtils.isEmpty(keyword) && keyword.length() > 6 ? getContext().getString(R.string
                                .lite_truncate_format, keyword.substring(0, 5)) : keyword);
                noticeItem.onMessage(title);
                noticeItem.restorePreferences(notFound);
                noticeItem.setData(keyword);
                datas.add(new ItemWrapper(noticeItem));
            }
            //重置
            if (loadMode == ShopSearchLoadMode.RESET) {
                //显示总条目数
                final String label = response.total > 0 ? getContext().getString(R.string
                        .lite_shop_search_ptl_result_format, response.total) : getContext().getString(R.string
                        .lite_shop_search_ptl_result_recommend);
                TitleItem item = buildItem(0, label, "", ClickAction.NONE);
                datas.add(new ItemWrapper(item));
            }

            //作者信息
            BookInfo lastAuthor = null;
            //跳过后续索引
            int skipIndex = 0;
            //是否存在作者信息
            boolean hasAuthor = false;

            // The author block needs a count above 0 and a non-null works list. Works are numbered
            // from 1: with 3 works they take orders 1–3 and ranks 1–3, the more row takes 4, quick
            // search takes 5, and skipIndex ends at 6.
            if (response.author != null && response.author.count > 0 && response.author.works != null) {
                hasAuthor = true;
                // 作者作品数目
                final int worksCount = response.author.works.size();
                // 跳过后续索引
                skipIndex = 1;
                AuthorInfo authorInfo = response.author;
                //作者接口数据
                AuthorTitleItem authorTitleItem = new AuthorTitleItem();
                authorTitleItem.resetUnread();
                if (authorInfo != null) {
                    authorTitleItem.setAuthorName(authorInfo.name);
                    authorTitleItem.setUrl(authorInfo.url);
                    authorTitleItem.setCount(authorInfo.count);
                    authorTitleItem.setData(authorInfo);
                }
                datas.add(new ItemWrapper(authorTitleItem));
                for (int item = 0; item < worksCount; item++) {
                    // lastAuthor ends as the last work, and it feeds both the more row and the
                    // quick-search row; an empty works list leaves it null, so those rows carry
                    // null data.
                    lastAuthor = response.author.works.get(item);
                    AuthorWorksItem rankItem = buildRankItem(skipIndex++, lastAuthor, item + 1);
                    datas.add(new ItemWrapper(rankItem));
                }
                //查看作者更多 跳转
                AuthorMoreItem moreItem = buildMetaItem(skipIndex, lastAuthor);
                datas.add(new ItemWrapper(moreItem));
                QuickSearchItem quickSearchItem = buildFooterItem(skipIndex + 1, lastAuthor, keyword);
                datas.add(new ItemWrapper(quickSearchItem));
                skipIndex += 2;
            }

            //搜索结果信息
            if (response.books != null && !response.books.isEmpty()) {
                // 当前索引
                int order = skipIndex;
                /**
                 * 小说搜索最终结果
                 */
                List<BookInfo> books = response.books;
                int index = -1;
                int length = books.size();
                for (int find = 0; find < length; find++) {
                    BookInfo bookInfo = books.get(find);
                    // The exact-match block is built only when there is no author block, from the
                    // first book whose matchType is 1. Since lastAuthor is still null here, its
                    // quick-search row carries null data.
                    if (hasAuthor || bookInfo.matchType != 1) {
                        continue;
                    }
                    index = find;
                    // 搜索精确结果，进行一次特殊处理
                    AccurateItem item = buildBookHighlightItem(order, bookInfo);
                    datas.add(new ItemWrapper(item));
                    AuthorMoreItem moreItem = buildMetaItem(++order, bookInfo);
                    datas.add(new ItemWrapper(moreItem));
                    QuickSearchItem searchItem = buildFooterItem(++order, lastAuthor, keyword);
                    datas.add(new ItemWrapper(searchItem));
                    break;
                }
                // order restarts at 0 for the plain rows, and index skips the book already shown
                // highlighted; with 4 books and an exact match at position 2, books 0, 1 and 3 get
                // orders 0, 1 and 2.
                order = 0;
                for (int find = 0; find < length; find++) {
                    BookInfo bookInfo = books.get(find);
                    if (index == find) {
                        continue;
                    }
                    DetailItem item = buildBookItem(order, bookInfo);
                    datas.add(new ItemWrapper(item));
                    order++;
                }
            }
            // Any successful parse counts as not empty, even an APPEND page that added no rows.
            isEmpty = false;
        }
        return new SearchResult(isEmpty, keyword, mayMore, loadMode, datas);
    }

    /**
     * 设置搜索关键字并重置页码
     *
     * @param keyword
     */
    public final void setKeyword(String keyword) {
        // Resetting to page 1 makes the next load a RESET with fresh header rows.
        this.keyword = keyword;
        pageIndex.set(1);
    }

    /**
     * Sets the keyword to search for, like the other search loaders' formatFollowText.
     */
    public final void formatFollowText(String keyword) {
        setKeyword(keyword);
    }

    public final void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
    }


    public final void resetPage() {
        // Only the page is reset; the keyword and recommend mode are kept.
        pageIndex.set(1);
    }

    /** Starts again from the first page on the next load. */
    public final void refresh() {
        resetPage();
    }


    @Override
    protected final void onPrepare() {
        super.onPrepare();
        // The history table is opened by super first, then the cache is prepared with the same
        // startTime that every fetch uses.
        CacheManager.getCache().prepare(startTime);
    }

    @Override
    protected final void onRelease() {
        // Only the base release runs here, which closes the history table; the cache prepared in
        // onPrepare is not touched.
        super.onRelease();
    }
}
