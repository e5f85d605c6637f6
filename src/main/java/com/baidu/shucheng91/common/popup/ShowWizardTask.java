/*
 * Shows a one-time guide overlay for a single WizardType on the UI thread and records that it was
 * shown. run() first builds a transparent full-screen FrameLayout holding one or two guide images,
 * placed with gravity and margins taken from dimensions, dp values, the status-bar height or the
 * on-screen position of a view in the follow list. If a view was built and the activity window is
 * attached, it opens it in a focusable full-screen PopupWindow. It then registers a
 * WizardManager.WizardWindow in WizardManager.wizardWindows, sets the matching static flag to 1
 * and writes that flag to the "setting_wizards" preferences. These are the same flags that
 * WizardManager.isShown reads.
 */
package com.baidu.shucheng91.common.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.NavigationBarUtils;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.CompressFileOpener;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.follow.FollowFragment;
import com.fenlatra.lite.ui.main.MainActivity;
import com.fenlatra.lite.widget.list.PinnedSectionListView;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;

final class ShowWizardTask implements Runnable {

    /**
     * Host for the popup and the source of resources. A null value makes run() return at once.
     */
    private final Activity activity;

    /**
     * Chooses both the layout built in run() and the preference key written at the end. A null
     * value makes run() do nothing.
     */
    private final WizardManager.WizardType type;

    /**
     * Never called here. It is only handed on to the WizardWindow stored in
     * WizardManager.wizardWindows. It may be null when the two-argument WizardManager.show is
     * used.
     */
    private final WizardManager.WizardCallback callback;

