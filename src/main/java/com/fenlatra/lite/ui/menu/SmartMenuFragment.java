/*
 * Filter-style dialog menu built the same way as MenuFragment: a vertical tab strip with dividers,
 * one tab per SmartMenuItem added in onActivityCreated, and a window sized to its content and
 * placed by gravity and margins. Unlike MenuFragment, it has no style or padding step and no
 * tap-to-dismiss on the content view. Its layout and tab listeners are SmartMenuLayoutListener and
 * SmartMenuTabListener, both bound to this instance.
 */
package com.fenlatra.lite.ui.menu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.shucheng91.BaseDialogFragment;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.SuperDialogFragment;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;
import com.fenlatra.lite.widget.tabbar.impl.TabBarLinearStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabManager;

import java.util.ArrayList;

public class SmartMenuFragment extends BaseDialogFragment {

    /**
     * Package-private, so classes in this package can reach it; null after onDestroyView.
     */
    View contentView;

    /**
     * Null until setListener is called, and null again after onDestroyView.
     */
    SmartMenuItemListener listener;

    private int backgroundRes;

    private ArrayList<SmartMenuItem> items;

    private int gravity = Gravity.CENTER;

    private SuperDialogFragment.Margins margins;

    private TabBarLinearStrip tabStrip;

    private TabController tabManager;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new SmartMenuLayoutListener(this);

    private TabSelectionListener tabListener = new SmartMenuTabListener(this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lite_layout_smart_filter_menu, container, false);
        // The layout listener is built once per fragment in its field initializer and added again
        // on each view creation.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        tabStrip = (TabBarLinearStrip) contentView.findViewById(R.id.tabBarStrip);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        tabManager = new TabManager(tabStrip);
        tabManager.setSupportDivider(getResources().getDrawable(R.drawable.lite_horizontal_solid_line_divider));
        tabManager.setShowSupportDividers(2);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A zero value keeps the layout's own background.
        if (backgroundRes != 0) {
            contentView.setBackgroundResource(backgroundRes);
        }
        // Items must be set before onActivityCreated; tabs are created only here, so a later
        // setItems adds no tabs.
        if (items == null || items.isEmpty()) return;
        for (SmartMenuItem item : items) {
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
            // With the default CENTER gravity, x takes the right margin and y the bottom margin,
            // since only LEFT and TOP select the left and top values.
            lp.x = ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) ? margins.leftMargin : margins.rightMargin;
            lp.y = ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) ? margins.topMargin : margins.bottomMargin;
        }
        window.setAttributes(lp);
    }

    public final void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public final void setItems(ArrayList<SmartMenuItem> items) {
        this.items = items;
    }

    public final void setListener(SmartMenuItemListener listener) {
        this.listener = listener;
    }

    /**
     * Restores the initial CENTER gravity.
     */
    public final void useCenterGravity() {
        this.gravity = Gravity.CENTER;
    }

    @Override
    public void onDestroyView() {
        contentView = null;
        tabStrip = null;
        tabManager = null;
        // The list given to setItems is the caller's own, so clearing it empties it there too;
        // setItems and setListener must run again before the menu is reshown.
        if (items != null) {
            items.clear();
            items = null;
        }
        listener = null;
        margins = null;
        super.onDestroyView();
    }

    public interface SmartMenuItemListener {

        void onItemSelected(int index);
    }

    /**
     * Each entry is a TabViewFactory whose tab fills the strip's width and wraps its height.
     */
    public static abstract class SmartMenuItem implements TabViewFactory {
        @Override
        public final ViewGroup.LayoutParams createLayoutParams() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
