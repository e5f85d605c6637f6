package com.fenlatra.lite.widget.topbar;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmemex.zhuishu.R;

/**
 * Drives a top bar view: back (R.id.back), title (R.id.title), close/right (R.id.right), menu
 * (R.id.menu), search (R.id.search) and an optional custom area (R.id.custom). Missing children
 * are skipped. Clicks go to the TopBarCallback.
 */
public class TopBar {

    /**
     * Top bar events. Several screens name the same event differently; each name is a default
     * that passes on to the next, so a listener implements whichever names it uses:
     * onLeftClick, onBackClick, onBack (back); onRightClick, onRightButtonClick, onClose (right,
     * close); onMenuItemClick, onMenuClick (menu); onViewClick, onCustomViewClick (custom area).
     */
    public interface TopBarCallback {
        default void onLeftClick() {
            onBackClick();
        }

        default void onBackClick() {
            onBack();
        }

        default void onBack() {
        }

        default void onRightClick() {
            onRightButtonClick();
        }

        default void onRightButtonClick() {
            onClose();
        }

        default void onClose() {
        }

        default void onMenuItemClick(TopMenuItem item) {
            onMenuClick(item);
        }

        default void onMenuClick(TopMenuItem item) {
            onMenuClick();
        }

        default void onMenuClick() {
        }

        default void onSearchClick() {
        }

        default void onTitleClick() {
        }

        default void onViewClick(View view) {
            onCustomViewClick(view);
        }

        default void onCustomViewClick(View view) {
        }

        /** The custom area is ready to be filled. */
        default void onCustomViewReady(View customView) {
        }
    }

    private final View root;
    private final View back;
    private final TextView title;
    private final View right;
    private final View menu;
    private final View search;
    private final View custom;
    private TopBarCallback callback;
    private TopMenuItem menuItem;
    private CharSequence titleText;
    private String url;
    private boolean showTopBar = true;
    private boolean searchShown;
    private boolean backShown = true;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback == null) {
                return;
            }
            if (v == back) {
                callback.onLeftClick();
            } else if (v == right) {
                callback.onRightClick();
            } else if (v == menu) {
                callback.onMenuItemClick(menuItem);
            } else if (v == search) {
                callback.onSearchClick();
            } else if (v == title) {
                callback.onTitleClick();
            } else if (v == custom) {
                callback.onViewClick(v);
            }
        }
    };

    public TopBar(View view) {
        root = view;
        back = find(R.id.back);
        View t = find(R.id.title);
        title = t instanceof TextView ? (TextView) t : null;
        right = find(R.id.right);
        menu = find(R.id.menu);
        search = find(R.id.search);
        custom = find(R.id.custom);
        for (View v : new View[] {back, title, right, menu, search, custom}) {
            if (v != null) {
                v.setOnClickListener(clickListener);
            }
        }
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        if (search != null) {
            search.setVisibility(View.GONE);
        }
    }

    private View find(int id) {
        return root == null ? null : root.findViewById(id);
    }

    /** Puts the bar in its first state and tells the callback the custom area is ready. */
    public void init() {
        refresh();
        if (callback != null && custom != null) {
            callback.onCustomViewReady(custom);
        }
    }

    public void setCallback(TopBarCallback callback) {
        this.callback = callback;
    }

    public View getView() {
        return root;
    }

    public void setTitle(int stringRes) {
        setTitle(root.getContext().getText(stringRes));
    }

    public void setTitle(CharSequence text) {
        titleText = text;
        if (title != null) {
            title.setText(text);
        }
    }

    /** The page now showing; its address stands as the title while no title is set. */
    public void setUrl(String url) {
        this.url = url;
        if (title != null && TextUtils.isEmpty(titleText) && url != null) {
            title.setText(url);
        }
    }

    public String getUrl() {
        return url;
    }

    public void showSearch() {
        searchShown = true;
        refresh();
    }

    public void hideSearch() {
        searchShown = false;
        refresh();
    }

    public void showBack() {
        backShown = true;
        refresh();
    }

    public void hideBack() {
        backShown = false;
        refresh();
    }

    /** Shows the menu button for the item; null removes it. */
    public void setMenuItem(TopMenuItem item) {
        menuItem = item;
        refresh();
    }

    public void setShowTopBar(boolean show) {
        showTopBar = show;
        refresh();
    }

    /** Applies the stored state to the views. */
    public void refresh() {
        if (root == null) {
            return;
        }
        root.setVisibility(showTopBar ? View.VISIBLE : View.GONE);
        if (back != null) {
            back.setVisibility(backShown ? View.VISIBLE : View.INVISIBLE);
        }
        if (search != null) {
            search.setVisibility(searchShown ? View.VISIBLE : View.GONE);
        }
        if (menu != null) {
            menu.setVisibility(menuItem != null ? View.VISIBLE : View.GONE);
        }
        if (title != null && titleText != null) {
            title.setText(titleText);
        }
    }
}
