/*
 * Popup menu of pre-read choices, laid out as a vertical strip of tabs at the bottom of the
 * screen. Titles come from a string array resource, the last one with an undo count appended, and
 * the tab saved in PreReadTabPrefs is selected during construction. Selecting or reselecting a tab
 * reports an event, saves its position, passes it to the PrereadListener and dismisses the panel;
 * tapping the space bar also dismisses. onShown and onDismissing animate the bottom bar in and
 * out.
 */
package com.baidu.shucheng91.preread.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.popup.anim.ClearAnimationListener;
import com.baidu.shucheng91.setting.AppSettings;
import com.melmemex.zhuishu.R;
import com.stats.event.EventTracker;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;
import com.fenlatra.lite.widget.tabbar.impl.TabBarLinearStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabManager;

public final class PrereadPanel extends ActivityPopup {
    /**
     * One listener is shared by every tab; it is created in the constructor before any tab is
     * added.
     */
    private PrereadTabListener tabListener;
    private View spaceBar;
    /**
     * Dismisses the panel; the constructor attaches it to the space bar.
     */
    private View.OnClickListener clickListener =
            new PrereadClickListener(this);
    private View bottomBar;
    private TabController tabBar;
    /**
     * Receives the chosen tab position; while null, a selection only reports, saves and dismisses.
     */
    private PrereadListener listener;

    public static void reset() {
    }

