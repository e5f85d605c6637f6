/*
 * Dialog menu whose entries are tabs in a vertical strip. A caller sets items, a listener, and
 * optionally a style, which prepare turns into a background and paddings, plus dialog params or
 * margins. onCreateView builds the strip, onActivityCreated applies background and padding and
 * adds one tab per item, and applyWindowLayout sizes the window to its content and places it by
 * gravity and margins. MenuLayoutListener then caps the height at half the screen once the content
 * is laid out, and MenuTabListener dismisses the menu and reports the picked index.
 */
package com.fenlatra.lite.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseDialogFragment;
import com.fenlatra.lite.LiteConfig;
import com.fenlatra.lite.ui.menu.spacing.MenuSpacingBase;
import com.fenlatra.lite.ui.menu.spacing.MenuSpacingCompact;
import com.fenlatra.lite.ui.menu.spacing.MenuSpacingLarge;
import com.fenlatra.lite.ui.menu.spacing.MenuSpacingMedium;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.SuperDialogFragment;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;
import com.fenlatra.lite.widget.tabbar.impl.TabBarLinearStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabManager;

import java.util.ArrayList;

public class MenuFragment extends BaseDialogFragment {

    /**
     * Package-private so MenuLayoutListener can measure it; null after onDestroyView.
     */
    View contentView;

    /**
     * Read by MenuTabListener when a tab is picked; null until set, and null again after
     * onDestroyView.
     */
    MenuItemListener listener;

    private int backgroundRes;

    private ArrayList<MenuItem> items;

    /**
     * Center by default; whichever of setDialogParams, useRightTopGravity or prepare with UPLOAD
     * runs last decides the value.
     */
    private int gravity = Gravity.CENTER;

    private SuperDialogFragment.Margins margins;

    private TabBarLinearStrip tabStrip;

    private TabController tabManager;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new MenuLayoutListener(this);

    private TabSelectionListener tabListener = new MenuTabListener(this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lite_layout_menu, container, false);
        // The layout listener removes itself on its first call, so the height cap runs once per
        // created view.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        tabStrip = (TabBarLinearStrip) contentView.findViewById(R.id.tabBarStrip);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        tabManager = new TabManager(tabStrip);
        tabManager.setSupportDivider(getResources().getDrawable(R.drawable.lite_horizontal_solid_line_divider));
        tabManager.setShowSupportDividers(2);
        // A tap on the content view itself closes the menu.
        contentView.setOnClickListener(new MenuDismissListener(this));
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (backgroundRes != 0) {
            contentView.setBackgroundResource(backgroundRes);
        }
        // Padding comes only from prepare; when both values are zero, the layout's own padding
        // stays.
        if (topPadding != 0 || bottomPadding != 0) {
            contentView.setPadding(contentView.getPaddingLeft(), topPadding,
                    contentView.getPaddingRight(), bottomPadding);
        }
        // With no items, the menu shows only its background and padding.
        if (items == null || items.isEmpty()) return;
        for (MenuItem item : items) {
            Tab tab = tabManager.newTab();
            tab.setContent(item);
            tab.setListener(tabListener);
            tabManager.addTab(tab);
        }
    }

    /**
     * 按gravity和边距放置包裹内容大小的窗口
     */
    @Override
    protected final void applyWindowLayout() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (margins != null) {
            // Window offsets count from the edge the gravity names. With RIGHT | TOP, x is the
            // right margin and y the top margin. Any horizontal gravity other than LEFT, CENTER
            // included, uses the right margin, and any vertical gravity other than TOP uses the
            // bottom margin.
            lp.x = ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) ? margins.leftMargin : margins.rightMargin;
            lp.y = ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) ? margins.topMargin : margins.bottomMargin;
        }
        window.setAttributes(lp);
    }

    public final void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public final void setItems(ArrayList<MenuItem> items) {
        this.items = items;
    }

    public final void setListener(MenuItemListener listener) {
        this.listener = listener;
    }

    public final void setItemListener(MenuItemListener listener) {
        setListener(listener);
    }

    private LiteConfig.MenuStyle style;
    private int topPadding;
    private int bottomPadding;

    /**
     * The style picks the menu's spacing (background and paddings); prepare applies it.
     */
    public final void setStyle(LiteConfig.MenuStyle style) {
        this.style = style;
    }

    /**
     * Applies the style before the menu is shown: the upload menu drops down from the top right.
     */
    public final void prepare() {
        // Falls back to the application context when the fragment is not yet attached, so prepare
        // can run before the menu is shown.
        Context context = getActivity() != null ? getActivity() : ApplicationInit.appContext;
        MenuSpacingBase spacing;
        // A null or unknown style takes the medium spacing. The result shows only if prepare runs
        // before onActivityCreated, which reads these fields.
        if (style == LiteConfig.MenuStyle.UPLOAD) {
            spacing = MenuSpacingLarge.create(context);
            useRightTopGravity();
        } else if (style == LiteConfig.MenuStyle.COMPACT) {
            spacing = MenuSpacingCompact.create(context);
        } else {
            spacing = MenuSpacingMedium.create(context);
        }
        backgroundRes = spacing.getStyleRes();
        topPadding = spacing.getTopPadding();
        bottomPadding = spacing.getBottomPadding();
    }

    /**
     * The dialog params carry the gravity and the margins of the menu window.
     */
    @Override
    public void setDialogParams(SuperDialogFragment.DialogParams params) {
        super.setDialogParams(params);
        if (params != null) {
            this.gravity = params.gravity;
            // A later useRightTopGravity, or prepare with UPLOAD, overrides the gravity taken
            // here, and a later setMargins replaces these margins.
            this.margins = params;
        }
    }

    public final void useRightTopGravity() {
        this.gravity = Gravity.RIGHT | Gravity.TOP;
    }

    public final void setMargins(SuperDialogFragment.Margins margins) {
        this.margins = margins;
    }

    @Override
    public void onDestroyView() {
        contentView = null;
        tabStrip = null;
        tabManager = null;
        // setItems keeps the caller's list itself, so clearing it here empties that list too; a
        // reshown menu needs setItems and setListener again.
        if (items != null) {
            items.clear();
            items = null;
        }
        listener = null;
        margins = null;
        super.onDestroyView();
    }

    public interface MenuItemListener {

        void onItemSelected(int index);
    }

    /**
     * Each entry is a TabViewFactory whose tab fills the strip's width and wraps its height.
     */
    public static abstract class MenuItem implements TabViewFactory {
        @Override
        public final ViewGroup.LayoutParams createLayoutParams() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
