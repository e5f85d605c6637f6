/*
 * Drives the followed-books screen: a swipe-refresh list whose header holds a three-slot
 * recommendation panel and a notice board, plus an extra header counting flagged books.
 * onActivityCreated builds the views and listeners, then starts loads through the LoaderManager
 * under fixed ids (0 books, 1 chapter updates, 2 recommendations, 6 Wi-Fi state), and each
 * callback writes its result back into fields and views. A finished book load splits the books
 * between the adapter and the flagged count, prunes recommendations and may ask for more. Child
 * pages open inside the follow container through a fragment stack, which also gets back and key
 * events first. onDestroyView nulls the list, adapter, cover loader and Wi-Fi receiver.
 */
package com.fenlatra.lite.ui.follow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.event.EventReporter;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.baidu.shucheng91.common.popup.WizardManager;
import com.baidu.shucheng91.setting.SettingManager;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.LiteConfig;
import com.fenlatra.lite.app.FragmentStack;
import com.fenlatra.lite.app.FragmentUtils;
import com.fenlatra.lite.app.SuperDialogFragment;
import com.fenlatra.lite.data.ValueHolder;
import com.fenlatra.lite.dialog.LiteDialog;
import com.fenlatra.lite.image.BookCoverLoader;
import com.fenlatra.lite.image.DrawableLoader;
import com.fenlatra.lite.response.BookConfig;
import com.fenlatra.lite.net.response.model.FollowItem;
import com.fenlatra.lite.net.response.model.RecommendBook;
import com.fenlatra.lite.store.FlagListStore;
import com.fenlatra.lite.ui.NoOpClickListener;
import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.book.BookItemList;
import com.fenlatra.lite.ui.book.BookListAdapter;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.ui.book.items.BookData;
import com.fenlatra.lite.ui.local.LocalActivity;
import com.fenlatra.lite.ui.main.MainChildFragment;
import com.fenlatra.lite.ui.menu.MenuFragment;
import com.fenlatra.lite.ui.menu.metrics.MenuMetrics;
import com.fenlatra.lite.ui.wifi.WifiAsyncTaskLoader;
import com.fenlatra.lite.ui.wifi.WifiFragment;
import com.fenlatra.lite.ui.wifi.WifiState;
import com.fenlatra.lite.widget.flipper.NoticeFlipper;
import com.fenlatra.lite.widget.list.ListStrip;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;
import com.fenlatra.lite.widget.multitype.ItemActionListener;
import com.fenlatra.lite.widget.search.HintFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FollowFragment extends MainChildFragment {

    /**
     * Taken from the ptlSysData argument in onActivityCreated and used only as search-bar hints;
     * it stays null when the argument is absent or does not wrap a BookConfig, and setHints then
     * receives null.
     */
    private ArrayList<FollowItem> followItems;

    private NoticeFlipper noticeBoard;
    private HintFlipper searchBar;
    LiteDialog optionsDialog;
    private View moreButton;
    private SwipeRefreshListStrip listStrip;
    WifiStateReceiver wifiStateReceiver;
    /**
     * Three recommendation slots in the top panel; a slot's position in this array becomes the tag
     * on its view and caps how many recommendations are shown.
     */
    public static final int[] topPanelItemIds = new int[]{
            R.id.layout1, R.id.layout2, R.id.layout3
    };

    FileOpener fileBrowser;
    int followContainerId;
    /**
     * Fetched again wherever it is read while null, so the flag checks do not depend on
     * onActivityCreated having run first.
     */
    FlagListStore shelfManager;
    /**
     * Book whose options dialog was opened last; set in showBookMenu for the menu click listener
     * to act on.
     */
    BookItem selectedBook;

    /**
     * Cached recommendations, taken from FollowManager at startup and handed back to it after each
     * recommendation load.
     */
    RecommendList recommendData;
    private WifiState wifiData;
    /**
     * Notice data that reached updateNotice before the notice board existed; onActivityCreated
     * applies it when the board is built.
     */
    private BookConfig pendingSysData;
    private View topPanel;
    List<TopPanelItem> topPanelItems = new ArrayList<TopPanelItem>();
    boolean topPanelLoaded = false;
    /**
     * Second-flag state of selectedBook when its menu was built; it decides which remind label the
     * dialog showed.
     */
    boolean remindOn;
    private View gotoTallowView;
    View rootView = null;
    private String userKey;
    DrawableLoader database;

    /**
     * Guards RefreshRunnable: only a finished book load whose compareAndSet from false succeeds
     * schedules it, and the swap is atomic.
     */
    private AtomicBoolean refreshScheduled = new AtomicBoolean(false);

    private BookListAdapter followAdapter;

    /**
     * Books carrying the first flag; they are kept out of the adapter and only counted in the
     * tallow header.
     */
    BookItemList shelfBooks;

    /**
     * Inner panel of the list footer; its height starts at 500 px and resizeSpace resets it from a
     * dimension after each load.
     */
    private View spaceView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lite_layout_fm_follow, container, false);
        // A click listener makes the root clickable, so touches on its empty areas are consumed by
        // the root.
        rootView.setOnClickListener(new NoOpClickListener());
        return rootView;
    }

    /**
     * Collects the cover and name views of each slot and wires the shared click listener;
     * bindRecommendBooks reads this list by slot index, so it needs one entry per slot in slot
     * order.
     */
    private void bindTopPanel(View v) {
        topPanel = v.findViewById(R.id.top_panel);
        if (topPanelItems == null)
            topPanelItems = new ArrayList<TopPanelItem>();
        topPanelItems.clear();
        // Clears before appending, so a second call rebuilds the list for the new views. The tag
        // is the slot index, used by the click listener to pick the recommendation.
        for(int i = 0; i < topPanelItemIds.length; i ++) {
            TopPanelItem item = new TopPanelItem();
            item.itemView = topPanel.findViewById(topPanelItemIds[i]);
            item.coverView = (ImageView) item.itemView.findViewById(R.id.cover);
            item.nameView = (TextView) item.itemView.findViewById(R.id.name);
            topPanelItems.add(item);
            item.itemView.setTag(i);
            item.itemView.setOnClickListener(topItemClickListener);
        }
    }

    /**
     * Builds the options dialog only for books whose source is a local File; any other book opens
     * nothing. All five options share menuClickListener, which works from selectedBook and
     * remindOn set here.
     */
    final void showBookMenu(BookItem book) {
        selectedBook = book;
        Object source = book.getSource();
        if (source != null && source instanceof File) {
            File file = (File) source;
            if (shelfManager == null) {
                shelfManager = FlagListStore.getInstance();
            }
            // The absolute path is the key under which the flag store is asked for this book's
            // remind state.
            String absolutePath = file.getAbsolutePath();
            remindOn = shelfManager.isSecondFlag(absolutePath);
            LiteDialog.Builder builder = new LiteDialog.Builder(getActivity());
            builder.setTitle(String.format(getString(R.string.lite_book_title_mark), book.getName()));
            View view = View.inflate(getActivity(), R.layout.lite_shelf_list_menu, null);
            TextView stickView = (TextView) view.findViewById(R.id.opt_stick);
            TextView remindView = (TextView) view.findViewById(R.id.opt_remind);
            // A positive stick time means the book is pinned, so the option offers to cancel it; 0
            // offers to pin.
            if (selectedBook.getStickTime() > 0L) {
                stickView.setText(R.string.lite_opt_stick_cancel);
                stickView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.lite_icon_stick_cancel), null, null);
            } else {
                stickView.setText(R.string.lite_opt_stick);
                stickView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.lite_icon_stick), null, null);
            }
            if (remindOn) {
                remindView.setText(R.string.lite_opt_remind_cancel);
                remindView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.lite_icon_remind_cancel), null, null);
            } else {
                remindView.setText(R.string.lite_opt_remind);
                remindView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.lite_icon_remind), null, null);
            }
            stickView.setOnClickListener(menuClickListener);
            remindView.setOnClickListener(menuClickListener);
            view.findViewById(R.id.opt_shortcut).setOnClickListener(menuClickListener);
            view.findViewById(R.id.opt_tallow).setOnClickListener(menuClickListener);
            view.findViewById(R.id.opt_delete).setOnClickListener(menuClickListener);
            builder.setView(view);
            builder.setButton(R.string.lite_cancel, new BookMenuCancelListener(this));
            // The shown dialog is kept in a package-visible field that the listener classes of
            // this package can reach.
            optionsDialog = builder.show();
        }
    }

    @Override
    public final boolean popChildPage() {
        // Back goes to the child stack in the follow container; the result tells the caller
        // whether a page was popped.
        return getFragmentStack(followContainerId).goBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on its own thread, so this callback carries on wiring views without waiting for it.
        new Thread(new PreloadRunnable(this)).start();

        // The cover loader is made once per view; onDestroyView cancels and nulls it, so a
        // recreated view gets a new one.
        if (database == null) {
            database = new BookCoverLoader(getActivity());
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The argument arrives wrapped in a ValueHolder; both the wrapper and its value are
            // type-checked, and any mismatch leaves followItems untouched.
            Object value = arguments.getSerializable("ptlSysData");
            BookConfig config = null;
            if (value != null && value instanceof ValueHolder) {
                Object val = ((ValueHolder)value).getValue();
                if (val != null && val instanceof BookConfig) {
                    config = (BookConfig) val;
                }
            }
            if (config != null) {
                followItems = config.followItems;
            }
        }

        // The key is captured here by FollowLoaderCallbacks; later loads restart the same loader,
        // so they keep the key from the first load.
        userKey = FileResolver.getUserKey();
        fileBrowser = FileOpener.create(getActivity());
        shelfManager = FlagListStore.getInstance();
        View searchView = rootView.findViewById(R.id.search_bar);
        searchBar = new HintFlipper(getActivity(), searchView);
        searchBar.setListener(searchListener);
        moreButton = rootView.findViewById(R.id.more);
        moreButton.setOnClickListener(moreClickListener);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.list_container);
        // The list strip is made in code, given a fixed id and stretched to fill the container.
        listStrip = new SwipeRefreshListStrip(getActivity());
        listStrip.setId(R.id.listStrip);
        layout.addView(listStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listStrip.setOnItemClickListener(itemClickListener);
        listStrip.setOnItemLongClickListener(itemLongClickListener);
        listStrip.setOnListStripListener(listStripListener);
        listStrip.getListView().setDivider(null);

        View toppanel = View.inflate(getActivity(), R.layout.lite_layout_shelf_toppanel, null);
        // The top panel is added as a header before bindTopPanel, so the slot views are looked up
        // inside the inflated header.
        listStrip.addHeaderView(toppanel);
        bindTopPanel(toppanel);
        if (topPanel == null) {
            topPanel = toppanel.findViewById(R.id.top_panel);
        }
        View notice = topPanel.findViewById(R.id.notice_board);
        noticeBoard = new NoticeFlipper(getActivity(), notice);
        noticeBoard.setListener(noticeListener);
        // Applies notice data parked by updateNotice; an empty notice set hides the board.
        if (pendingSysData != null) {
            noticeBoard.setItems(pendingSysData.notices);
            if ( ! noticeBoard.hasItems()) {
                noticeBoard.hide();
            } else {
                noticeBoard.show();
            }
        }

        // The tallow header is only inflated here; updateTallowCount adds it to the list once a
        // load finds flagged books.
        gotoTallowView = View.inflate(getActivity(), R.layout.lite_layout_bookitem_goto_tallow, null);
        gotoTallowView.setOnClickListener(new GotoTallowClickListener(this));

        View view = View.inflate(getActivity(), R.layout.lite_layout_follow_space_footer, null);
        spaceView = view.findViewById(R.id.inner_panel);
        ViewGroup.LayoutParams params = spaceView.getLayoutParams();
        params.height = 500;
        spaceView.setLayoutParams(params);
        // The footer keeps 500 px of space until the first finished load calls resizeSpace.
        listStrip.addFooterView(view, -1);


        View followContainer = rootView.findViewById(R.id.follow_container);
        // This id keys the child fragment stack used by every open, back, key and reset method
        // here.
        followContainerId = followContainer.getId();
        getFragmentStack(followContainerId).setListener(bookActionListener);

        recommendData = FollowManager.getInstance().getRecommendList();
        FollowManager.getInstance().setListener(recommendListener);
        // A cached list is bound at once through the listener; otherwise loader 2 fetches one.
        if (recommendData != null) {
            recommendListener.onChanged(recommendData);
        } else {
            loadRecommendBooks();
        }

        searchBar.setHints(followItems);

        // The adapter is attached before loadBooks so the first FollowBooksUpdater finds it
        // non-null.
        followAdapter = new BookListAdapter(getActivity());
        followAdapter.setItemListener(shelfItemListener);
        listStrip.setAdapter(followAdapter);

        listStrip.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.lite_bg_shelf_toppanel));
        // The wait strip stays until FollowBooksUpdater or a chapter-update result without updates
        // hides it.
        listStrip.showPrimaryWaitStrip();
        loadBooks();
    }

    /**
     * Menu row for one upload source, built from resource ids; showUploadMenu adds them in index
     * order, so a row's index equals its position in the menu.
     */
    static final class UploadTab extends MenuFragment.MenuItem {

        private int index;
        private int iconResId;
        private int titleResId;
        private int subtitleResId;

        private UploadTab(int index, int iconResId, int titleResId, int subtitleResId) {
            this.index = index;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.subtitleResId = subtitleResId;
        }

        @Override
        public final View createView(Context context) {
            View convertView = View.inflate(context, R.layout.lite_layout_upload_tab, null);
            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            titleView.setText(titleResId);
            titleView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(iconResId), null, null, null);
            TextView subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            subtitleView.setText(subtitleResId);
            return convertView;
        }

        /**
         * Index 0 is local books and 1 Wi-Fi upload; any other index returns null.
         */
        public static UploadTab create(int index){
            UploadTab item = null;
            switch (index) {
                case 0:
                    item = new UploadTab(index, R.drawable.lite_icon_local_books,
                            R.string.lite_upload_title_local,
                            R.string.lite_upload_subtitle_local);
                    break;
                case 1:
                    item = new UploadTab(index, R.drawable.lite_icon_upload_books_wifi,
                            R.string.lite_upload_title_wifi,
                            R.string.lite_upload_subtitle_wifi);
                    break;
            }
            return item;
        }

    }

    /**
     * Acts on the upload menu: 0 opens the local-book activity under request code 2048, which
     * onActivityResult checks; 1 shows the Wi-Fi fragment with the last loaded state, which is
     * null until loader 6 reports.
     */
    final class MenuActionListener implements MenuFragment.MenuItemListener {

        @Override
        public final void onItemSelected(int index) {
            switch(index) {
                case 0:
                    EventReporter.onEvent(getActivity(), 20003, null);
                    Intent localIntent = new Intent(getActivity(), LocalActivity.class);
                    startActivityForResult(localIntent, 2048);
                    break;
                case 1:
                    EventReporter.onEvent(getActivity(), 20002, null);
                    showWifiFragment(wifiData);
                    break;
                default:
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the local-book activity forces a refresh; other request codes go
        // to the superclass, and other result codes from 2048 do nothing.
        switch (requestCode) {
            case 2048:
                if (resultCode == 1) {
                    setRefreshNeeded(true);
                    refresh(1);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered first because it starts Wi-Fi loads on this fragment; the
        // views and cover loader below are nulled so later callbacks find null.
        if (wifiStateReceiver != null) {
            getActivity().unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
        searchBar = null;
        moreButton = null;
        if (listStrip != null) {
            listStrip.setBackgroundDrawable(null);
            listStrip.releaseViews();
            listStrip = null;
        }
        if (followAdapter != null) {
            followAdapter.setItems(null);
            followAdapter = null;
        }
        if (database != null) {
            database.cancel();
            database = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The child stack gets the key first; the superclass only sees it when the stack does not
        // consume it.
        return getFragmentStack(followContainerId).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void openFragment(String tag) {
        openFragmentIn(followContainerId, tag);
    }

    @Override
    public final void openFragmentWithoutArgs(String tag) {
        openFragmentInWithArgs(followContainerId, tag, null, null);
    }

    @Override
    protected final boolean usesChildStack() {
        return true;
    }

    @Override
    public final void resetStack() {
        getFragmentStack(followContainerId).reset();
    }

    /**
     * Loader 0 is reused when it exists: onContentChanged makes it reload with the callbacks from
     * its first use; otherwise initLoader creates it.
     */
    private void loadBooks() {
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null && loader instanceof FollowAsyncTaskLoader) {
            loader.onContentChanged();
        } else {
            getLoaderManager().initLoader(0, null, new FollowLoaderCallbacks(userKey));
        }
    }

    /**
     * Hands the user key to a new follow loader and feeds each finished list to
     * FollowBooksUpdater.
     */
    final class FollowLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private String bookKey;

        public FollowLoaderCallbacks(String bookKey) {
            this.bookKey = bookKey;
        }

        @Override
        public final Loader<List<BookListItem>> onCreateLoader(int id, Bundle ags) {
            FollowAsyncTaskLoader loader = new FollowAsyncTaskLoader(getActivity());
            loader.setKey(bookKey);
            return loader;
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            List<BookListItem> shelfList = (List<BookListItem>) data;
            // The updater runs directly on this callback's thread instead of being posted.
            new FollowBooksUpdater(shelfList).run();
        }


        @Override
        public final void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Reads spaceView without a null check, so it needs onActivityCreated to have built the
     * footer.
     */
    final void resizeSpace() {
        ViewGroup.LayoutParams params = spaceView.getLayoutParams();
        params.height = (int)getResources().getDimension(R.dimen.lite_follow_space_ext);
        spaceView.setLayoutParams(params);
    }

    final class FollowBooksUpdater implements Runnable {

        private List<BookListItem> books;

        public FollowBooksUpdater(List<BookListItem> books) {
            this.books = books;
        }

        /**
         * Ends the refresh and wait indicators, splits the books, updates the tallow header and
         * adapter, prunes the recommendations, then schedules one refresh.
         */
        @Override
        public final void run() {
            if (listStrip != null) {
                if (listStrip.isRefreshing()) {
                    listStrip.stopRefreshing();
                }
                listStrip.hidePrimaryWaitStrip();
                listStrip.finishLoading();
            }

            resizeSpace();
            List<BookListItem> readItems = new ArrayList<BookListItem>();
            if (shelfBooks == null) {
                // shelfBooks is reused and cleared on each run, so its size covers only this
                // result.
                shelfBooks = BookItemList.fromList(new ArrayList<BookListItem>());
            }
            shelfBooks.getItems().clear();
            if (books != null && !books.isEmpty()) {
                for (int i = 0; i < books.size(); i++) {
                    // Entries that are not BookItem always go to the adapter; a BookItem is keyed
                    // by the file path from its cached book info.
                    if (books.get(i).getItem() instanceof BookItem) {
                        String filePath = BookCacheHelper.getBookFilePath(((BookItem) books.get(i).getItem()).getBookInfo());
                        // A local book without a book id is found by its own path.
                        if (TextUtils.isEmpty(filePath)) filePath = ((BookItem) books.get(i).getItem()).getPath();
                        if (shelfManager == null) shelfManager = FlagListStore.getInstance();
                        // flagged books are counted in the tallow header instead of the list
                        if (shelfManager.isFirstFlag(filePath)) {
                            shelfBooks.addItem(books.get(i));
                        } else {
                            readItems.add(books.get(i));
                        }
                    } else {
                        readItems.add(books.get(i));
                    }
                }
            }
            // Example: 5 books with 2 flagged show a header count of 2 and give the adapter 3
            // rows.
            updateTallowCount(shelfBooks.size());

            if (followAdapter != null) {
                followAdapter.setItems(readItems);
                followAdapter.notifyDataSetChanged();
            }
            if (books != null && recommendData != null) {
                List<RecommendBook> recommendBooks = recommendData.getBooks();
                boolean hit = false;
                // Example: 3 slots and 2 recommendations give topCount 2, so only the first two
                // recommendations are checked against the shelf.
                int topCount = topPanelItemIds.length > recommendBooks.size()
                        ? recommendBooks.size() : topPanelItemIds.length;
                // drop recommendations that are already on the shelf
                for(int i = 0; i < books.size(); i ++) {
                    BookListItem item = books.get(i);
                    if (item == null || item.getItem() == null || !(item.getItem() instanceof BookData)) {
                        continue;
                    }
                    BookData bookData = ((BookData)item.getItem());
                    // Walks down so a removal does not shift the indexes still to visit; the size
                    // check is needed because earlier removals in this run shrink the list. A
                    // match is an equal author.
                    for(int j = topCount - 1; j >= 0; j--) {
                        if (j < recommendBooks.size()
                                && bookData.getAuthor() != null
                                && bookData.getAuthor().equals(recommendBooks.get(j).author)) {
                            recommendBooks.remove(j);
                            hit = true;
                        }
                    }
                }
                // Example: 5 recommendations with one removed leave 4, more than 3 slots, so the
                // pruned list is rebound; 3 or fewer start a new fetch whose results are appended
                // to this list.
                if (hit) {
                    if (recommendBooks.size() > topPanelItemIds.length) {
                        bindRecommendBooks(recommendBooks);
                    } else {
                        // not enough left to fill the top panel
                        loadRecommendBooks();
                    }
                }
            }

            // Only the first finished load whose compareAndSet succeeds schedules RefreshRunnable.
            if (refreshScheduled != null && refreshScheduled.compareAndSet(false, true)) {
                runDelayed(new RefreshRunnable(FollowFragment.this), 5L);
            }

        }
    }

    /**
     * The isHeaderView check stops the header being added twice over repeated loads; a count of 0
     * removes it. listStrip is read without a null check.
     */
    final void updateTallowCount(int count) {
        if (gotoTallowView != null) {
            if (count > 0) {
                if (!listStrip.isHeaderView(gotoTallowView)) {
                    listStrip.addHeaderView(gotoTallowView);
                }
                TextView textView = (TextView)gotoTallowView.findViewById(R.id.tallow_count);
                textView.setText(String.valueOf(count));
            } else {
                listStrip.removeHeaderView(gotoTallowView);
            }
        }
    }

    /**
     * When updates exist, tabs are notified and books reload, and that load's updater ends the
     * refresh; otherwise the refresh and wait indicators are ended here.
     */
    final class UpdateChapterLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final Loader<UpdateResult> onCreateLoader(int id, Bundle ags) {
            return new UpdateChapterAsyncTaskLoader(getActivity());
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            UpdateResult newPart = (UpdateResult) data;
            if (newPart != null && newPart.hasUpdate()) {
                notifyTabs(0, 257);
                loadBooks();
            } else {
                if (listStrip != null) {
                    if (listStrip.isRefreshing()) {
                        listStrip.stopRefreshing();
                    }

                    listStrip.hidePrimaryWaitStrip();
                }

            }
        }

        @Override
        public final void onLoaderReset(Loader loader) {

        }
    }

    /**
     * A null or empty result changes nothing; new books are appended to an existing cached list
     * rather than replacing it, stored back in FollowManager and rebound from the first slot.
     */
    final class RecommendLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final Loader<List<RecommendBook>> onCreateLoader(int id, Bundle bundle) {
            return new RecommendBooksAsyncTaskLoader(getActivity());
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            List<RecommendBook> recommendBooks = (List<RecommendBook>) data;
            if (recommendBooks != null && !recommendBooks.isEmpty()) {
                if (recommendData == null) {
                    recommendData = new RecommendList(recommendBooks);
                } else {
                    List<RecommendBook> list = recommendData.getBooks();
                    if (list != null) {
                        list.addAll(recommendBooks);
                    }
                }
                FollowManager.getInstance().setRecommendList(recommendData);
                bindRecommendBooks(recommendData.getBooks());
            }
        }


        @Override
        public final void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Keeps wifiData current and pushes each state, or null on reset, to the Wi-Fi fragment if one
     * is showing.
     */
    final class WifiLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final Loader<WifiState> onCreateLoader(int id, Bundle bundle) {
            return new WifiAsyncTaskLoader(getActivity());
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            WifiState status = (WifiState) data;
            wifiData = status;
            updateWifiFragment(wifiData);
        }

        @Override
        public final void onLoaderReset(Loader loader) {
            wifiData = null;
            updateWifiFragment(wifiData);
        }
    }

    /**
     * Loader 2 follows the same reuse pattern as loadBooks: restart when present, create
     * otherwise.
     */
    final void loadRecommendBooks() {
        Loader loader = getLoaderManager().getLoader(2);
        if (loader != null && loader instanceof RecommendBooksAsyncTaskLoader) {
            ((RecommendBooksAsyncTaskLoader)loader).onContentChanged();
        } else {
            getLoaderManager().initLoader(2, null, new RecommendLoaderCallbacks());
        }
    }

    /**
     * Holds one slot's views, filled by bindTopPanel and read by bindRecommendBooks.
     */
    final class TopPanelItem {
        public View itemView;
        public ImageView coverView;
        public TextView nameView;
    }

    /**
     * Fills at most one slot per recommendation: 2 books fill slots 0 and 1 and leave slot 2 as it
     * was. A book without a cover URL skips its slot. bindTopPanel must have run, or the slot
     * lookup fails.
     */
    final void bindRecommendBooks(List<RecommendBook> books) {
        final int itemCount = topPanelItemIds.length;
        int recommendCount = books.size() < itemCount
                ? books.size() : itemCount;

        for(int i = 0; i < recommendCount; i ++) {
            TopPanelItem item = topPanelItems.get(i);
            RecommendBook book = books.get(i);
            if (item != null && book != null
                    && !TextUtils.isEmpty(book.coverUrl)) {
                // Text binding is sent to the UI thread and each cover fetch gets a thread of its
                // own, so this method can be called from either kind of thread.
                getActivity().runOnUiThread(new TopPanelBinder(this, item, book));
                new Thread(new CoverLoadTask(this, book, item)).start();
            }
        }
    }

    /**
     * Loader 1 follows the same reuse pattern, restarting an existing update loader or creating
     * one.
     */
    final void loadChapterUpdates() {
        Loader loader = getLoaderManager().getLoader(1);
        if (loader != null && loader instanceof UpdateChapterAsyncTaskLoader) {
            ((UpdateChapterAsyncTaskLoader) loader).onContentChanged();
        } else {
            getLoaderManager().initLoader(1, null, new UpdateChapterLoaderCallbacks());
        }
    }

    /**
     * Registers once; onDestroyView unregisters and clears it, so a later call registers again.
     * Both Wi-Fi actions are filtered, but the receiver only acts on the network state change.
     */
    final void registerWifiReceiver() {
        if (wifiStateReceiver == null) {
            wifiStateReceiver = new WifiStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.setPriority(1000);
            getActivity().registerReceiver(wifiStateReceiver, filter);
        }
    }

    /**
     * Loader 6 follows the same reuse pattern; each result reaches WifiLoaderCallbacks.
     */
    final void loadWifiState() {
        Loader loader = getLoaderManager().getLoader(6);
        if (loader != null && loader instanceof WifiAsyncTaskLoader) {
            loader.onContentChanged();
        } else {
            getLoaderManager().initLoader(6, null, new WifiLoaderCallbacks());
        }
    }

    /**
     * Anchors the menu under the given view: its y position in the window plus the metrics offset
     * becomes the top margin. A null view shows nothing.
     */
    final void showUploadMenu(View view) {
        if (view != null) {
            MenuMetrics metrics = MenuMetrics.from(getActivity());
            MenuFragment menuFragment = new MenuFragment();
            menuFragment.setStyle(LiteConfig.MenuStyle.UPLOAD);
            ArrayList<MenuFragment.MenuItem> items = new ArrayList<MenuFragment.MenuItem>();
            items.add(UploadTab.create(0));
            items.add(UploadTab.create(1));
            menuFragment.setItems(items);
            menuFragment.setItemListener(new MenuActionListener());
            menuFragment.prepare();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            SuperDialogFragment.DialogParams params = new SuperDialogFragment.DialogParams();
            params.setMargins(0, location[1] + metrics.getTopOffset(), metrics.getRightMargin(), 0);
            menuFragment.setDialogParams(params);
            FragmentUtils.show(getFragmentManager(), menuFragment, "upload");
        }
    }

    final void showWifiFragment(WifiState state) {
        WifiFragment wifiFragment = new WifiFragment();
        wifiFragment.setState(state);
        // Tagged wifi, the tag updateWifiFragment looks up to push later states.
        FragmentUtils.show(getFragmentManager(), wifiFragment, "wifi");
    }

    /**
     * Updates the Wi-Fi fragment only while one tagged wifi is attached; otherwise the state just
     * stays in wifiData.
     */
    final void updateWifiFragment(WifiState state) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm != null && !TextUtils.isEmpty("wifi")
                ? fm.findFragmentByTag("wifi")
                : null;
        if (fragment != null && fragment instanceof WifiFragment) {
            ((WifiFragment)fragment).showState(state);
        }
    }

    final class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("android.net.wifi.STATE_CHANGE")) {
                loadWifiState();
            }
        }
    }

    /**
     * Null data is ignored; without a board yet, the data is parked in pendingSysData for
     * onActivityCreated.
     */
    public final void updateNotice(BookConfig sysData) {
        if (sysData != null) {
            if (noticeBoard != null) {
                noticeBoard.setItems(sysData.notices);
                if ( ! noticeBoard.hasItems()) {
                    noticeBoard.hide();
                } else {
                    noticeBoard.show();
                }
            } else {
                pendingSysData = sysData;
            }
        }
    }

    public final void hideNotice() {
        if (noticeBoard != null) {
            noticeBoard.hide();
        }
    }

    /**
     * Shows the board only when asked to and it has items; in every other case it is hidden.
     */
    public final void updateNoticeBoard(boolean show) {
        if (noticeBoard != null) {
            if (noticeBoard.hasItems() && show) {
                noticeBoard.show();
            } else {
                noticeBoard.hide();
            }
        }
    }

    /**
     * With fewer than 2 list rows the import wizard is shown, otherwise the long-press wizard;
     * nothing happens while the adapter is null.
     */
    public final void showEditTip() {
        if (followAdapter != null) {
            if (followAdapter.getCount() < 2) {
                WizardManager.show(getActivity(), WizardManager.WizardType.import_books);
            } else {
                WizardManager.show(getActivity(), WizardManager.WizardType.long_press_edit);
            }
        }
    }

    /**
     * Shown once: the flag is set right after the dialog is shown, so the tip does not come back
     * even if it was dismissed without reading.
     */
    final void showTallowTip() {
        SettingManager.getInstance();
        if (!SettingManager.isTallowTipShown()) {
            LiteDialog.Builder builder = new LiteDialog.Builder(getActivity());
            builder.setView(View.inflate(getActivity(), R.layout.lite_layout_add_tallow_area_tip, null));
            builder.setButton(R.string.lite_i_got_it, new TallowTipListener(this));
            builder.show();
            SettingManager.getInstance();
            SettingManager.setTallowTipShown();
        }
    }

    /**
     * These listeners are set when the fragment is built, before any lifecycle callback, so
     * onActivityCreated can wire them; each keeps a reference to this fragment.
     */
    private FollowManager.StateListener recommendListener = new RecommendUpdateListener(this);
    private NoticeFlipper.ItemListener noticeListener = new NoticeClickListener(this);
    private View.OnClickListener topItemClickListener = new TopItemClickListener(this);
    private HintFlipper.HintListener searchListener = new SearchBarListener(this);
    private View.OnClickListener moreClickListener = new MoreClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new BookItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new BookItemLongClickListener(this);
    View.OnClickListener menuClickListener = new BookMenuClickListener(this);
    private ListStrip.ListStripListener listStripListener = new FollowListStripListener(this);
    private FragmentStack.FragmentStackListener bookActionListener = new FollowStackListener(this);
    private ItemActionListener shelfItemListener = new FollowItemActionListener(this);
}
