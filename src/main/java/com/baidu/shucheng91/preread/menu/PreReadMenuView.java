/*
 * Builds the reader's popup menu: a top bar with back, add-to-shelf and an expand menu, a bottom
 * tab strip, a catalog button, a pull lamp and a traffic-saving tip. Button clicks go through
 * MenuClickListener and tab selections through TabListener; both dismiss the menu and then post a
 * call to the MenuCallback. Chapter prefetch progress arrives from the ChapterAdvancer through
 * ProgressListener and is drawn on progressTab. onShown triggers handler message 0, which plays
 * the entrance animations, and onDismissing plays the exit animations. progressTab exists only
 * after setPreReadTabVisible(true), so that call must come before setChapterAdvancer whenever the
 * first-tab preference is set.
 */
package com.baidu.shucheng91.preread.menu;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.common.popup.WizardManager;
import com.baidu.shucheng91.popup.PopupBase;
import com.baidu.shucheng91.popup.anim.ClearAnimationListener;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.shucheng.bookread.chaptercache.ChapterAdvancer;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.view.CircleProgressBarView;
import com.fenlatra.lite.view.RotateButton;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;
import com.fenlatra.lite.widget.tabbar.impl.TabBarLinearStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabManager;

public final class PreReadMenuView extends PopupBase {
    /**
     * 145 dp converted to pixels, computed once when the class loads; LampTouchListener clamps the
     * dragged height to it.
     */
    static final int MAX_LAMP_HEIGHT = CommonUtils.dpToPixelsInt(145.0F);
    /**
     * When v1's animation ends, v2 drops in and becomes visible while show is true, or slides up
     * and is set to GONE otherwise. If a source URL is set, the source panel also drops in. show
     * starts out true.
     */
    final class SlideEndListener extends ClearAnimationListener {
        private View mView1;
        private View mView2;

        boolean show;

        public SlideEndListener(View v1, View v2) {
            super(v1);
            mView1 = v1;
            mView2 = v2;
            show = true;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            Animation nextAnimation = show ? createDropInAnimation() : createSlideUpAnimation();
            nextAnimation.setAnimationListener(new ClearAnimationListener(mView2));
            mView2.setVisibility(show ? View.VISIBLE : View.GONE);
            mView2.startAnimation(nextAnimation);
            // Because setSourceUrl hides the panel when no URL is set, this check keeps it hidden
            // through the entrance animation as well.
            if (!TextUtils.isEmpty(sourceUrl)) {
                nextAnimation = createDropInAltAnimation();
                nextAnimation.setAnimationListener(new ClearAnimationListener(sourceUrlPanel));
                sourceUrlPanel.setVisibility(View.VISIBLE);
                sourceUrlPanel.startAnimation(nextAnimation);
            }
        }

    }

    /**
     * Dismisses the menu on any tab selection and then posts the tab's index to the callback.
     * Reselection is treated as selection, so tapping the current tab still fires.
     */
    final class TabListener implements TabSelectionListener {
        /** The menu, under the name the menu-state runnables use. */
        final PreReadMenuView menuView = PreReadMenuView.this;

