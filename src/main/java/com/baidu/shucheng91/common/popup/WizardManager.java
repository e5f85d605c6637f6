/*
 * Decides whether each one-time guide overlay still needs showing and dismisses overlays already
 * on screen. One static int per WizardType acts as a lazy cache of a flag in the "setting_wizards"
 * preferences. isShown fills the cache through readStoredFlag on first use, and ShowWizardTask
 * sets it to 1 once an overlay is actually shown. show() checks isShown on the calling thread and,
 * when the wizard is still unseen, posts a ShowWizardTask to the activity's UI thread. That task
 * stores the open popup in wizardWindows. dismiss() fades out that stored popup over 300 ms. None
 * of this static state is synchronized.
 */
package com.baidu.shucheng91.common.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;

import java.util.HashMap;

public final class WizardManager {
    // -1: not yet read from preferences, 1: wizard has already been shown
    static int shelfWizard = -1;
    static int menuWizard = -1;
    static int textViewerLrWizard = -1;
    static int textViewerUdWizard = -1;
    static int chapterDownloadWizard = -1;
    static int shelfLastWizard = -1;
    static int myCommentWizard = -1;
    static int rewardCommentWizard = -1;
    static int bookShelfFileWizard = -1;
    static int bookShelfFolderWizard = -1;
    static int chapterUpdateWizard = -1;
    static int searchFilterEntranceWizard = -1;
    static int searchFilterResultWizard = -1;
    static int viewpagerLrWizard = -1;
    static int backRightWizard = -1;
    static int importBooksWizard = -1;
    static int longPressEditWizard = -1;
    static int readAddBookmarkWizard = -1;
    static int readSeekbarWizard = -1;
    static int readShortcutWizard = -1;
    static int swipeDeleteWizard = -1;
    static int bookstoreReselectWizard = -1;
    static int addToShelfWizard = -1;
    static int tallowAreaWizard = -1;
    /**
     * The initial capacity equals the number of wizard types, 24. Each type maps to at most one
     * WizardWindow, and a later show of the same type overwrites the earlier entry.
     */
    static HashMap<WizardType, WizardWindow> wizardWindows =
            new HashMap<>(WizardType.values().length);
    /**
     * Created when the class is initialised, always on the main looper, whichever thread first
     * touches the class. The 3.5 s auto-dismiss in ShowWizardTask is posted here.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Every constant except sign_guide has a case in isShown, so isShown always returns false for
     * sign_guide. ShowWizardTask builds no view for it.
     */
    public enum WizardType {

        shelf, menu, text_viewer, chapter_download, last, my_comment,
        reward_comment, book_shelf_file, book_shelf_foder, chapter_update,
        search_filter_entrance, search_filter_result, viewpager_lr, back_right,
        sign_guide, import_books, long_press_edit, read_add_bookmark,
        read_seekbar, read_shortcut, swipe_delete, bookstore_reselect,
        add_to_shelf, tallow_area,

    }

    public interface WizardCallback {

        void onDismissed();

    }

    /**
     * Stored in wizardWindows so that dismiss can find the popup for a type. The fields are public
     * and mutable.
     */
    public static final class WizardWindow {

        public Activity activity;

        public WizardType type;

        public PopupWindow popup;

        public WizardCallback callback;

        public WizardWindow(Activity activity, WizardType type,
                            PopupWindow popup, WizardCallback callback) {
            this.activity = activity;
            this.type = type;
            this.popup = popup;
            this.callback = callback;
        }

        public final boolean isIncomplete() {
            // The callback is optional, so it is not checked. The other three fields must all be
            // set before dismiss will act.
            return activity == null || type == null || popup == null;
        }

    }

    public static void show(Activity activity, WizardType wizardType) {
        // The same as the three-argument form with no callback.
        show(activity, wizardType, null);
    }

    /**
     * The isShown check runs on the caller's thread and may read preferences there. Only the popup
     * work is moved to the UI thread, and runOnUiThread runs the task at once if the caller is
     * already on it.
     */
    public static void show(Activity activity, WizardType wizardType, WizardCallback callback) {
        if (activity == null) {
            return;
        }
        if (isShown(wizardType)) {
            return;
        }
        activity.runOnUiThread(new ShowWizardTask(activity, wizardType, callback));
    }

