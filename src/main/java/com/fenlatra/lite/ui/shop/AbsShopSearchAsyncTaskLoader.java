/*
 * Base loader for the shop search screen that turns search data into list rows. It can build a
 * section title, a tip row, a plain book row, a highlighted exact-match row, a numbered
 * author-work row, an author "more" row and a quick-search row. Subclasses call these builders
 * from their background load, and the builders share the loader's context for string resources and
 * the follow and percent formatting. The search-history table is opened in onPrepare and closed in
 * onRelease, so queryHistory only works between those two calls.
 */
package com.fenlatra.lite.ui.shop;

import android.content.Context;
import android.text.Html;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.storage.SearchHistoryTable;
import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.ui.a.items.AccurateItem;
import com.fenlatra.lite.ui.a.items.AuthorMoreItem;
import com.fenlatra.lite.ui.a.items.AuthorWorksItem;
import com.fenlatra.lite.ui.a.items.DetailItem;
import com.fenlatra.lite.ui.a.items.QuickSearchItem;
import com.fenlatra.lite.ui.a.items.RelateItem;
import com.fenlatra.lite.ui.a.items.TitleItem;
import com.fenlatra.lite.widget.ViewUtilsKt;

import java.util.ArrayList;

public abstract class AbsShopSearchAsyncTaskLoader<D> extends SuperAsyncTaskLoader<D> {

    /**
     * Null until onPrepare opens it, and set back to null by onRelease.
     */
    private SearchHistoryTable historyManager;

    public AbsShopSearchAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * 查询搜索历史记录
     *
     * @param keyword
     */
    protected final ArrayList<String> queryHistory(String keyword) {
        // Throws NullPointerException if called before onPrepare or after onRelease, because the
        // table field is null then.
        return historyManager.searchKeywords(keyword);
    }

    /**
     * Header for the history section; it carries ClickAction.CLEAR so the list's click handling
     * can tell it apart from the group-change header, which carries REPLACE.
     */
    protected final TitleItem buildHistoryItem() {
        return buildItem(R.drawable.lite_icon_search_history, getContext().getString(R.string.lite_shop_search_history), getContext().getString(R.string.lite_shop_search_clear_history), ClickAction.CLEAR);
    }

    protected final TitleItem buildChangeGroupItem() {
        return buildItem(R.drawable.lite_icon_search_all, getContext().getString(R.string.lite_shop_search_ptl_common), getContext().getString(R.string.lite_shop_search_ptl_next_group), ClickAction.REPLACE);
    }

    /**
     * The subtitle is wrapped in <u> tags and parsed by Html.fromHtml, so it renders underlined
     * and any markup inside it is parsed too. An empty subtitle gives an empty action label, as
     * the result-count header in ShopSearchAsyncTaskLoader uses.
     */
    protected static TitleItem buildItem(int icon, String content, String subtitle, ClickAction clickAction) {
        TitleItem item = new TitleItem();
        item.setPosition(icon);
        item.onMessage(content);
        item.setActionLabel(Html.fromHtml("<u>"+subtitle+"</u>"));
        item.setAction(clickAction);
        return item;
    }

    /**
     * desc is used both as the shown message and as the item's data, so a click handler reading
     * the data gets the same text that is displayed.
     */
    protected static RelateItem buildTipItem(int token, int badge,int color,String desc,String title){
        RelateItem item = new RelateItem();
        item.setIcon(token);
        item.setBadge(badge);
        item.setColor(color);
        item.onMessage(desc);
        item.onAlert(title);
        item.setData(desc);
        return item;
    }

    /**
     * 标准每条记录样式
     *
     * @param order    记录项
     * @param bookInfo 记录项实体
     */
    protected final DetailItem buildBookItem(int order, final BookInfo bookInfo) {
        // A null bookInfo still yields a row that carries only its order, with no name, cover or
        // data. Auto-click is off here, while the highlight row turns it on.
        DetailItem item = new DetailItem();
        item.setCount(order);
        item.setAutoClick(false);
        if (bookInfo != null) {
            item.setName(bookInfo.name);
            item.setCoverUrl(bookInfo.coverUrl);
            item.setAuthor(bookInfo.author);
            item.setStatus(bookInfo.status);
            // The follow count goes to the subtitle with its number coloured, and the subscribe
            // rate goes to the description as plain formatted text.
            item.setSubtitle(formatFollowText(bookInfo.followCount));
            item.setDescription(formatPercentText(bookInfo.subscribeRate));
            item.setData(bookInfo);
        }
        return item;
    }