    /**
     * Only stores its arguments. Every check is left to run(), so a task built with null values is
     * harmless.
     */
    ShowWizardTask(Activity activity, WizardManager.WizardType wizardType,
                   WizardManager.WizardCallback callback) {
        this.activity = activity;
        this.type = wizardType;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (activity == null || type == null) {
            return;
        }
        View contentView = null;
        switch (type) {
            // These two types return before anything is built or persisted, so this task never
            // shows them or sets their flags.
            case shelf:
            case last:
                return;
            case menu:
                break;
            case text_viewer:
                // The text wizard exists only when the page-turn mode is 1. In any other mode no
                // view is built and run() returns without persisting. The listener receives the
                // inflated view so that it can react once layout has run.
                if (activity != null && AppSettings.getInstance().getPageTurnMode() == 1) {
                    contentView = View.inflate(activity, R.layout.lite_layout_wizard_text, null);
                    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new TextWizardLayoutListener(contentView));
                }
                break;
            case import_books:
                // The cast to FragmentActivity below relies on MainActivity. The wizard is skipped
                // unless a fragment tagged "follow" is a FollowFragment.
                if (activity != null && activity instanceof MainActivity) {
                    Fragment f =
                            ((FragmentActivity) activity).getSupportFragmentManager()
                                    .findFragmentByTag("follow");
                    if (f == null || !(f instanceof FollowFragment)) {
                        return;
                    }
                    View v = ((FollowFragment) f).getView().findViewById(R.id.more);
                    int[] pos = new int[2];
                    v.getLocationInWindow(pos);
                    // The image is pinned to the top right and moved down by 40 dp plus the
                    // status-bar height. For example, if the conversion gives 80 px and the status
                    // bar is 48 px, the top margin is 128 px. The right margin comes from a
                    // dimension resource.
                    int margin = CommonUtils.dpToPixelsInt(40.0F);
                    margin += NavigationBarUtils.getStatusBarHeight(activity);
                    final FrameLayout layout = new FrameLayout(activity);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.lite_wizard_import_books);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                    int mr = activity.getResources().getDimensionPixelSize(R.dimen.lite_uploadmenu_wizard_margin_right);
                    lp.setMargins(0, margin, mr, 0);
                    layout.addView(imageView, lp);
                    contentView = layout;
                }
                break;
            case long_press_edit:
                // Unlike import_books, this looks up the fragment currently held in
                // R.id.container, so the follow screen must be the visible one.
                if (activity != null && activity instanceof MainActivity) {
                    Fragment f =
                            ((FragmentActivity) activity).getSupportFragmentManager()
                                    .findFragmentById(R.id.container);
                    if (f == null || !(f instanceof FollowFragment)) {
                        return;
                    }
                    SwipeRefreshListStrip listStrip =
                            (SwipeRefreshListStrip) ((FollowFragment) f).getView().findViewById(R.id.listStrip);
                    PinnedSectionListView pinnedSectionListView = (PinnedSectionListView) listStrip.findViewById(R.id.listView);
                    // The child at the list strip's start index is the default anchor. Once the
                    // list has two or more children, child 1 is used instead.
                    int startIndex = listStrip.getStartIndex();
                    View firstItem = pinnedSectionListView.getChildAt(startIndex);
                    if (pinnedSectionListView.getChildCount() >= 2) {
                        firstItem = pinnedSectionListView.getChildAt(1);
                    }
                    FrameLayout layout = new FrameLayout(activity);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.lite_wizard_long_press_edit);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    int[] itemPos = new int[2];
                    firstItem.getLocationInWindow(itemPos);
                    // Vertical offset: the anchor item's top in window coordinates plus half of
                    // the difference between its height and the image's measured height. For
                    // example, with the item at y=300, a height of 120 and an image height of 80,
                    // the margin is 300 + 20 = 320.
                    int margin =
                            itemPos[1] + (firstItem.getHeight() - imageView.getMeasuredHeight()) / 2;
                    lp.setMargins(0, margin, 0, 0);
                    layout.addView(imageView, lp);
                    contentView = layout;
                }
                break;
            case read_add_bookmark:
                if (activity != null) {
                    final FrameLayout layout = new FrameLayout(activity);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.lite_wizard_read_add_bookmark);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                    // New int arrays are zero-filled, so bookmarkPos[1] adds 0 and the top margin
                    // equals the lite_uploadmenu_margin_top dimension.
                    int[] bookmarkPos = new int[2];
                    int margin = activity.getResources().getDimensionPixelSize(R.dimen.lite_uploadmenu_margin_top) + bookmarkPos[1];
                    int mr = activity.getResources().getDimensionPixelSize(R.dimen.lite_uploadmenu_margin_right);
                    lp.setMargins(0, margin, mr, 0);
                    layout.addView(imageView, lp);
                    contentView = layout;
                }
                break;
            case read_seekbar:
                if (activity != null) {
                    final FrameLayout layout = new FrameLayout(activity);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.lite_wizard_read_seekbar);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    // The lite_uploadmenu_margin_top dimension is used here as the bottom margin,
                    // which lifts the image above the bottom edge.
                    int margin = activity.getResources().getDimensionPixelSize(R.dimen.lite_uploadmenu_margin_top);
                    lp.setMargins(0, 0, 0, margin);
                    layout.addView(imageView, lp);
                    contentView = layout;
                }
                break;
            case swipe_delete:
                if (activity != null) {
                    // Two images share one overlay. The swipe image is centred, and the
                    // bookstore-reselect image sits 55 dp above the bottom, just as in the
                    // bookstore_reselect case. Only the swipe_delete flag is persisted, though.
                    FrameLayout layout = new FrameLayout(activity);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.lite_wizard_swipe_delete);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    lp.setMargins(0, 0, 0, 0);
                    layout.addView(imageView, lp);
                    ImageView i2 = new ImageView(activity);
                    i2.setImageResource(R.drawable.lite_wizard_bookstore_reselect);
                    FrameLayout.LayoutParams i2lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    int m = CommonUtils.dpToPixelsInt(55.0F);
                    i2lp.setMargins(0, 0, 0, m);
                    layout.addView(i2, i2lp);
                    contentView = layout;
                }
                break;
            case bookstore_reselect:
                if (activity != null) {
                    FrameLayout layout = new FrameLayout(activity);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.lite_wizard_bookstore_reselect);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    int margin = CommonUtils.dpToPixelsInt(55.0F);
                    lp.setMargins(0, 0, 0, margin);
                    layout.addView(imageView, lp);
                    contentView = layout;
                }
                break;
            case add_to_shelf:
                if (activity != null) {
                    FrameLayout layout = new FrameLayout(activity);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.lite_wizard_read_add_to_shelf);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
                    // The image sits just below the status bar, 53 dp in from the right edge.
                    lp.setMargins(0, NavigationBarUtils.getStatusBarHeight(activity), CommonUtils.dpToPixelsInt(53.0F), 0);
                    layout.addView(imageView, lp);
                    contentView = layout;
                }
                break;
            case tallow_area:
                if (activity != null) {
                    FrameLayout layout = new FrameLayout(activity);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.lite_wizard_tallow_area);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    // The image is centred horizontally and placed 90 dp below the status bar.
                    int margin = CommonUtils.dpToPixelsInt(90.0F);
                    lp.setMargins(0, margin + NavigationBarUtils.getStatusBarHeight(activity), 0, 0);
                    layout.addView(imageView, lp);
                    contentView = layout;
                }
                break;
        }
        if (contentView == null) {
            return;
        }
        if (contentView != null && type != null) {
            // Both focus flags are set so that the content view can take focus in touch mode and
            // so receive the key events passed to KeyListener. Click, key and delayed actions all
            // receive the type, so each one can tell which wizard it belongs to.
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            contentView.setOnClickListener(new ClickListener(type));
            contentView.setOnKeyListener(new KeyListener(type));
            // the add-to-shelf wizard stays until the user dismisses it
            if (type != WizardManager.WizardType.add_to_shelf) {
                // The delay of 3500 ms runs on the main-looper handler shared through
                // WizardManager. It is posted before the window-token check, so it stays queued
                // even if run() returns there.
                WizardManager.handler.postDelayed(new ActionRunnable(type), 3500);
            }
        }
        PopupWindow window = null;
        if (contentView != null && activity != null) {
            // A PopupWindow can only be shown over an attached window. Without a decor-view token,
            // showAtLocation would fail, so the task stops before registering or persisting
            // anything.
            if (activity.getWindow().getDecorView().getWindowToken() == null) {
                return;
            }
            // MATCH_PARENT in both directions makes the overlay cover the whole activity. The
            // final true makes the popup focusable. The transparent background lets only the
            // images show over the screen.
            window = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.showAtLocation(activity.getWindow().
                    getDecorView(), Gravity.CENTER, 0, 0);
            window.setOnDismissListener(new DismissListener(type));
        }
        WizardManager.WizardWindow wizardWindow =
                new WizardManager.WizardWindow(activity, type, window, callback);
        wizardWindow.popup.setAnimationStyle(R.style.Lite_Animation_Wizard);
        WizardManager.wizardWindows.put(type, wizardWindow);
        // Mode 0 opens the private preferences file. Only types whose first switch produced a view
        // reach this point.
        SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("setting_wizards", 0);
        SharedPreferences.Editor editor = preferences.edit();
        // Each case sets the in-memory flag to 1, so WizardManager.isShown answers true without
        // reading preferences again. It also stages the same value under the key that
        // readStoredFlag uses for that type.
        switch (type) {
            case shelf:
                WizardManager.shelfWizard = 1;
                editor.putInt("shelf_wizard", WizardManager.shelfWizard);
                // A shelf wizard also marks the "last" wizard as seen, but only when
                // CompressFileOpener reports history.
                if (CompressFileOpener.hasHistory()) {
                    WizardManager.shelfLastWizard = 1;
                    editor.putInt("shelf_last_wizard", WizardManager.shelfLastWizard);
                }
                break;
            case last:
                WizardManager.shelfLastWizard = 1;
                editor.putInt("shelf_last_wizard", WizardManager.shelfLastWizard);
                break;
            case menu:
                WizardManager.menuWizard = 1;
                editor.putInt("menu_wizard", WizardManager.menuWizard);
                break;
            case text_viewer:
                // The page-turn mode is read again to choose between the left-right and up-down
                // keys. The rule matches WizardManager.isShown and readStoredFlag.
                if (AppSettings.getInstance().getPageTurnMode() == 1) {
                    WizardManager.textViewerLrWizard = 1;
                    editor.putInt("text_viewer_wizard_lr_wizard", WizardManager.textViewerLrWizard);
                } else {
                    WizardManager.textViewerUdWizard = 1;
                    editor.putInt("text_viewer_wizard_ud_wizard", WizardManager.textViewerUdWizard);
                }
                break;
            case search_filter_entrance:
                WizardManager.searchFilterEntranceWizard = 1;
                editor.putInt("search_filter_entrance", WizardManager.searchFilterEntranceWizard);
                break;
            case search_filter_result:
                WizardManager.searchFilterResultWizard = 1;
                editor.putInt("search_filter_result", WizardManager.searchFilterResultWizard);
                break;
            case chapter_download:
                WizardManager.chapterDownloadWizard = 1;
                editor.putInt("chapter_download_wizard", WizardManager.chapterDownloadWizard);
                break;
            case viewpager_lr:
                WizardManager.viewpagerLrWizard = 1;
                editor.putInt("viewpager_lr", WizardManager.viewpagerLrWizard);
                break;
            case back_right:
                WizardManager.backRightWizard = 1;
                editor.putInt("back_right", WizardManager.backRightWizard);
                break;
            case chapter_update:
                WizardManager.chapterUpdateWizard = 1;
                editor.putInt("chapter_update", WizardManager.chapterUpdateWizard);
                break;
            case my_comment:
                WizardManager.myCommentWizard = 1;
                editor.putInt("my_comment", WizardManager.myCommentWizard);
                break;
            case reward_comment:
                WizardManager.rewardCommentWizard = 1;
                editor.putInt("reward_comment", WizardManager.rewardCommentWizard);
                break;
            case book_shelf_file:
                WizardManager.bookShelfFileWizard = 1;
                editor.putInt("book_shelf_file", WizardManager.bookShelfFileWizard);
                break;
            case book_shelf_foder:
                WizardManager.bookShelfFolderWizard = 1;
                editor.putInt("book_shelf_foder", WizardManager.bookShelfFolderWizard);
                break;
            case import_books:
                WizardManager.importBooksWizard = 1;
                editor.putInt("import_books", WizardManager.importBooksWizard);
                break;
            case long_press_edit:
                WizardManager.longPressEditWizard = 1;
                editor.putInt("long_press_edit", WizardManager.longPressEditWizard);
                break;
            case read_add_bookmark:
                WizardManager.readAddBookmarkWizard = 1;
                editor.putInt("read_add_bookmark", WizardManager.readAddBookmarkWizard);
                break;
            case read_seekbar:
                WizardManager.readSeekbarWizard = 1;
                editor.putInt("read_seekbar", WizardManager.readSeekbarWizard);
                break;
            case read_shortcut:
                WizardManager.readShortcutWizard = 1;
                editor.putInt("read_shortcut", WizardManager.readShortcutWizard);
                break;
            case swipe_delete:
                WizardManager.swipeDeleteWizard = 1;
                editor.putInt("swipe_delete", WizardManager.swipeDeleteWizard);
                break;
            case bookstore_reselect:
                WizardManager.bookstoreReselectWizard = 1;
                editor.putInt("bookstore_reselect", WizardManager.bookstoreReselectWizard);
                break;
            case add_to_shelf:
                WizardManager.addToShelfWizard = 1;
                editor.putInt("add_to_shelf", WizardManager.addToShelfWizard);
                break;
            case tallow_area:
                WizardManager.tallowAreaWizard = 1;
                editor.putInt("tallow_area", WizardManager.tallowAreaWizard);
                break;
            default:
                break;
        }
        // commit() writes to disk synchronously on the UI thread before run() returns.
        editor.commit();
    }

}