    public static void dismiss(WizardType type) {
        // Returns silently when called off the main thread. wizardWindows is only touched from
        // that thread.
        if (type == null || !CommonUtils.isMainThread()) {
            return;
        }
        WizardWindow wizard = wizardWindows.get(type);
        if (wizard == null || wizard.isIncomplete()) {
            return;
        }
        // The animation listener is always created, but the fade starts only when the popup has a
        // content view. A null content view therefore leaves the popup untouched and the listener
        // never fires.
        View contentView = wizard.popup.getContentView();
        AlphaAnimation endAnim = new AlphaAnimation(1, 0);
        endAnim.setDuration(300);
        endAnim.setAnimationListener(new AnimationEndListener(contentView, wizard, type));
        if (contentView != null) {
            contentView.startAnimation(endAnim);
        }
    }

    /**
     * The flag is lazily loaded. The first query for a type reads its preference once, and later
     * queries return the cached field. null and types without a case count as not shown.
     */
    public static boolean isShown(WizardType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case shelf:
                if (shelfWizard == -1) {
                    shelfWizard = readStoredFlag(WizardType.shelf);
                }
                return shelfWizard == 1;
            case last:
                if (shelfLastWizard == -1) {
                    shelfLastWizard = readStoredFlag(WizardType.last);
                }
                return shelfLastWizard == 1;
            case menu:
                if (menuWizard == -1) {
                    menuWizard = readStoredFlag(WizardType.menu);
                }
                return menuWizard == 1;
            case text_viewer:
                // text_viewer is tracked separately per page-turn mode. Mode 1 uses the left-right
                // flag and any other mode uses the up-down flag, so switching modes can make the
                // wizard count as unseen again.
                if (AppSettings.getInstance().getPageTurnMode() == 1) {
                    if (textViewerLrWizard == -1) {
                        textViewerLrWizard = readStoredFlag(WizardType.text_viewer);
                    }
                    return textViewerLrWizard == 1;
                } else {
                    if (textViewerUdWizard == -1) {
                        textViewerUdWizard = readStoredFlag(WizardType.text_viewer);
                    }
                    return textViewerUdWizard == 1;
                }
            case search_filter_entrance:
                if (searchFilterEntranceWizard == -1) {
                    searchFilterEntranceWizard = readStoredFlag(WizardType.search_filter_entrance);
                }
                return searchFilterEntranceWizard == 1;
            case search_filter_result:
                if (searchFilterResultWizard == -1) {
                    searchFilterResultWizard = readStoredFlag(WizardType.search_filter_result);
                }
                return searchFilterResultWizard == 1;
            case chapter_download:
                if (chapterDownloadWizard == -1) {
                    chapterDownloadWizard = readStoredFlag(WizardType.chapter_download);
                }
                return chapterDownloadWizard == 1;
            case viewpager_lr:
                if (viewpagerLrWizard == -1) {
                    viewpagerLrWizard = readStoredFlag(WizardType.viewpager_lr);
                }
                return viewpagerLrWizard == 1;
            case back_right:
                if (backRightWizard == -1) {
                    backRightWizard = readStoredFlag(WizardType.back_right);
                }
                return backRightWizard == 1;
            case chapter_update:
                if (chapterUpdateWizard == -1) {
                    chapterUpdateWizard = readStoredFlag(WizardType.chapter_update);
                }
                return chapterUpdateWizard == 1;
            case my_comment:
                if (myCommentWizard == -1) {
                    myCommentWizard = readStoredFlag(WizardType.my_comment);
                }
                return myCommentWizard == 1;
            case reward_comment:
                if (rewardCommentWizard == -1) {
                    rewardCommentWizard = readStoredFlag(WizardType.reward_comment);
                }
                return rewardCommentWizard == 1;
            case book_shelf_file:
                if (bookShelfFileWizard == -1) {
                    bookShelfFileWizard = readStoredFlag(WizardType.book_shelf_file);
                }
                return bookShelfFileWizard == 1;
            case book_shelf_foder:
                if (bookShelfFolderWizard == -1) {
                    bookShelfFolderWizard = readStoredFlag(WizardType.book_shelf_foder);
                }
                return bookShelfFolderWizard == 1;
            case import_books:
                if (importBooksWizard == -1) {
                    importBooksWizard = readStoredFlag(WizardType.import_books);
                }
                return importBooksWizard == 1;
            case long_press_edit:
                if (longPressEditWizard == -1) {
                    longPressEditWizard = readStoredFlag(WizardType.long_press_edit);
                }
                return longPressEditWizard == 1;
            case read_add_bookmark:
                if (readAddBookmarkWizard == -1) {
                    readAddBookmarkWizard = readStoredFlag(WizardType.read_add_bookmark);
                }
                return readAddBookmarkWizard == 1;
            case read_seekbar:
                if (readSeekbarWizard == -1) {
                    readSeekbarWizard = readStoredFlag(WizardType.read_seekbar);
                }
                return readSeekbarWizard == 1;
            case read_shortcut:
                if (readShortcutWizard == -1) {
                    readShortcutWizard = readStoredFlag(WizardType.read_shortcut);
                }
                return readShortcutWizard == 1;
            case swipe_delete:
                if (swipeDeleteWizard == -1) {
                    swipeDeleteWizard = readStoredFlag(WizardType.swipe_delete);
                }
                return swipeDeleteWizard == 1;
            case bookstore_reselect:
                if (bookstoreReselectWizard == -1) {
                    bookstoreReselectWizard = readStoredFlag(WizardType.bookstore_reselect);
                }
                return bookstoreReselectWizard == 1;
            case add_to_shelf:
                if (addToShelfWizard == -1) {
                    addToShelfWizard = readStoredFlag(WizardType.add_to_shelf);
                }
                return addToShelfWizard == 1;
            case tallow_area:
                if (tallowAreaWizard == -1) {
                    tallowAreaWizard = readStoredFlag(WizardType.tallow_area);
                }
                return tallowAreaWizard == 1;
            default:
                return false;
        }
    }

    /**
     * Reads a type's stored flag from the private "setting_wizards" preferences. The keys match
     * those written by ShowWizardTask. A missing key, a null type or a type without a case all
     * give 0.
     */
    private static int readStoredFlag(WizardType type) {
        if (type == null) {
            return 0;
        }
        SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("setting_wizards", 0);
        int result = 0;
        switch (type) {
            case shelf:
                result = preferences.getInt("shelf_wizard", 0);
                break;
            case menu:
                result = preferences.getInt("menu_wizard", 0);
                break;
            case text_viewer:
                // The key is chosen by the current page-turn mode, using the same rule as isShown.
                // The value returned therefore belongs to whichever field isShown is filling.
                if (AppSettings.getInstance().getPageTurnMode() == 1) {
                    result = preferences.getInt("text_viewer_wizard_lr_wizard", 0);
                } else {
                    result = preferences.getInt("text_viewer_wizard_ud_wizard", 0);
                }
                break;
            case chapter_download:
                result = preferences.getInt("chapter_download_wizard", 0);
                break;
            case last:
                result = preferences.getInt("shelf_last_wizard", 0);
                break;
            case my_comment:
                result = preferences.getInt("my_comment", 0);
                break;
            case reward_comment:
                result = preferences.getInt("reward_comment", 0);
                break;
            case book_shelf_file:
                result = preferences.getInt("book_shelf_file", 0);
                break;
            case book_shelf_foder:
                result = preferences.getInt("book_shelf_foder", 0);
                break;
            case chapter_update:
                result = preferences.getInt("chapter_update", 0);
                break;
            case search_filter_entrance:
                result = preferences.getInt("search_filter_entrance", 0);
                break;
            case search_filter_result:
                result = preferences.getInt("search_filter_result", 0);
                break;
            case viewpager_lr:
                result = preferences.getInt("viewpager_lr", 0);
                break;
            case back_right:
                result = preferences.getInt("back_right", 0);
                break;
            case import_books:
                result = preferences.getInt("import_books", 0);
                break;
            case long_press_edit:
                result = preferences.getInt("long_press_edit", 0);
                break;
            case read_add_bookmark:
                result = preferences.getInt("read_add_bookmark", 0);
                break;
            case read_seekbar:
                result = preferences.getInt("read_seekbar", 0);
                break;
            case read_shortcut:
                result = preferences.getInt("read_shortcut", 0);
                break;
            case swipe_delete:
                result = preferences.getInt("swipe_delete", 0);
                break;
            case bookstore_reselect:
                result = preferences.getInt("bookstore_reselect", 0);
                break;
            case add_to_shelf:
                result = preferences.getInt("add_to_shelf", 0);
                break;
            case tallow_area:
                result = preferences.getInt("tallow_area", 0);
                break;
            default:
                break;
        }
        return result;
    }

}