    public PrereadPanel(Context context) {
        super(context);
        setContentView(R.layout.lite_layout_pm_preread);
        tabListener = new PrereadTabListener();
        AppSettings.getInstance().refresh();
        // The menu background color is resolved through NightResourceResolver and then applied to
        // bottomBar.
        int bgId = NightResourceResolver
                .resolveNightResource(getContext(), R.color.lite_menu_background, true);
        spaceBar = findViewById(R.id.space_bar);
        spaceBar.setOnClickListener(clickListener);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setBackgroundColor(getContext().getResources().getColor(bgId));
        // The bar stays hidden until onShown reveals it with a slide-up animation.
        bottomBar.setVisibility(View.GONE);

        AppSettings.getInstance().refresh();
        TabBarLinearStrip tabStrip = (TabBarLinearStrip) bottomBar.findViewById(R.id.tabBarStrip);
        // In a vertical strip each tab is a full-width row, and the middle dividers use the line
        // divider color.
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        tabBar = new TabManager(tabStrip);
        tabBar.setSupportDivider(new ColorDrawable(getContext().getResources().getColor(R.color.lite_preread_line_divider)));
        tabBar.setShowSupportDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        final String[] prereadTitles = getContext().getResources().getStringArray(R.array.lite_popupmenu_preread);

        // Appends the formatted undo count to the last title. With an empty array nothing changes
        // here and the loop below adds no tabs.
        if(prereadTitles.length > 0 ) {
            // The undo count is fixed at 100 and formatted through lite_preread_undo_count.
            final int undoCount = 100;
            int index = prereadTitles.length - 1;
            final String undoCountString = prereadTitles[index] + String.format(getContext().getString(R.string.lite_preread_undo_count), undoCount);
            prereadTitles[index] = undoCountString;
        }

        // One selector drawable, resolved for night mode, is shared by every tab.
        final int backgroundId = NightResourceResolver.resolveNightResource(
                getContext(), R.drawable.lite_menu_preread_tab_selector, true);
        if(prereadTitles != null && prereadTitles.length > 0) {
            // Tabs are added in array order, each carrying its array index and title.
            for(int index = 0, size = prereadTitles.length; index < size; ++index) {
                final Tab tab = tabBar.newTab();
                tab.setContent(new PrereadTab(index, prereadTitles[index],backgroundId));
                tab.setListener(tabListener);
                tabBar.addTab(tab);
            }
        }

        // Restores the tab that the selection handlers below last saved.
        tabBar.selectTab(PreReadTabPrefs.getLastPreReadTabIndex(), false);
    }
    /**
     * Stores the PrereadListener that onTabSelected and onTabReselected call with the chosen
     * position.
     */
    public final void setOnDismissListener(PrereadListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the chosen tab position before the panel dismisses.
     */
    public interface PrereadListener {
        void onSelected(int index);
    }

    @Override
    public final void onToggled(boolean isShowing) {
    }

    @Override
    protected final void onShown() {
        bottomBar.setVisibility(View.VISIBLE);
        Animation slideIn = createSlideUpInAnimation();
        slideIn.setAnimationListener(new ClearAnimationListener(bottomBar));
        bottomBar.startAnimation(slideIn);
    }

    @Override
    protected final void onDismissing() {
        // The bar is set GONE and its slide-out animation is started in the same step.
        bottomBar.setVisibility(View.GONE);
        Animation slideOut = createSlideDownOutAnimation();
        slideOut.setAnimationListener(new ClearAnimationListener(bottomBar));
        bottomBar.startAnimation(slideOut);
    }

    /**
     * Builds each tab's row view from its title and the shared background resource.
     */
    static final class PrereadTab implements TabViewFactory {
        private int index;
        private String label;
        private int background;

        public PrereadTab(int ind, String text, int background) {
            index = ind;
            label = text;
            this.background = background;
        }

        @Override
        public final ViewGroup.LayoutParams createLayoutParams() {
            // Full width with wrapped height gives one row per tab in the vertical strip.
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public final View createView(Context context) {
            View tabView = View.inflate(context, R.layout.lite_layout_pm_preread_tab, null);
            tabView.setBackgroundResource(background);
            // An empty title hides the tab view instead of showing a blank row.
            if (TextUtils.isEmpty(label)) {
                tabView.setVisibility(View.GONE);
            } else {
                // The title is split into pieces: the first goes to title1 and a second, if
                // present, to subtitle1. If there are no pieces, the tab is hidden.
                String[] texts = TextUtils.split(label, "");
                if (texts == null || texts.length <= 0) {
                    tabView.setVisibility(View.GONE);
                    return tabView;
                }
                TextView title1 = (TextView) tabView.findViewById(R.id.title1);
                title1.setText(texts[0]);
                if (texts.length > 1) {
                    TextView subtitle1 = (TextView) tabView.findViewById(R.id.subtitle1);
                    subtitle1.setText(texts[1]);
                }
            }
            return tabView;
        }
    }

    /**
     * Selection and reselection are handled the same way, so tapping the tab that is already
     * chosen still reports, saves and dismisses.
     */
    final class PrereadTabListener implements TabSelectionListener {
        /**
         * Chooses a per-position value for positions 0 through 3, while any other position keeps
         * the initial value. It then sends that value with event 50010.
         */
        private void trackSelection(int index) {
            String value = "";
            switch (index) {
                case 0:
                    value = "";
                    break;
                case 1:
                    value = "";
                    break;
                case 2:
                    value = "";
                    break;
                case 3:
                    value = "";
                    break;
            }
            EventTracker.onEvent(getContext(), 50010, value);
        }
        @Override
        public final void onTabSelected(final Tab tab, final boolean selected) {
            if (selected) {
                int index = tab.getPosition();
                trackSelection(index);
                // The position is saved before the listener is notified, so the next panel opens
                // on this tab.
                PreReadTabPrefs.setLastPreReadTabIndex(index);
                if (listener != null) listener.onSelected(index);
                // Dismissing comes last, after the listener has handled the choice.
                dismiss();
            }
        }

        @Override
        public final void onTabUnselected(final Tab tab) {
        }

        @Override
        public final void onTabReselected(final Tab tab, final boolean selected) {
            if (selected) {
                int index = tab.getPosition();
                trackSelection(index);
                PreReadTabPrefs.setLastPreReadTabIndex(index);
                if (listener != null) listener.onSelected(index);
                dismiss();
            }
        }
    }
}
