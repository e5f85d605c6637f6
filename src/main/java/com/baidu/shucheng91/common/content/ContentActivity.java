/*
 * Base screen that shows a book's contents list and, unless the intent hides it, a bookmark tab
 * beside it. onCreate inflates the layout and chooses what to show: a title bar with a source tip
 * when the bookmark tab is hidden, or the whole-book download panel otherwise. About 100 ms after
 * onPostCreate, InitRunnable builds the tab bar, the list and the hidden bookmark fragment. Until
 * then listView and tabBar are null, so each method that touches them checks for null or parks the
 * value in pendingAdapter and pendingSelection. TabListener swaps the list and the bookmark
 * fragment as tabs change, and onDestroy releases the list.
 */
package com.baidu.shucheng91.common.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.analytics.tracker.EventTracker;
import com.baidu.shucheng91.SuperViewerActivity;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.mark.DetailMarkFragment;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;
import com.fenlatra.lite.widget.strip.NoneStrip;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;

public abstract class ContentActivity extends SuperViewerActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Created in onCreate and set on each tab by InitRunnable, so it exists before any tab can be
     * selected.
     */
    TabListener tabListener;
    private View titleBar;
    private TextView titleView;
    /**
     * Turns true only at the end of InitRunnable.run, after the list, the tabs and the bookmark
     * fragment have been built.
     */
    public boolean initialized = false;
    private ImageView launchButton;
    /**
     * Null until InitRunnable runs. It stays null when the bookmark tab is hidden, because the tab
     * bar is then never built, and onDestroy clears it.
     */
    TabController tabBar;
    /**
     * Strip for the empty, loading and retry states; InitRunnable hands it to the list as its none
     * strip.
     */
    NoneStrip emptyView;
    /**
     * Read from the show_Content_Menu extra; when true the content view starts invisible (4)
     * instead of visible (0).
     */
    protected boolean showContentMenu;
    /**
     * Created once by InitRunnable and added hidden to the list's container; TabListener shows or
     * hides it as tab 1 changes.
     */
    DetailMarkFragment markFragment;
    public TextView downloadButton;
    SwipeRefreshListStrip listView;
    /** Set before the list exists; InitRunnable applies them. */
    ListAdapter pendingAdapter;
    /**
     * -1 means no item is to be selected; the value is kept until InitRunnable passes it to
     * selectItem.
     */
    int pendingSelection = -1;
    private View.OnClickListener clickListener = new com.baidu.shucheng91.common.content.ActivityClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showContentMenu = getIntent().getBooleanExtra("show_Content_Menu", false);
        // The inflated layout is wrapped with the catalogue background colour before it becomes
        // the content view.
        View contentView = wrapContentView(View.inflate(this, R.layout.lite_layout_content, null), R.color.lite_catalog_background);
        contentView.setVisibility(this.showContentMenu ? 4 : 0);
        setContentView(contentView);
        CommonUtils.hideNavigationBar(getWindow().getDecorView());
        this.tabListener = new TabListener();
        this.launchButton = (ImageView) findViewById(R.id.launched);
        this.launchButton.setOnClickListener(this.clickListener);
        this.emptyView = new NoneStrip(this, R.layout.lite_layout_strip_none_catalog);
        this.titleBar = findViewById(R.id.title_bar);
        this.titleView = (TextView) findViewById(R.id.title);
        // With the bookmark tab hidden, the launch button and the top panel are removed (8 is
        // GONE). The title bar then shows the book name, a back button and a tip naming the mark
        // site. Otherwise only the download panel is set up.
        if (isBookmarkTabHidden()) {
            this.launchButton.setVisibility(8);
            findViewById(R.id.top_panel).setVisibility(8);
            String bookName = getBookName();
            this.titleView.setText(bookName);
            // The title bar may be absent from the layout, so its back button is wired only when
            // the bar exists.
            if (this.titleBar != null) {
                this.titleBar.setVisibility(0);
                this.titleBar.findViewById(R.id.back).setOnClickListener(this.clickListener);
            }
            String markSiteName = getIntent().getStringExtra("markSiteName");
            findViewById(R.id.change_source_tip).setVisibility(0);
            ((TextView) findViewById(R.id.site_name_tip)).setText(new StringBuilder(String.valueOf(getResources().getString(R.string.lite_site_name_tip))).append(markSiteName).toString());
            findViewById(R.id.download_whole_book_panel).setVisibility(8);
        } else {
            setupDownloadPanel();
        }
    }

    /**
     * Makes the whole-book download panel visible and routes its button to the shared click
     * listener, so a tap ends in onDownloadWholeBookClick. It also keeps the button in
     * downloadButton.
     */
    public final void setupDownloadPanel() {
        View downloadWholeBookPanel = findViewById(R.id.download_whole_book_panel);
        downloadWholeBookPanel.setVisibility(0);
        this.downloadButton = (TextView) downloadWholeBookPanel.findViewById(R.id.download_whole_book);
        this.downloadButton.setOnClickListener(this.clickListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The list and the tabs are built here only after a 100 ms delay; see InitRunnable.
        runDelayed(new InitRunnable(this), 100L);
    }

    /**
     * Hook for subclasses; the base class does nothing when the download button is tapped.
     */
    protected void onDownloadWholeBookClick() {
    }

    protected final void logBack() {
        EventTracker.onEvent(this, 50006, "");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Only the last adapter set before the list exists is kept.
     */
    public final void setAdapter(ListAdapter adapter) {
        if (this.listView != null) {
            this.listView.setAdapter(adapter);
        } else {
            // The list is made by InitRunnable 100 ms after start; it takes the adapter then.
            this.pendingAdapter = adapter;
        }
    }

    /**
     * Checks the item in the single-choice list and scrolls to it. Before the list exists the
     * index is only stored. For example, selectItem(5) at start marks row 5 once InitRunnable
     * runs, but only when an adapter was also pending.
     */
    public final void selectItem(int index) {
        if (this.listView != null) {
            this.listView.setItemChecked(index, true);
            this.listView.setSelection(index);
        } else {
            this.pendingSelection = index;
        }
    }

    /** Shows tab type: 0 the catalogue, 1 the bookmarks. */
    protected final void setContentType(int type) {
        // Does nothing before InitRunnable builds the tab bar, and also when the bookmark tab is
        // hidden.
        if (this.tabBar != null) {
            this.tabBar.selectTab(type, false);
        }
    }

    /** The screen orientation the content follows: 0 portrait, 1 landscape, 2 free. */
    protected final void setDisplayMode(int mode) {
        applyOrientation(mode);
    }

    /**
     * The message goes to the empty strip, which exists from onCreate on.
     */
    public final void showEmptyState(int stringId) {
        if (this.emptyView != null) {
            this.emptyView.showMessage(stringId);
        }
    }

    protected final void startRefresh() {
        if (this.listView != null) {
            this.listView.startRefresh();
        }
    }

    protected final void stopRefresh() {
        if (this.listView != null) {
            this.listView.stopRefresh();
        }
    }

    /** Shows the list's wait strip (with the text, when textRes is not 0) or ends it. */
    public final void setLoading(boolean loading, int textRes) {
        if (loading) {
            startRefresh();
            // The text is set only when the list exists; startRefresh already skips a null list.
            if (textRes != 0 && this.listView != null) {
                this.listView.setPrimaryWaitText(getString(textRes));
            }
        } else {
            stopRefresh();
        }
    }

    /** Closes the wait dialog showLoading opened (hideProgress). */
    public final void hideLoading() {
        hideProgress();
    }

    protected final void showEmptyLoading() {
        if (this.emptyView != null) {
            this.emptyView.showLoading();
        }
    }

    protected final void hideEmptyLoading() {
        if (this.emptyView != null) {
            this.emptyView.hideLoading();
        }
    }

    protected final void showEmptyRetry() {
        if (this.emptyView != null) {
            this.emptyView.showRetry();
        }
    }

    protected final void hideEmptyRetry() {
        if (this.emptyView != null) {
            this.emptyView.hideRetry();
        }
    }

    /**
     * Empty static hook that TabListener calls after every tab selection.
     */
    protected static void onTabChanged() {
    }

    /**
     * False while the tab bar has not been built, which includes every case where the bookmark tab
     * is hidden.
     */
    public final boolean isCatalogTabSelected() {
        return this.tabBar != null && this.tabBar.getSelectedIndex() == 0;
    }

    @Override
    protected void onDestroy() {
        // The view references are dropped and the list released before super.onDestroy; the null
        // checks in the setters then skip their work.
        this.launchButton = null;
        this.tabBar = null;
        if (this.listView != null) {
            this.listView.release();
            this.listView = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the bookmark fragment's arguments: type 1, plus the file path and book id from the
     * intent. The url is the cache key joined from book id and site id when markFromBDLChapter is
     * set, else the key_primeval_url extra.
     */
    protected Bundle createMarkArguments() {
        Bundle arguments = new Bundle();
        arguments.putInt("type", 1);
        arguments.putString("filePath", getFilePath());
        arguments.putString("bookId", getBookId());
        String referUrl = getIntent().getStringExtra("key_primeval_url");
        arguments.putString("url", getIntent().getBooleanExtra("markFromBDLChapter", false) ? BookCacheHelper.joinCacheKey(getBookId(), getSiteId()) : referUrl);
        return arguments;
    }

    protected final String getBookName() {
        return getIntent().getStringExtra("markBookName");
    }

    public final String getFilePath() {
        // The readers open their contents screens with the book under "absolutePath".
        String path = getIntent().getStringExtra("filepath");
        // filepath wins when both extras are present; the result is null if neither is set.
        return path != null ? path : getIntent().getStringExtra("absolutePath");
    }

    public final String getBookId() {
        return getIntent().getStringExtra("markBookId");
    }

    public final String getSiteId() {
        return getIntent().getStringExtra("markSiteId");
    }

    protected final int getChapterIndex() {
        // -1 when the intent carries no chapter index.
        return getIntent().getIntExtra("chapterIndex", -1);
    }

    protected final boolean isBookmarkTabHidden() {
        return getIntent().getBooleanExtra("hide_bookmark_tab", false);
    }

    /**
     * Tab content for the two tabs: a title string and a background selector, applied to the
     * inflated tab layout.
     */
    static final class TabItem implements TabViewFactory {
        private int titleRes;
        private int backgroundRes;

        @Override
        public final ViewGroup.LayoutParams createLayoutParams() {
            // Width 0 with weight 1 and full height, so the tabs share the strip's width equally.
            return new LinearLayout.LayoutParams(0, -1, 1.0f);
        }

        private TabItem(int titleRes, int backgroundRes) {
            this.titleRes = titleRes;
            this.backgroundRes = backgroundRes;
        }

        @Override
        public final View createView(Context context) {
            View tabView = View.inflate(context, R.layout.lite_layout_content_tab, null);
            TextView titleView = (TextView) tabView.findViewById(R.id.text);
            titleView.setText(this.titleRes);
            titleView.setBackgroundResource(this.backgroundRes);
            return tabView;
        }

        /**
         * 0 gives the catalogue tab with the left selector and 1 the bookmark tab with the right
         * selector; any other id yields null.
         */
        public static TabItem of(int id) {
            switch (id) {
                case 0:
                    return new TabItem(R.string.lite_catalog, R.drawable.lite_tab_left_selector);
                case 1:
                    return new TabItem(R.string.lite_bookmark, R.drawable.lite_tab_right_selector);
                default:
                    return null;
            }
        }
    }

    /**
     * Shows the part that belongs to the newly selected tab and hides the part of the tab left
     * behind: position 0 is the list, position 1 the bookmark fragment.
     */
    final class TabListener implements TabSelectionListener {
        TabListener() {
        }

        @Override
        public final void onTabSelected(Tab tab, boolean userClick) {
            switch (tab.getPosition()) {
                case 0:
                    if (ContentActivity.this.listView != null) {
                        ContentActivity.this.listView.setVisibility(0);
                        break;
                    }
                    break;
                case 1:
                    // Event 50007 is logged on every switch to the bookmark tab, even before the
                    // fragment exists.
                    EventTracker.onEvent(ContentActivity.this, 50007, "");
                    if (ContentActivity.this.markFragment != null) {
                        FragmentManager fm = ContentActivity.this.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.show(ContentActivity.this.markFragment);
                        ft.commitAllowingStateLoss();
                        // Runs the transaction at once, so the fragment is shown before the
                        // callback returns. State loss is allowed so the switch still commits
                        // after the activity's state has been saved.
                        fm.executePendingTransactions();
                        break;
                    }
                    break;
            }
            ContentActivity.onTabChanged();
        }

        @Override
        public final void onTabUnselected(Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    // Hiding uses GONE (8), so the list gives up its space to the bookmark
                    // fragment in the same container.
                    ContentActivity.this.listView.setVisibility(8);
                    return;
                case 1:
                    if (ContentActivity.this.markFragment != null) {
                        FragmentManager fm = ContentActivity.this.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.hide(ContentActivity.this.markFragment);
                        ft.commitAllowingStateLoss();
                        fm.executePendingTransactions();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        @Override
        public final void onTabReselected(Tab tab, boolean userClick) {
        }
    }
}