    /**
     * 高亮样式
     *
     * @param order
     * @param bookInfo 对应书籍信息
     */
    protected final AccurateItem buildBookHighlightItem(int order, BookInfo bookInfo) {
        AccurateItem item = new AccurateItem();
        item.setCount(order);
        item.setAutoClick(true);
        if (bookInfo != null) {
            item.setName(bookInfo.name);
            item.setCoverUrl(bookInfo.coverUrl);
            item.setAuthor(bookInfo.author);
            item.setStatus(bookInfo.status);
            item.setSubtitle(formatFollowText(bookInfo.followCount));
            item.setDescription(formatPercentText(bookInfo.subscribeRate));
            item.setData(bookInfo);

            // Besides the shared fields, the highlight row gets its own copies: bookId turned into
            // text, the detail url as a second cover url, the last chapter, the label and the
            // author url.
            item.bookId = String.valueOf(bookInfo.bookId);
            item.bookName = String.valueOf(bookInfo.bookName);
            item.coverUrl2 = bookInfo.detailUrl;
            item.lastChapter = bookInfo.lastChapter;
            item.label = bookInfo.label;
            item.extra = bookInfo.authorUrl;
        }
        return item;
    }

    /**
     * 排行榜样式
     *
     * @param order
     * @param bookInfo 对应书籍信息
     */
    protected final AuthorWorksItem buildRankItem(int order, BookInfo bookInfo, int rank) {
        // rank is passed separately from order, so the displayed rank can differ from the list
        // position; the search loader passes order from 1 upward and rank as the 1-based work
        // number.
        AuthorWorksItem item = new AuthorWorksItem();
        item.setCount(order);
        if (bookInfo != null) {
            item.setName(bookInfo.name);
            item.setUrl(bookInfo.detailUrl);
            item.setSummary(formatFollowText(bookInfo.followCount));
            item.setRank(rank);
            item.setData(bookInfo);
        }
        return item;
    }

    /**
     * 作者对象，更多图标
     *
     * @param order
     * @param bookInfo 对应作者对象
     */
    protected static AuthorMoreItem buildMetaItem(int order, BookInfo bookInfo) {
        // Static because it needs no context; a null bookInfo leaves the author name and url
        // unset.
        AuthorMoreItem item = new AuthorMoreItem();
        item.setCount(order);
        if(bookInfo != null){
            item.setAuthorName(bookInfo.author);
            item.setUrl(bookInfo.authorUrl);
            item.setData(bookInfo);
        }
        return item;
    }

    /**
     * 作者对象，更多图标之下，快捷搜索
     *
     * @param order
     * @param bookInfo 对应作者对象
     * @param keyword
     */
    protected static QuickSearchItem buildFooterItem(int order, BookInfo bookInfo, String keyword) {
        // Unlike the other builders there is no null check, so bookInfo is stored as data even
        // when it is null.
        QuickSearchItem item = new QuickSearchItem();
        item.setIndex(order);
        item.setData(bookInfo);
        item.onMessage(keyword);
        return item;
    }

    /**
     * 返回关注数格式文本，数值部分高亮
     *
     * @param value
     */
    private CharSequence formatFollowText(Object value) {
        // String.valueOf turns the value into text, and its length is the span coloured by
        // applyForegroundColor; for example, 1234 gives "1234", so four characters get the
        // highlight colour.
        String val = String.valueOf(value);
        final String content = getContext().getString(R.string.lite_shop_search_ptl_follow_format,val);
        return ViewUtilsKt.applyForegroundColor(getContext(), content, val.length(),
                R.color.lite_search_highlight);
    }

    /**
     * 返回小说订阅率格式文本
     *
     * @param value
     */
    private CharSequence formatPercentText(Object value) {
        // Same text conversion as the follow count, but no colouring is applied.
        String val = String.valueOf(value);
        return getContext().getString(R.string.lite_shop_search_ptl_percent_format,val);
    }

    @Override
    protected void onPrepare() {
        // The null guard means repeated onPrepare calls open only one table.
        if (historyManager == null) {
            historyManager = new SearchHistoryTable(getContext());
            historyManager.open();
        }
    }

    @Override
    protected void onRelease() {
        // Nulling after close lets a later onPrepare open a fresh table instead of reusing a
        // closed one.
        if (historyManager != null) {
            historyManager.close();
            historyManager = null;
        }
    }
}
