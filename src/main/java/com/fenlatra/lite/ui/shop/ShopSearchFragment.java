/*
 * Runs a shop search screen: a search panel sits above three stacked list strips, and only one of
 * them is shown at a time. The strips are the initial list, the related-keyword list and the paged
 * search result list. Each list has its own LoaderManager loader: id 0 for the initial list, 1 for
 * related keywords, 2 for search results and 3 for update-notification toggles. Each start or
 * refresh helper reuses the running loader by changing its parameters and calling
 * onContentChanged, and falls back to initLoader when no loader exists yet. Row clicks and in-row
 * actions come back through ResultItemClickListener and ItemEventHandler, which log stat events,
 * open books, catalogs or URLs, change the shelf, or start new searches. Views and adapters are
 * built in onActivityCreated and nulled in onDestroyView, so the loader callbacks check them for
 * null before using them.
 */
package com.fenlatra.lite.ui.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.baidu.shucheng91.common.ToastUtil;
import com.stat.log.StatLogger;
import com.melmemex.shucheng.bookread.chaptercache.BdlContentActivity;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.c.helper.ReaderInitializer;
import com.fenlatra.lite.image.BookCoverLoader;
import com.fenlatra.lite.image.DrawableLoader;
import com.fenlatra.lite.js.ptl.PtlBookAccess;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.BookInfo.BookInfoData;
import com.fenlatra.lite.response.BookInfo.PushResponse;
import com.fenlatra.lite.response.ResponseChecker;
import com.fenlatra.lite.ui.NoOpClickListener;
import com.fenlatra.lite.ui.TemplateFragment;
import com.fenlatra.lite.ui.a.items.DetailItem;
import com.fenlatra.lite.ui.a.items.QuickSearchItem;
import com.fenlatra.lite.ui.a.items.RelateItem;
import com.fenlatra.lite.ui.a.items.SimpleItem;
import com.fenlatra.lite.ui.list.BaseListItem;
import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.ui.list.ItemAdapter;
import com.fenlatra.lite.ui.list.ItemWrapper;
import com.fenlatra.lite.ui.list.ListItem;
import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.list.ListStrip;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;
import com.fenlatra.lite.widget.multitype.ItemActionListener;
import com.fenlatra.lite.widget.multitype.ItemEventListener;
import com.fenlatra.lite.widget.multitype.ItemRestorer;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.search.SearchPanel;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShopSearchFragment extends TemplateFragment{
    private View rootView;

    /**
     * Built in onCreateView around the search_bar view; onDestroyView hides the keyboard through
     * it and then drops the reference.
     */
    SearchPanel searchBarController;//搜索控件
    /**
     * Only one of these three strips is visible at a time. showInitList, showRelateList and
     * showSearchList switch between them, and onDestroyView reads which one is visible to pick the
     * leave event.
     */
    SwipeRefreshListStrip initListStrip;
    SwipeRefreshListStrip relateListStrip;
    SwipeRefreshListStrip searchListStrip;
    
    /**
     * Created once in onActivityCreated. onDestroyView cancels it but keeps the instance, so a
     * recreated view reuses the same loader.
     */
    DrawableLoader historyStore;
    
    /**
     * Guards search paging. loadMoreSearch flips it from false to true before asking for the next
     * page, and an APPEND result sets it back to false. startSearch and refreshSearch clear it, so
     * a new query is not held back by an earlier page still marked in flight.
     */
    AtomicBoolean loading = new AtomicBoolean(false);
    
    private ItemAdapter initAdapter;
    private ItemAdapter relateAdapter;
    private ItemAdapter searchAdapter;
    private HistoryChangeReceiver historyReceiver;
    /**
     * The load-more footer of the search strip. It is attached only while the latest search result
     * reports more pages.
     */
    private View footerView;
    
    /**
     * These helper listeners get the fragment instance when the fields are initialised, before any
     * view exists, so the strips and adapters they can reach through it are null until
     * onActivityCreated has run.
     */
    private SearchPanel.SearchCallback searchBarListener = new ShopSearchCallback(this);
    private ListStrip.ListStripListener stripListener = new ShopSearchListListener(this);    
    private AbsListView.OnScrollListener scrollListener = new ShopSearchScrollListener(this);    
    /**
     * The search strip gets its own strip listener, while the init and relate strips share
     * stripListener.
     */
    private ListStrip.ListStripListener searchListStripListener = new ShopSearchPagingListener(this);
    
    /**
     * One restorer and one action listener are shared by all three adapters.
     */
    private ItemRestorer adapterListener = new ShopSearchBookExistsProvider(this);
    
    private ItemActionListener adapterCallback = new ShopSearchCoverBinder(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the layout and the search panel are set up here; the list strips are looked up
        // later from rootView in onActivityCreated.
        rootView = inflater.inflate(R.layout.lite_layout_fm_shop_search, container, false);

        // 添加空容器抛弃点击事件，防事件穿透
        rootView.setOnClickListener(new NoOpClickListener());

        View searchBar = rootView.findViewById(R.id.search_bar);

        searchBarController = new SearchPanel(searchBar);
        searchBarController.setListener(searchBarListener);

        // The method returns whatever wrapContentView builds around rootView, so rootView is kept
        // in a field for the later lookups.
        return wrapContentView(rootView);
    }

    /**
     * Each show method sets all three visibilities, so any one of them leaves exactly one strip
     * visible, whatever the state before.
     */
    static void showInitList(ShopSearchFragment fragment) {
        fragment.initListStrip.setVisibility(View.VISIBLE);
        fragment.relateListStrip.setVisibility(View.GONE);
        fragment.searchListStrip.setVisibility(View.GONE);
    }

    /**
     * Submitted search: shows the result list and loads the first page for keyword.
     */
    static void doSearch(ShopSearchFragment fragment, String keyword, boolean recommend) {
        // recommend is passed on as startSearch's resetFlag and ends up in setRecommendMode. The
        // strip is switched first, so the wait strip that startSearch shows is on the visible
        // list.
        showSearchList(fragment);
        startSearch(fragment, keyword, recommend);
    }

    static void showRelateList(ShopSearchFragment fragment) {
        fragment.initListStrip.setVisibility(View.GONE);
        fragment.relateListStrip.setVisibility(View.VISIBLE);
        fragment.searchListStrip.setVisibility(View.GONE);
    }

    static void showSearchList(ShopSearchFragment fragment) {
        fragment.initListStrip.setVisibility(View.GONE);
        fragment.relateListStrip.setVisibility(View.GONE);
        fragment.searchListStrip.setVisibility(View.VISIBLE);
    }

    // 还有更多结果时显示加载更多的底部视图
    static void addFooter(ShopSearchFragment fragment) {
        // Checking isFooterAttached first keeps the footer from being added twice, for example
        // when two RESET results in a row both report more pages.
        if (!fragment.isFooterAttached() && fragment.searchListStrip != null && fragment.footerView != null) {
            fragment.searchListStrip.addFooterView(fragment.footerView, 0);
        }
    }

    static void removeFooter(ShopSearchFragment fragment) {
        // Removal is skipped when the footer is not attached, so callers can call removeFooter on
        // every result without tracking the footer state themselves.
        if (fragment.isFooterAttached() && fragment.searchListStrip != null && fragment.footerView != null) {
            fragment.searchListStrip.removeFooterView(fragment.footerView);
        }
    }

    final boolean isFooterAttached() {
        // The strip is asked on every call rather than keeping a flag, so the answer stays right
        // whichever path added or removed the footer.
        return this.searchListStrip.isFooterView(footerView);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A receiver is registered only when none is held. onDestroyView unregisters it and nulls
        // the field, so each view lifetime registers one receiver.
        if(this.historyReceiver == null) {
            this.historyReceiver = new HistoryChangeReceiver();
            IntentFilter intentFilter = new IntentFilter(); 
            intentFilter.addAction("com.fenlatra.lite.shop.search.HISTORY_CHANGED"); 
            // Priority only changes delivery order for ordered broadcasts; a normal broadcast
            // reaches every matching receiver.
            intentFilter.setPriority(1000);
            this.getActivity().registerReceiver(this.historyReceiver, intentFilter);
        }
        
        if(this.historyStore == null) {
            this.historyStore = new BookCoverLoader(getActivity());
        }
        
        initListStrip = (SwipeRefreshListStrip)rootView.findViewById(R.id.initListStrip);
        // Each strip's click listener is tagged with a list index (0 init, 1 relate, 2 search).
        // Its ItemEventHandler gets the same index, so stat events can tell which list a click
        // came from.
        initListStrip.setOnItemClickListener(new ResultItemClickListener(0));
        initListStrip.setOnListStripListener(stripListener);
        // Every strip gets a bottom spacer footer: the inflated space layout when isFromMain() is
        // true, otherwise an empty LinearLayout.
        initListStrip.addFooterView(isFromMain() ? View.inflate(getActivity(),
                R.layout.lite_layout_main_space_footer, null) : new LinearLayout(getActivity()), -1);
        
        relateListStrip = (SwipeRefreshListStrip)rootView.findViewById(R.id.relateListStrip);
        relateListStrip.setOnItemClickListener(new ResultItemClickListener(1));
        relateListStrip.setOnListStripListener(stripListener);
        relateListStrip.addFooterView(isFromMain() ? View.inflate(getActivity(),
                R.layout.lite_layout_main_space_footer, null) : new LinearLayout(getActivity()), -1);
        relateListStrip.setVisibility(View.GONE);
        
        // Inflated here but added only by addFooter, once a search result reports more pages.
        footerView = View.inflate(getActivity(), R.layout.lite_layout_footer, null);
        searchListStrip = (SwipeRefreshListStrip)rootView.findViewById(R.id.searchListStrip);
        searchListStrip.setOnItemClickListener(new ResultItemClickListener(2));
        // Only the search strip gets the scroll listener and the paging strip listener, because it
        // is the only paged list.
        searchListStrip.setOnScrollListener(this.scrollListener);
        searchListStrip.setOnListStripListener(searchListStripListener);
        searchListStrip.addFooterView(isFromMain() ? View.inflate(getActivity(),
                R.layout.lite_layout_main_space_footer, null) : new LinearLayout(getActivity()), -1);
        searchListStrip.setVisibility(View.GONE);
        
        initAdapter = new ItemAdapter(getActivity());
        initAdapter.setItemEventListener(new ItemEventHandler(0));
        initAdapter.setItemActionListener(adapterCallback);
        initAdapter.setItemRestorer(adapterListener);
        initListStrip.setAdapter(initAdapter);
        
        relateAdapter = new ItemAdapter(getActivity());
        relateAdapter.setItemEventListener(new ItemEventHandler(1));
        relateAdapter.setItemActionListener(adapterCallback);
        relateAdapter.setItemRestorer(adapterListener);
        relateListStrip.setAdapter(relateAdapter);
        
        searchAdapter = new ItemAdapter(getActivity());
        searchAdapter.setItemEventListener(new ItemEventHandler(2));
        searchAdapter.setItemActionListener(adapterCallback);
        searchAdapter.setItemRestorer(adapterListener);
        searchListStrip.setAdapter(searchAdapter);
        
        // The init strip starts with its wait indicator shown. The first load is deferred by 200
        // ms through ShopSearchReloadRunnable rather than started inside this callback.
        initListStrip.showPrimaryWaitStrip();
        postDelayed(new ShopSearchReloadRunnable(this), 200L);
    }

    static void startPushLoader(ShopSearchFragment fragment, String key, int pushType) {
        // A running loader 3 is given the new key and pushType (stored through setPageIndex) and
        // is restarted with onContentChanged. Otherwise initLoader creates one through
        // PushLoaderCallbacks with the same values.
        Loader loader = fragment.getLoaderManager().getLoader(3);
        if (loader != null && loader instanceof ShopSearchPushAsyncTaskLoader) {
            ShopSearchPushAsyncTaskLoader asyncTaskLoader = (ShopSearchPushAsyncTaskLoader) loader;
            asyncTaskLoader.formatFollowText(key);
            asyncTaskLoader.setPageIndex(pushType);
            asyncTaskLoader.onContentChanged();
        } else {
            fragment.getLoaderManager().initLoader(3, null, fragment.new PushLoaderCallbacks(key, pushType));
        }
    }

    static void setSearchQuery(ShopSearchFragment fragment, String query) {
        // Null or empty queries are ignored, so this path never clears the panel text. It only
        // sets the panel text and runs no search itself.
        if (!TextUtils.isEmpty(query)) {
            fragment.searchBarController.setQuery(query);
        }
    }

    static String getKeyword(ShopSearchFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Returns null when the fragment has no arguments or the arguments hold no keyword entry.
        return arguments != null ? arguments.getString("keyword") : null;
    }

    static void startInitLoader(ShopSearchFragment fragment) {
        if (fragment.initListStrip != null) {
            fragment.initListStrip.showPrimaryWaitStrip();
        }
        // If loader 0 already exists, initLoader reuses it and redelivers any data it already has
        // instead of reloading; the new InitLoaderCallbacks is attached either way.
        fragment.getLoaderManager().initLoader(0, null, fragment.new InitLoaderCallbacks());
    }

    static void refreshHistory(ShopSearchFragment fragment) {
        // Does nothing when loader 0 was never started; otherwise the loader's header items are
        // cleared before the forced reload.
        Loader loader = fragment.getLoaderManager().getLoader(0);
        if (loader != null && loader instanceof ShopSearchInitAsyncTaskLoader) {
            ShopSearchInitAsyncTaskLoader asyncLoader = (ShopSearchInitAsyncTaskLoader) loader;
            asyncLoader.clearHeaderItems();
            asyncLoader.onContentChanged();
        }
    }

    static void replaceHotItems(ShopSearchFragment fragment) {
        // Same shape as refreshHistory, but backupContentItems is called on the loader before the
        // reload; the REPLACE action uses this path.
        Loader loader = fragment.getLoaderManager().getLoader(0);
        if (loader != null && loader instanceof ShopSearchInitAsyncTaskLoader) {
            ShopSearchInitAsyncTaskLoader asyncLoader = (ShopSearchInitAsyncTaskLoader) loader;
            asyncLoader.backupContentItems();
            asyncLoader.onContentChanged();
        }
    }

    static void startRelateLoader(ShopSearchFragment fragment, String keyword) {
        // A running loader 1 is given the new keyword and restarted. Unlike startSearch, no wait
        // strip is shown, so the old related items stay until the new ones replace them.
        Loader loader = fragment.getLoaderManager().getLoader(1);
        if (loader != null && loader instanceof ShopSearchRelateAsyncTaskLoader) {
            ShopSearchRelateAsyncTaskLoader asyncLoader = (ShopSearchRelateAsyncTaskLoader) loader;
            asyncLoader.formatFollowText(keyword);
            asyncLoader.onContentChanged();
        } else {
            fragment.getLoaderManager().initLoader(1, null, fragment.new RelateLoaderCallbacks(keyword));
        }
    }

    static void startSearch(ShopSearchFragment fragment, String keyword, boolean resetFlag) {
        // startSearch never changes which strip is visible: doSearch switches to the search strip
        // first, but QUICK_SEARCH does not.
        if (fragment.searchListStrip != null) {
            fragment.searchListStrip.showPrimaryWaitStrip();
        }
        // Clearing the paging flag lets the next loadMoreSearch through, even if a page of the
        // previous query never came back.
        fragment.loading.set(false);
        Loader loader = fragment.getLoaderManager().getLoader(2);
        if (loader != null && loader instanceof ShopSearchAsyncTaskLoader) {
            ShopSearchAsyncTaskLoader asyncTaskLoader = (ShopSearchAsyncTaskLoader) loader;
            asyncTaskLoader.formatFollowText(keyword);
            asyncTaskLoader.setRecommendMode(resetFlag);
            asyncTaskLoader.onContentChanged();
        } else {
            fragment.getLoaderManager().initLoader(2, null, fragment.new SearchResultLoaderCallbacks(keyword, resetFlag));
        }
    }

    static void refreshSearch(ShopSearchFragment fragment) {
        // Unlike startSearch, this shows no wait strip, and it does nothing when loader 2 does not
        // exist. refresh() is called on the loader before the reload is forced.
        fragment.loading.set(false);
        Loader loader = fragment.getLoaderManager().getLoader(2);
        if (loader != null && loader instanceof ShopSearchAsyncTaskLoader) {
            ShopSearchAsyncTaskLoader asyncTaskLoader = (ShopSearchAsyncTaskLoader) loader;
            asyncTaskLoader.refresh();
            asyncTaskLoader.onContentChanged();
        }
    }

    // 仅在没有正在加载时才请求下一页
    static void loadMoreSearch(ShopSearchFragment fragment) {
        Loader loader = fragment.getLoaderManager().getLoader(2);
        // compareAndSet lets only one load-more request through at a time. For example, three
        // scroll triggers before page 2 arrives start a single reload, because the second and
        // third find the flag already true. The loader is restarted with no new parameters.
        if (loader != null && fragment.loading.compareAndSet(false, true) && loader instanceof ShopSearchAsyncTaskLoader) {
            ((ShopSearchAsyncTaskLoader) loader).onContentChanged();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // 统计, 是离开搜索结果页？
        if(this.relateListStrip != null && this.relateListStrip.getVisibility() == View.VISIBLE) {
            // 60006 搜索关联词离开
            StatLogger.onEvent(getActivity(), 60006, null);
        } else {
            // Reached only when the relate strip is not visible. If the init list is showing,
            // neither leave event is logged.
            if(this.searchListStrip != null && this.searchListStrip.getVisibility() == View.VISIBLE) {
                // 60007 搜索结果离开
                StatLogger.onEvent(getActivity(), 60007, null);
            }
        }
        
        if(this.searchBarController != null) {
            // The keyboard is hidden while the panel is still reachable; after that the reference
            // is dropped.
            this.searchBarController.hideKeyboard();
            this.searchBarController = null;
        }
        
        if(this.initListStrip != null) {
            // Each strip releases its views and each adapter is given a null item list before both
            // fields are nulled. Loader results that arrive later find the null fields and skip
            // their UI work.
            this.initListStrip.releaseViews();
            this.initListStrip = null;
        }
        if(this.initAdapter != null) {
            this.initAdapter.setItems((List<ItemWrapper>)null);
            this.initAdapter = null;
        }
        
        if(this.relateListStrip != null) {
            this.relateListStrip.releaseViews();
            this.relateListStrip = null;
        }
        if(this.relateAdapter != null) {
            this.relateAdapter.setItems((List<ItemWrapper>)null);
            this.relateAdapter = null;
        }
        
        if(this.searchListStrip != null) {
            this.searchListStrip.releaseViews();
            this.searchListStrip = null;
        }
        if(this.searchAdapter != null) {
            this.searchAdapter.setItems((List<ItemWrapper>)null);
            this.searchAdapter = null;
        }
        
        if(this.historyReceiver != null) {
            // Unregistered from the same activity it was registered on. Nulling the field lets the
            // next onActivityCreated register a new receiver.
            this.getActivity().unregisterReceiver(this.historyReceiver);
            this.historyReceiver = null;
        }
        if(this.historyStore != null) {
            // Cancelled but not nulled, so onActivityCreated reuses this instance when the view is
            // recreated.
            this.historyStore.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Declared empty and final, so messages and alerts passed to this fragment through the base
     * class are dropped, and subclasses cannot change that.
     */
    @Override
    @Deprecated
    public final void onMessage(String message)
    {
    }
    
    @Override
    @Deprecated
    public final void onAlert(String alert)
    {
    }
    
    /**
     * Fills the init list from loader 0. The loader is created once; later reloads come through
     * refreshHistory or replaceHotItems.
     */
    final class InitLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ItemWrapper>> {

        @Override
        public Loader<List<ItemWrapper>> onCreateLoader(int id, Bundle args) {
            return new ShopSearchInitAsyncTaskLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<ItemWrapper>> loader, List<ItemWrapper> data) {
            // 接收后替换
            List<ItemWrapper> dataArray = data;
            if(initListStrip != null) {
                // Hidden on every delivery, including a redelivery of cached data when initLoader
                // reuses the loader.
                initListStrip.hidePrimaryWaitStrip();
            }
            if(initAdapter != null) {
                // The whole list is replaced on each delivery, never appended to.
                initAdapter.setItems(dataArray);
                initAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<ItemWrapper>> loader) {
        }
    }
    
    /**
     * The keyword only seeds loader 1 when it is first created; later keywords go straight to the
     * loader through startRelateLoader.
     */
    final class RelateLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ItemWrapper>> {
        private String keyword;
        public RelateLoaderCallbacks(String keyword) {
            super();
            this.keyword = keyword;
        }
        @Override
        public Loader<List<ItemWrapper>> onCreateLoader(int id, Bundle args) {
            ShopSearchRelateAsyncTaskLoader loader = new ShopSearchRelateAsyncTaskLoader(getActivity());
            loader.formatFollowText(this.keyword);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<List<ItemWrapper>> loader, List<ItemWrapper> data) {
            // 接收后替换
            List<ItemWrapper> dataArray = data;
            if(relateAdapter != null) {
                relateAdapter.setItems(dataArray);
                relateAdapter.notifyDataSetChanged();
            }
            if(relateListStrip != null) {
                // Each new related list scrolls back to the top.
                relateListStrip.setSelection(0);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<ItemWrapper>> loader) {
        }
    }
    
    /**
     * keyword and resetFlag only seed loader 2 when it is first created. startSearch changes an
     * existing loader directly, so after the first search these fields can differ from the
     * loader's state.
     */
    final class SearchResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<SearchResult> {
        private String keyword;
        private boolean resetFlag;
        public SearchResultLoaderCallbacks(String keyword, boolean resetFlag) {
            super();
            this.keyword = keyword;
            this.resetFlag = resetFlag;
        }
        @Override
        public Loader<SearchResult> onCreateLoader(int id, Bundle arg1) {
            ShopSearchAsyncTaskLoader loader = new ShopSearchAsyncTaskLoader(getActivity());
            loader.formatFollowText(this.keyword);
            loader.setRecommendMode(this.resetFlag);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<SearchResult> loader, SearchResult data) {
            SearchResult dataArray = data;
            // Both status strips are hidden up front; only an empty RESET result shows the
            // secondary strip again.
            if(searchListStrip != null) {
                searchListStrip.hideSecondaryStrip();
                searchListStrip.hidePrimaryWaitStrip();
            }
            if(searchAdapter != null) {
                switch(dataArray.getType()) {
                // APPEND adds a further page. Items are added only when the page is non-empty and
                // searchAdapter.matchesKeyword accepts its keyword, which RESET stored with
                // setKeyword. Even if the items are skipped, the adapter is still notified and the
                // footer is removed on the last page.
                case APPEND:
                    if(!dataArray.isEmptyResult()) {
                        if(dataArray.getItems() != null && !dataArray.getItems().isEmpty()
                                && searchAdapter.matchesKeyword(dataArray.getKeyword())) {
                            searchAdapter.addItems(dataArray.getItems());
                        }
                        searchAdapter.notifyDataSetChanged();

                        if(!dataArray.hasMore()) {
                            removeFooter(ShopSearchFragment.this);
                        }
                    }
                    // Reset after every APPEND, empty or not, so the next scroll can ask for
                    // another page.
                    loading.set(false);
                    break;
                // RESET replaces the list for a new query. For example, a first page with hasMore
                // true stores the keyword, sets the items, attaches the footer and scrolls to the
                // top; a later APPEND with hasMore false then removes the footer.
                case RESET:
                    // An empty result still stores its keyword and sets its items, so the previous
                    // query's rows are cleared. The secondary strip shows in their place and no
                    // footer stays attached.
                    if(dataArray.isEmptyResult()) {
                        if(searchListStrip != null) {
                            searchListStrip.showSecondaryStrip();
                        }
                        searchAdapter.setKeyword(dataArray.getKeyword());
                        searchAdapter.setItems(dataArray.getItems());
                        searchAdapter.notifyDataSetChanged();
                        removeFooter(ShopSearchFragment.this);
                    } else {
                        searchAdapter.setKeyword(dataArray.getKeyword());
                        searchAdapter.setItems(dataArray.getItems());
                        searchAdapter.notifyDataSetChanged();

                        if(dataArray.hasMore()) {
                            addFooter(ShopSearchFragment.this);
                        } else {
                            removeFooter(ShopSearchFragment.this);
                        }
                        
                        if(searchListStrip != null) {
                            searchListStrip.setSelection(0);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SearchResult> loader) {
        }
        
    }
    
    /**
     * Loader 3 is created with the key and pushType. The PushResponse it delivers is ignored, so
     * the screen shows nothing when a notification toggle completes.
     */
    final class PushLoaderCallbacks implements LoaderManager.LoaderCallbacks<PushResponse> {
        private String keyword;
        private int pushType;
        public PushLoaderCallbacks(String keyword, int pushType) {
            super();
            this.keyword = keyword;
            this.pushType = pushType;
        }
        
        @Override
        public Loader<PushResponse> onCreateLoader(int id, Bundle arg1) {
            ShopSearchPushAsyncTaskLoader loader = new ShopSearchPushAsyncTaskLoader(getActivity());
            loader.formatFollowText(this.keyword);
            loader.setPageIndex(this.pushType);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<PushResponse> loader, PushResponse data) {
        }

        @Override
        public void onLoaderReset(Loader<PushResponse> loader) {
        }
        
    }
    
    /**
     * Registered in onActivityCreated for one custom action. When that action arrives, the init
     * list's loader is reloaded through refreshHistory.
     */
    final class HistoryChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            // The action is checked again here, so a null action or any other action does nothing.
            if(!TextUtils.isEmpty(action) 
                    && action.equals("com.fenlatra.lite.shop.search.HISTORY_CHANGED")) {
                refreshHistory(ShopSearchFragment.this);
            }
        }
    }
    
    /**
     * Base of the item handler whose shelf add and remove callbacks reach back to this fragment.
     */
    abstract class ShelfClickListener {
        /**
         * Handlers that pass themselves to ShelfAddedTextUpdater or ShopSearchShelfCallback expose
         * the owning fragment through this field.
         */
        final ShopSearchFragment fragment = ShopSearchFragment.this;
    }

    /**
     * Handles in-row actions from all three adapters. listIndex (0 init, 1 relate, 2 search) only
     * changes which event READ logs.
     */
    final class ItemEventHandler extends ShelfClickListener implements ItemEventListener {
        private int listIndex;
        @Override
        public void onItemEvent(View view, TypedItem item, int itemAction, Bundle args) {
            // Every action first casts the item to ListItem. The book cases then cast further to
            // DetailItem or BaseListItem and check that the content is a BookInfo before using it.
            ListItem dataItem = (ListItem)item;
            switch(ClickAction.fromCode(itemAction)) {
            case CLEAR: {// 60001 清理
                StatLogger.onEvent(getActivity(), 60001, null);
                // ReaderInitializer.initialize runs first, so refreshHistory starts its reload
                // only after initialize returns.
                ReaderInitializer.initialize();
                refreshHistory(ShopSearchFragment.this);
                break;
            }
            case REPLACE: {// 60008 换一换
                StatLogger.onEvent(getActivity(), 60008, null);
                replaceHotItems(ShopSearchFragment.this);
                break;
            }
            case SEARCH: {// 60002 点击搜索
                // 统计数据， 搜索
                StatLogger.onEvent(getActivity(), 60002, null);
                
                // Missing args give an empty string, which setSearchQuery ignores.
                String searchQuery = args != null ? args.getString("search") : "";
                setSearchQuery(ShopSearchFragment.this, searchQuery);
                break;
            }
            case READ: {// 60003 关联列表阅读 60005 搜索结果阅读
                // Clicks from list 0 log no read event.
                switch(this.listIndex) {
                case 1:
                    StatLogger.onEvent(getActivity(), 60003, null);
                    break;
                case 2:
                    StatLogger.onEvent(getActivity(), 60005, null);
                    break;
                default:
                    break;
                }
                Object contentObj = ((DetailItem)dataItem).getContent();
                if(contentObj != null && contentObj instanceof BookInfo) {
                    // The book id and site id are passed to openBook as strings built with
                    // String.valueOf.
                    BookInfo book = (BookInfo)contentObj;
                    // 阅读进入
                    BookCacheHelper.openBook(getActivity(), book.bookName, String.valueOf(book.bookId),
                            String.valueOf(book.siteId));
                }
                break;
            }
            case NOTICEON: {//60010 更新时通知我
                StatLogger.onEvent(getActivity(), 60010, "更新时通知我");

                // String.valueOf turns null content into the text "null", and that text is then
                // sent as the key.
                String key = String.valueOf(dataItem.getContent());
                // The on and off cases differ only in the event label and in the ResponseChecker
                // value passed to startPushLoader as pushType.
                startPushLoader(ShopSearchFragment.this, key, ResponseChecker.TRUE.getValue());
                break;
            }
            case NOTICEOFF: {//60010 取消通知
                StatLogger.onEvent(getActivity(), 60010, "取消通知");
                
                String key = String.valueOf(dataItem.getContent());
                startPushLoader(ShopSearchFragment.this, key, ResponseChecker.FALSE.getValue());
                break;
            }
            case ACCURATE: {// 精准搜索
                Object obj = ((BaseListItem)dataItem).getContent();
                if(obj != null && obj instanceof BookInfo) {
                    BookInfo b = (BookInfo)obj;
                    // Empty URLs are skipped, so notifyAlert only receives a non-empty target.
                    if(!TextUtils.isEmpty(b.detailUrl)) {
                        notifyAlert(b.detailUrl);
                    }
                }
                break;
            }
            case FAVORITE: {// 加书架 / 删除
                Object obj = ((BaseListItem)dataItem).getContent();
                // Returns instead of breaking; nothing follows the switch, so the effect is the
                // same.
                if(obj == null || !(obj instanceof BookInfo)) {
                    return;
                }
                BookInfo bookItem = (BookInfo)obj;
                // 删除书籍
                if(BookCacheHelper.bookFileExists(String.valueOf(bookItem.bookId))) {
                    // When the book's file exists, the action deletes its cache and shows a toast.
                    // The view update is queued through postDelayed with zero delay rather than
                    // run inline.
                    BookCacheHelper.clearBookCache(String.valueOf(bookItem.bookId));
                    ToastUtil.show(R.string.lite_book_delete);
                    postDelayed(new ShelfAddedTextUpdater(this, view), 0L);
                } else {// 添加书籍
                    // Only five display fields are copied into a new BookInfoData; the id and site
                    // id go to AddBookTask separately, as strings.
                    BookInfo content = new BookInfo();
                    BookInfoData bookInfoData = content.new BookInfoData();
                    bookInfoData.bookName = bookItem.bookName;
                    bookInfoData.author = bookItem.author;
                    bookInfoData.coverUrl = bookItem.coverUrl;
                    bookInfoData.category = bookItem.category;
                    bookInfoData.status = bookItem.status;
                    
                    PtlBookAccess access = new PtlBookAccess(getActivity());
                    PtlBookAccess.AddBookTask task = access.new AddBookTask(String.valueOf(bookItem.bookId),
                            String.valueOf(bookItem.siteId), bookInfoData);
                    task.setCallback(new ShopSearchShelfCallback(this, view));
                    // The add runs on a new thread. The outcome comes back through
                    // ShopSearchShelfCallback, which is given this handler and the clicked view.
                    Thread thread = new Thread(task);
                    thread.start();
                }
                break;
            }
            case CATALOG: {// 目录进入
                Object obj = ((BaseListItem)dataItem).getContent();
                if(obj != null && obj instanceof BookInfo) {
                    BookInfo book = (BookInfo)obj;
                    Activity activity = getActivity();
                    // getActivity can return null when the fragment is detached, and no intent is
                    // built then.
                    if(activity != null) {
                        Intent intent = new Intent(activity, BdlContentActivity.class);
                        intent.putExtra("fromBDLDetail", true);
                        intent.putExtra("markFromBDLChapter", true);
                        intent.putExtra("markBookId", String.valueOf(book.bookId));
                        intent.putExtra("markSiteId", String.valueOf(book.siteId));
                        intent.putExtra("chapterIndex", 0);
                        intent.putExtra("markBookName", book.bookName);
                        // Started from the activity with request code 10, so the result goes to
                        // the activity's onActivityResult, not to this fragment.
                        activity.startActivityForResult(intent, 10);
                    }
                }
                break;
            }
            case AUTHOR: {// 作者按钮
                Object obj = ((BaseListItem)dataItem).getContent();
                if(obj != null && obj instanceof BookInfo) {
                    BookInfo b = (BookInfo)obj;
                    if(!TextUtils.isEmpty(b.authorUrl)) {
                        notifyAlert(b.authorUrl);
                    }
                }
                break;
            }
            case QUICK_SEARCH: {
                if(dataItem != null && dataItem instanceof QuickSearchItem) {
                    QuickSearchItem quickItem = (QuickSearchItem)dataItem;
                    // Searches with recommend set to true and leaves the visible strip unchanged;
                    // startSearch shows the wait strip on the search list.
                    startSearch(ShopSearchFragment.this, quickItem.getKeyword(), true);
                }
                break;
            }
            default:
                break;
            }
        }

        public ItemEventHandler(int listIndex) {
            super();
            this.listIndex = listIndex;
        }
        
    }
    
    /**
     * Row click handler. position is the list index (0 init, 1 relate, 2 search), not a row
     * position.
     */
    final class ResultItemClickListener implements AdapterView.OnItemClickListener {

        private int position;
        public ResultItemClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            Adapter adapetr = adapterView.getAdapter();
            // Clicks are ignored when the adapter is not a ListAdapter, or when the row's item is
            // null or not an ItemWrapper.
            if(adapetr == null || !(adapetr instanceof ListAdapter)) {
                return;
            }

            ListAdapter adapter = (ListAdapter)adapetr;
            Object data = adapter.getItem(index);
            if(data == null || !(data instanceof ItemWrapper)) {
                return;
            }
            
            ItemWrapper item = (ItemWrapper)data;
            ListItem displayItem = item.getData();
            switch(displayItem.getItemType()) {
            case SIMPLE: {
                SimpleItem simple = (SimpleItem)displayItem;
                // onRetry is called on every SIMPLE click, but the count it returns is only logged
                // for list 0.
                int retryCount = simple.onRetry();
                
                switch(position) {
                case 0:
                    // 60009 大家都在搜
                    StatLogger.onEvent(getActivity(), 60009,
                            String.format(Locale.getDefault(), "\u5927\u5bb6\u90fd\u5728\u641c%1$d", retryCount));
                    break;
                default:
                    break;
                }
                
                Object content = simple.getContent();
                // Only String content becomes a query. It is put into the search panel; no search
                // is started here.
                if(content != null && content instanceof String) {
                    String query = String.valueOf(content);
                    setSearchQuery(ShopSearchFragment.this, query);
                }
                break;
            }
            case DETAIL: {
                DetailItem detail = (DetailItem)displayItem;
                // DETAIL clicks log an event only from list 2, then pass the book's detailUrl to
                // notifyAlert.
                int retryCount = detail.getCount();
                
                switch(position) {
                case 2:
                    StatLogger.onEvent(getActivity(), 60011,
                            String.format(Locale.getDefault(), "\u4f60\u8fd8\u53ef\u4ee5\u770b\u770b\u8fd9\u4e9b\u4e66%1$d", retryCount));
                    break;
                default:
                    break;
                }
                Object contentObj = detail.getContent();
                if (contentObj != null && contentObj instanceof BookInfo) {
                    BookInfo book = (BookInfo) contentObj;
                    notifyAlert(book.detailUrl);
                }
                break;
            }
            case RELATE: {
                RelateItem relate = (RelateItem)displayItem;
                Object content = relate.getContent();
                // Related keywords, like SIMPLE rows, only fill the search panel when their
                // content is a String.
                if(content != null && content instanceof String) {
                    String query = String.valueOf(content);
                    setSearchQuery(ShopSearchFragment.this, query);
                }
                break;
            }
            default:
                break;
            }
            
        }
        
    }
    
    /**
     * Applies a loaded cover image to the one BookCover it was created for.
     */
    final class CoverImageCallback implements DrawableLoader.Callback {
        
        private BookCover coverView;
        public CoverImageCallback(BookCover coverView) {
            super();
            this.coverView = coverView;
        }

        @Override
        public final void onLoaded(final String originalUri, final boolean local,
                final Drawable largeDrawable) {
            if(this.coverView == null) {
                return;
            }
            // The drawable is set only when coverView.matchesBookUri(originalUri) is true. Before
            // that, setShowBookName is given the local flag.
            if(this.coverView.matchesBookUri(originalUri)) {
                this.coverView.setShowBookName(local);
                this.coverView.setImageDrawable(largeDrawable);
            }
        }
        
    }

}