        @Override
        public final void onTabSelected(Tab tab, boolean fromUser) {
            dismiss();
            // Every tab added in this class carries a PreReadTab as its content, which is what
            // makes this cast hold.
            final int index = ((PreReadTab) tab.getContent()).getIndex();
            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (menuCallback != null) {
                        menuCallback.onTabItemClicked(index);
                    }
                }
            }, 0L);
        }

        @Override
        public final void onTabUnselected(Tab tab) {
        }

        @Override
        public final void onTabReselected(Tab tab, boolean fromUser) {
            onTabSelected(tab, fromUser);
        }
    }

    /**
     * Implemented by the host reader. The menu calls these methods from posted runnables, after
     * dismissal has begun; onTabItemClicked receives either a tab constant or 10 from the lamp
     * pull.
     */
    public interface MenuCallback {
        void onBackClicked();

        void onTabItemClicked(int pos);

        void onSourceUrlClicked(View view);

        void onBookmarkClicked();

        void onShortcutClicked();

        void onCatalogClicked();

        void onAddToShelfClicked();

        void onDetailClicked();
    }

    /**
     * Supplies one bottom-bar tab. The icon is set as the view's background behind a transparent
     * image drawable, and the label is colored by a selector. Layout params give zero width,
     * weight 1 and match-parent height, so all tabs share the strip equally.
     */
    static final class PreReadTab implements TabViewFactory {

        private CircleProgressBarView progressBar;
        private int iconRes;
        private int index;

        private int colorRes;

        private Context context;

        private int titleRes;

        private View tabView;

        @Override
        public final ViewGroup.LayoutParams createLayoutParams() {
            return new LinearLayout.LayoutParams(0, -1, 1.0F);
        }

        private PreReadTab(Context context, int index, int titleRes, int iconRes) {
            this.context = context;
            this.index = index;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            colorRes = R.color.lite_white_to_green_selector;
        }

        @Override
        public final View createView(Context context) {
            tabView = View.inflate(context, R.layout.lite_layout_pm_text_bottom_bar_tab, null);
            ImageView imageView = (ImageView) tabView.findViewById(R.id.imageView);
            // Color 0 is fully transparent, so only the background icon is visible.
            ColorDrawable drawable = new ColorDrawable(0);
            imageView.setImageDrawable(drawable);
            imageView.setBackgroundResource(iconRes);
            progressBar = (CircleProgressBarView) tabView.findViewById(R.id.progressBar);
            TextView textView = (TextView) tabView.findViewById(R.id.text);
            textView.setTextColor(context.getResources().getColor(colorRes));
            textView.setText(titleRes);
            return tabView;
        }

        /**
         * Maps a tab constant to its title and icon. Any index that matches no case returns null.
         */
        public static PreReadTab create(Context context, int index) {
            PreReadTab tab = null;
            switch (index) {
                case SOURCE_TAB:
                    tab = new PreReadTab(context, index, R.string.lite_source, R.drawable.lite_icon_source_selector);
                    break;
                case TEXT_TAB:
                    tab = new PreReadTab(context, index, R.string.lite_setting, R.drawable.lite_icon_text_set_selector);
                    break;
                case TTS_TAB:
                    tab = new PreReadTab(context, index, R.string.lite_tts, R.drawable.lite_icon_tts_selector);
                    break;
                case SCROLL_TAB:
                    tab = new PreReadTab(context, index, R.string.lite_scroll, R.drawable.lite_icon_scroll_selector);
                    break;
                case PRE_READ_TAB:
                    tab = new PreReadTab(context, index, R.string.lite_preread, R.drawable.lite_icon_pre_reading_selector);
                    break;
            }
            return tab;
        }

        public final int getIndex() {
            return index;
        }

        /**
         * Despite its name, animation decides visibility. true shows the ring at the given
         * progress; false hides it and ignores progress. Nothing happens before createView has
         * run.
         */
        public final void setProgress(int progress, boolean animation) {
            if (progressBar != null) {
                if (animation) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Tab constants, used by PreReadTab.create and passed to onTabItemClicked.
     */
    static final int SOURCE_TAB = 0;
    static final int TEXT_TAB = 1;

    static final int TTS_TAB = 2;
    static final int SCROLL_TAB = 3;

    static final int PRE_READ_TAB = 4;

    /**
     * Assigned only in setPreReadTabVisible(true) and null otherwise; ProgressListener checks it
     * before posting updates.
     */
    PreReadTab progressTab;

    private ChapterAdvancer chapterAdvancer;

    /**
     * Attached to the advancer in setChapterAdvancer.
     */
    private ChapterAdvancer.AdvanceListener progressListener = new ProgressListener(this);

    private View.OnTouchListener lampTouchListener = new LampTouchListener(this);

    private View.OnClickListener menuClickListener = new MenuClickListener(this);

    /**
     * Tapping empty space dismisses the menu. LampTouchListener also calls this after a lamp pull.
     */
    View.OnClickListener spaceClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            dismiss();
        }
    };

    /* package */float dragOffset = 0;                                // 菜单栏拖动

    /**
     * One instance is shared by the top space bar, the space bar and the catalog button, so a
     * gesture's state is kept on this menu rather than per view.
     */
    private View.OnTouchListener spaceTouchListener = new SwipeTouchListener(this);

    /**
     * May be null; every caller shown here checks it before use.
     */
    MenuCallback menuCallback;

    /**
     * Told when the menu shows, hides or changes tab; set by setMenuStateListener.
     */
    public interface MenuStateListener {
        void onTabIndexChanged(int index);

        void onViewShown(View view);

        void onMenuDismissed();

        void onMenuHidden();

        void onMenuShown();
    }

    MenuStateListener listener;

    /** Down x of the last touch on the free space; a swipe left from there opens the catalog. */
    float touchDownX;
    /** The view a left swipe clicks: the catalog button. */
    View swipeTarget;
    /** Top bar, bottom tab bar and expand menu under the names the animation helpers use. */
    View menuLayout;
    View tabBar;
    View hideTarget;
    View menuContainer;
    /** Whether the entrance animation reveals the catalog button after the top bar. */
    boolean menuState = true;

    public final void setMenuStateListener(MenuStateListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the expand menu (the rotate button's toggle). */
    final void setMenuVisible(boolean visible) {
        toggleExpandMenu(visible);
    }

    /**
     * When the view's animation ends, the catalog button drops in (show) or is hidden.
     */
    final class SlideAnimationListener extends ClearAnimationListener {
        private final boolean show;

        SlideAnimationListener(View view, boolean show) {
            super(view);
            this.show = show;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            if (catalogButton != null) {
                catalogButton.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    Animation drop = createDropInAnimation();
                    drop.setAnimationListener(new ClearAnimationListener(catalogButton));
                    catalogButton.startAnimation(drop);
                }
            }
        }
    }

    ImageView catalogButton;                        // 目录
    View topBar;                                            // 顶部工具栏
    View expandMenu;                                        // 展开的菜单栏
    private RotateButton expandMenuButton;                            // 展开菜单按钮
    private View sourceUrlPanel;                                    // 原文链接

    private TextView sourceUrlText;                                    // 原文链接文字
    private View bookmarkButton;                                    // 标签
    View spaceBar;                                            // 空白栏

    private View shortcutButton;                                // 快速跳转
    private View detailButton;                                // 信息

    private View sourceUrlJump;                                // 原文链接跳转
    private View topSpaceBar;                                // 顶部空白

    private TabController tabController;

    View bottomBar;                                            // 底部工具栏

    private TabBarLinearStrip bottomTabStrip;

    private View addToShelfButton;                            // 加入书架
    ImageView lampButton;

    private ImageView backButton;                                // 返回

    private TextView streamOriginText;

    private TextView streamNewText;

    private TextView saveStreamTipText;

    private TextView saveStreamSizeText;

    View preReadEndPop;

    private ImageView addToShelfWizard;

    private ImageView addToShelfWizard2;

    private ImageView expandButtonWizard;

    private String sourceUrl;

    /**
     * Field initializers run after the super constructor, so getContext() is already usable here.
     * showSaveStreamTip indexes this array with the last preread tab index.
     */
    private String[] menuItems = getContext().getResources().getStringArray(R.array.lite_preread_items);

    /**
     * The Handler is bound to the looper of the thread that builds the menu. Message 0 collapses
     * the expand menu, then slides the top bar in, whose end drops in the catalog button, and
     * brings the bottom bar in from the right, whose end shows the space bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Resets the expand menu to its closed state each time the menu opens.
                    toggleExpandMenu(false);
                    topBar.setVisibility(View.VISIBLE);
                    spaceBar.setVisibility(View.VISIBLE);
                    Animation topAnimation = createSlideDownInAnimation();
                    topAnimation.setAnimationListener(new SlideEndListener(topBar, catalogButton));
                    topBar.startAnimation(topAnimation);
                    lampButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    Animation bottomAnimation = createRightInAnimation();
                    bottomAnimation.setAnimationListener(new SlideEndListener(bottomBar, spaceBar));
                    bottomBar.startAnimation(bottomAnimation);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inflates the layout and hides the bars and the catalog button so that onShown can animate
     * them in. It then wires every listener and adds the text, TTS and scroll tabs in that order.
     * The source and preread tabs are added only by setPreReadTabVisible.
     */
    public PreReadMenuView(Context context) {
        super(context);
        setContentView(R.layout.lite_layout_pm_text);
        // The field has no initializer, so it must be assigned here, before the tabs below
        // register it.
        tabListener = new TabListener();
        // 顶部条
        topBar = findViewById(R.id.top_bar);
        topBar.setVisibility(View.GONE);
        backButton = (ImageView) topBar.findViewById(R.id.back);
        backButton.setOnClickListener(menuClickListener);
        addToShelfButton = topBar.findViewById(R.id.add_to_shelf);
        addToShelfButton.setOnClickListener(menuClickListener);
        topSpaceBar = topBar.findViewById(R.id.top_space_bar);
        topSpaceBar.setOnClickListener(spaceClickListener);
        topSpaceBar.setOnTouchListener(spaceTouchListener);
        expandMenu = topBar.findViewById(R.id.expand_menu);

        bookmarkButton = expandMenu.findViewById(R.id.mark);
        bookmarkButton.setOnClickListener(menuClickListener);
        shortcutButton = expandMenu.findViewById(R.id.shortcut);
        shortcutButton.setOnClickListener(menuClickListener);
        detailButton = expandMenu.findViewById(R.id.show_detail);
        detailButton.setOnClickListener(menuClickListener);

        expandMenuButton = (RotateButton) topBar.findViewById(R.id.expand_menu_button);
        expandMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleExpandMenu(expandMenu.getVisibility() != View.VISIBLE);
            }
        });

        spaceBar = findViewById(R.id.space_bar);
        spaceBar.setOnClickListener(spaceClickListener);
        spaceBar.setOnTouchListener(spaceTouchListener);

        // 目录按钮
        catalogButton = (ImageView) findViewById(R.id.catalog);
        catalogButton.setOnClickListener(menuClickListener);
        catalogButton.setOnTouchListener(spaceTouchListener);
        catalogButton.setVisibility(View.GONE);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setVisibility(View.GONE);
        lampButton = (ImageView) findViewById(R.id.lamp);
        lampButton.setOnTouchListener(lampTouchListener);
        // INVISIBLE rather than GONE keeps the lamp's layout space until the handler shows it.
        lampButton.setVisibility(View.INVISIBLE);
        sourceUrlPanel = findViewById(R.id.source_url_panel);
        sourceUrlPanel.setVisibility(View.INVISIBLE);
        sourceUrlText = (TextView) findViewById(R.id.source_url);
        sourceUrlJump = sourceUrlPanel.findViewById(R.id.source_url_jump);
        sourceUrlJump.setOnClickListener(menuClickListener);
        expandButtonWizard = (ImageView) findViewById(R.id.expand_button_wizard);
        addToShelfWizard2 = (ImageView) findViewById(R.id.add_to_shelf_wizard2);
        addToShelfWizard = (ImageView) findViewById(R.id.add_to_shelf_wizard);
        //	 stream tips view
        preReadEndPop = spaceBar.findViewById(R.id.preread_end_pop);
        streamOriginText = (TextView) preReadEndPop.findViewById(R.id.stream_origin);
        streamNewText = (TextView) preReadEndPop.findViewById(R.id.stream_new);
        saveStreamTipText = (TextView) preReadEndPop.findViewById(R.id.save_stream_tip);
        saveStreamSizeText = (TextView) preReadEndPop.findViewById(R.id.save_stream_size);

        // Strikes through the original traffic figure, so that it reads as the amount replaced by
        // the smaller one.
        streamOriginText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        bottomTabStrip = (TabBarLinearStrip) bottomBar.findViewById(R.id.bottom_bar);
        bottomTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        bottomTabStrip.setGravity(Gravity.CENTER_VERTICAL);
        tabController = new TabManager(bottomTabStrip);
        PreReadTab preReadTab = PreReadTab.create(getContext(), TEXT_TAB);
        Tab tab = tabController.newTab();
        tab.setContent(preReadTab);
        tab.setListener(tabListener);
        tabController.addTab(tab);
        preReadTab = PreReadTab.create(getContext(), TTS_TAB);
        tab = tabController.newTab();
        tab.setContent(preReadTab);
        tab.setListener(tabListener);
        tabController.addTab(tab);
        preReadTab = PreReadTab.create(getContext(), SCROLL_TAB);
        tab = tabController.newTab();
        tab.setContent(preReadTab);
        tab.setListener(tabListener);
        tabController.addTab(tab);
        // These are the same views under the names that the animation helpers and the swipe
        // handling use.
        swipeTarget = catalogButton;
        menuLayout = topBar;
        tabBar = bottomBar;
        hideTarget = expandMenu;
        menuContainer = expandMenu;
        // Cached so that LampTouchListener can resize and restore the lamp through a single params
        // object.
        lampLayoutParams = lampButton.getLayoutParams();
    }

    /**
     * A null advancer is ignored. When PreReadTabPrefs.isFirstTab() is true, the ring is hidden at
     * once, and the tip is shown if at least 5 chapters are cached.
     */
    public final void setChapterAdvancer(ChapterAdvancer chapterAdvancer) {
        if (chapterAdvancer == null) {
            return;
        }
        chapterAdvancer.setListener(progressListener);
        this.chapterAdvancer = chapterAdvancer;
        if (PreReadTabPrefs.isFirstTab()) {
            progressTab.setProgress(100, false);
            if (ChapterAdvancer.getCachedCount() >= 5) {
                showSaveStreamTip();
            }
        }
    }

    /**
     * Acts only with an advancer set and more than 5 chapters cached. Byte counts are
     * integer-divided into KB: for example, 10240 cached and 3072 estimated give "10KB", "3KB" and
     * a saving of "7KB". resetStats runs even when the pop view is null.
     */
    final void showSaveStreamTip() {
        if (chapterAdvancer != null && ChapterAdvancer.getCachedCount() > 5) {
            long cachedTraffic = ChapterAdvancer.getCachedBytes();
            long savedTraffic = ChapterAdvancer.getEstimatedCost();
            if (preReadEndPop != null) {
                preReadEndPop.setVisibility(View.VISIBLE);
                cachedTraffic /= 1024;
                savedTraffic /= 1024;
                streamOriginText.setText(String.format("%sKB", cachedTraffic));
                streamNewText.setText(String.format("%sKB", savedTraffic));
                int tabIndex = PreReadTabPrefs.getLastPreReadTabIndex();
                // The tip names the menu item for the last preread tab index.
                String saveStreamTip = String.format(getContext().getString(R.string.lite_preread_save_steam_tip_general), menuItems[tabIndex]);
                saveStreamTipText.setText(saveStreamTip);
                saveStreamSizeText.setText(String.format("%sKB", (cachedTraffic - savedTraffic)));
            }
            ChapterAdvancer.resetStats();
        }
    }

    /**
     * Shakes the tip only if it is visible, then posts a dismissal of the menu 3.5 s later.
     */
    final void shakeSaveStreamTip() {
        if (preReadEndPop != null && preReadEndPop.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.lite_shake);
            preReadEndPop.startAnimation(animation);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 3500L);
        }
    }

    /**
     * Each time the menu opens, a visible tip shakes and triggers that delayed dismissal.
     */
    @Override
    public final void show() {
        super.show();
        shakeSaveStreamTip();
    }

    /**
     * Clicking the expand button closes the open expand menu through the button's own toggle, so
     * its exit animation starts before the menu itself is dismissed.
     */
    @Override
    public final void dismiss() {
        if (expandMenu.getVisibility() == View.VISIBLE) {
            expandMenuButton.performClick();
        }
        super.dismiss();
    }

    /**
     * Lamp drag state, read and written by LampTouchListener: the cached params, the height at the
     * press and the press y.
     */
    ViewGroup.LayoutParams lampLayoutParams;

    int lampHeight;
    float lampTouchY = 0;

    public final void setMenuCallback(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    /**
     * A non-empty URL sets the panel text. An empty or null URL sets the panel to GONE, and
     * SlideEndListener then skips revealing it.
     */
    public final void setSourceUrl(String url) {
        sourceUrl = url;
        if (sourceUrlText != null && !TextUtils.isEmpty(sourceUrl)) {
            sourceUrlText.setText(sourceUrl);
        } else if (sourceUrlPanel != null) {
            sourceUrlPanel.setVisibility(View.GONE);
        }
    }

    /**
     * true prepends the source tab and appends the preread tab, giving the order source, text,
     * TTS, scroll, preread, and sets progressTab. false removes nothing. Each true call adds both
     * tabs again.
     */
    public final void setPreReadTabVisible(boolean visible) {
        if (visible) {
            PreReadTab preReadTab = PreReadTab.create(getContext(), SOURCE_TAB);
            Tab tab = tabController.newTab();
            tab.setContent(preReadTab);
            tab.setListener(tabListener);
            tabController.prependTab(tab);
            preReadTab = PreReadTab.create(getContext(), PRE_READ_TAB);
            progressTab = preReadTab;
            tab = tabController.newTab();
            tab.setContent(preReadTab);
            tab.setListener(tabListener);
            tabController.addTab(tab);
        }
    }

    /**
     * Hides the button when saving is not allowed or when a non-empty path names a book file that
     * already exists. For example, allowSaving true with a missing file shows the button.
     */
    public final void updateAddToShelf(boolean allowSaving, String filePath) {
        boolean hideAddToShelfButton = !allowSaving ||
                (addToShelfButton != null && !TextUtils.isEmpty(filePath) && BookCacheHelper.bookFileExists(filePath));
        if (addToShelfButton != null) {
            addToShelfButton.setVisibility(hideAddToShelfButton ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The selected state drives the icon, and a TextView also gets the remove or add label.
     */
    public final void setBookmarked(boolean marked) {
        bookmarkButton.setSelected(marked);
        if (bookmarkButton instanceof TextView) {
            ((TextView) bookmarkButton).setText(
                    marked ? R.string.lite_read_menu_remove_bookmark : R.string.lite_read_menu_add_bookmark);
        }
    }

    /**
     * The reader's bookmark strip: same as setBookmarked.
     */
    public final void setMarkSelected(boolean marked) {
        setBookmarked(marked);
    }

    /**
     * Called when the speech plugin finished downloading: the TTS tab is reselectable, so the
     * menu is redrawn with its current state.
     */
    public final void refreshTtsState() {
        if (bottomTabStrip != null) {
            bottomTabStrip.invalidate();
        }
    }

    /**
     * Only add_to_shelf shows anything: all three wizard images. Any other type is ignored.
     */
    public final void showWizardFor(WizardManager.WizardType wizardType) {
        if (wizardType == WizardManager.WizardType.add_to_shelf) {
            expandButtonWizard.setVisibility(View.VISIBLE);
            addToShelfWizard2.setVisibility(View.VISIBLE);
            addToShelfWizard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts one own width to the right and moves into place linearly over 100 ms; the entrance
     * uses it for the bottom bar.
     */
    protected static Animation createRightInAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,   // from right to left
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100);
        animation.setFillAfter(false);
        return animation;
    }

    /**
     * Comes in from one own width on the right over 200 ms (the catalog button).
     */
    protected static Animation createSwipeInAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(200);
        animation.setFillAfter(false);
        return animation;
    }

    /**
     * Starts one own height above and eases into place over 400 ms; it is used for the catalog
     * button and for the view revealed after a bar.
     */
    protected static Animation createDropInAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,   // from up to down
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(400);
        animation.setFillAfter(false);
        return animation;
    }

    /**
     * Uses the same parameters as createDropInAnimation; SlideEndListener applies it to the source
     * URL panel.
     */
    protected static Animation createDropInAltAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,   // from up to down
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(400);
        animation.setFillAfter(false);
        return animation;
    }

    /**
     * Moves up by one own height over 200 ms; SlideEndListener uses it when show is false.
     */
    private static Animation createSlideUpAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,   // from down to up
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(200);
        animation.setFillAfter(false);
        return animation;
    }


    /**
     * The zero-delay message plays the entrance animations on the handler's next pass rather than
     * inside show().
     */
    @Override
    protected final void onShown() {
        // 延迟出现菜单栏
        handler.sendEmptyMessageDelayed(0, 0);
    }

    private TabListener tabListener;

    /**
     * showing is passed as isIconRes, so the night variant of the lamp drawable is looked up only
     * when showing is false.
     */
    @Override
    public final void onToggled(boolean showing) {
        // 夜间模式
        lampButton.setImageResource(NightResourceResolver.resolveNightResource(getContext(), R.drawable.lite_read_lamp, showing));
    }

    /**
     * Each view is set GONE before its exit animation starts. The top bar slides up; the bottom
     * bar moves down one height while fading out over 200 ms; the catalog button slides right by
     * one width.
     */
    @Override
    protected final void onDismissing() {
        topBar.setVisibility(View.GONE);
        lampButton.setVisibility(View.GONE);
        sourceUrlPanel.setVisibility(View.GONE);
        Animation topAnimation = createSlideUpOutAnimation();
        topAnimation.setAnimationListener(new ClearAnimationListener(topBar));
        topBar.startAnimation(topAnimation);

        bottomBar.setVisibility(View.GONE);
        Animation bottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,   // from up to down
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        // true makes the set's interpolator apply to both the translation and the fade.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(bottomAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(false);
        animationSet.setAnimationListener(new ClearAnimationListener(bottomBar));
        bottomBar.startAnimation(animationSet);
        catalogButton.setVisibility(View.GONE);
        Animation catalogAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,   // from left to right
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        catalogAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        catalogAnimation.setDuration(200);
        catalogAnimation.setFillAfter(false);
        catalogAnimation.setAnimationListener(new ClearAnimationListener(catalogButton));
        catalogButton.startAnimation(catalogAnimation);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the top bar's layout does not shift. The expand
     * button, dismiss() and the entrance animation all go through this method.
     */
    public final void toggleExpandMenu(boolean visible) {
        expandMenu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        Animation menuAnimation;
        if (visible) {
            menuAnimation = createSlideDownInAnimation();
            menuAnimation.setAnimationListener(new ClearAnimationListener(expandMenu));
        } else {
            menuAnimation = createSlideUpOutAnimation();
            menuAnimation.setAnimationListener(new ClearAnimationListener(expandMenu));
        }
        expandMenu.startAnimation(menuAnimation);
    }
}
