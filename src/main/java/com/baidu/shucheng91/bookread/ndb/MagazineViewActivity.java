/*
 * onCreate loads the settings, records the screen size in MagazineLayoutState, builds the 200 ms
 * fade animations and the jump bar, and applies the settings. titleLayout and menuPanel, once set,
 * are what showMenu, hideMenu and the style methods change. menuState decides both what the back
 * key does and whether the title bar may be hidden. Every bookmark call ends in refreshBookmarks,
 * which asks hasBookmark which icon to show. The bookmark and history hooks do nothing here until
 * a subclass overrides them.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.effect.EffectController;
import com.baidu.shucheng91.bookread.ndb.store.MagazineSettings;
import com.baidu.shucheng91.bookread.ndb.view.BaseLayerView;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

/**
 * Base of the magazine readers: the settings, the menu (title bar with back, bookmark and
 * catalogue buttons, and a panel with the items text_menu_item_1..4, see MenuClickListener) with
 * its animations and day/night style, the page mode (thumbnail or whole page), the jump bar, the
 * loading state, bookmarks and leaving the book (history is saved first). Subclasses show the
 * pages and act on the menu actions in {@link #onMenuAction(int)}.
 */
public abstract class MagazineViewActivity extends BaseActivity {

	/** The page mode: the thumbnail with its hot areas, or the whole page. */
	public final class ViewMode {
		/**
		 * Starts false, so a reader opens in thumbnail mode and getLabel names the whole-page
		 * mode.
		 */
		private boolean wholeMode;

		public boolean isWholeMode() {
			return wholeMode;
		}

		public void toggle() {
			wholeMode = !wholeMode;
		}

		/** The label of the menu item that switches to the other mode. */
		public String getLabel() {
			return getString(wholeMode ? R.string.ndb_mode_thumb : R.string.ndb_mode_whole);
		}
	}

	/** A bar that hides itself a few seconds after it is shown. */
	public final class JumpBar {
		private final View view;

		JumpBar(View view) {
			this.view = view;
		}

		public void show() {
			view.setVisibility(View.VISIBLE);
			// The pending hide is removed before posting, so each show restarts the 3000 ms
			// countdown.
			handler.removeCallbacks(hideJumpBar);
			handler.postDelayed(hideJumpBar, 3000);
		}

		public void hide() {
			view.setVisibility(View.GONE);
		}
	}

	protected MagazineSettings settings;
	/** 0 hidden, 1 shown. */
	public int menuState;
	protected View menuPanel;
	protected ViewGroup titleLayout;
	protected Animation menuShowAnimation;
	protected Animation menuHideAnimation;
	protected final ViewMode touchBlocked = new ViewMode();
	protected JumpBar jumpBar;
	protected final Handler handler = new MessageHandler(this);
	final View.OnClickListener menuClickListener = new MenuClickListener(this);
	protected View.OnClickListener titleClickListener = new EmptyClickListener(this);
	/**
	 * Posted by JumpBar.show. onDestroy clears it along with every other pending message.
	 */
	private final Runnable hideJumpBar = new HideJumpBarRunnable(this);
	private final ToolbarListener toolbarListener = new ToolbarListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new MagazineSettings(this);
		MagazineLayoutState.width = getResources().getDisplayMetrics().widthPixels;
		MagazineLayoutState.height = getResources().getDisplayMetrics().heightPixels;
		menuShowAnimation = new AlphaAnimation(0f, 1f);
		menuShowAnimation.setDuration(200);
		menuHideAnimation = new AlphaAnimation(1f, 0f);
		menuHideAnimation.setDuration(200);
		// If the layout has no jumpLayout, jumpBar stays null, so callers must check it.
		View jump = findViewById(R.id.jumpLayout);
		if (jump != null) {
			jumpBar = new JumpBar(jump);
		}
		// Runs last, so the orientation and screen mode take effect as the activity starts.
		applySettings();
	}

	/** The menu panel with the items text_menu_item_1..4 (page mode, jump, settings, ...). */
	protected View createMenuView() {
		// Inflated without a parent, so the caller adds the returned view.
		menuPanel = View.inflate(this, R.layout.ndb_menu_panel, null);
		for (int id : new int[] {R.id.text_menu_item_1, R.id.text_menu_item_2, R.id.text_menu_item_3,
				R.id.text_menu_item_4}) {
			menuPanel.findViewById(id).setOnClickListener(menuClickListener);
		}
		// The panel starts invisible and stays so until the menu is shown.
		menuPanel.setVisibility(View.INVISIBLE);
		return menuPanel;
	}

	/**
	 * Reads the settings again and applies them: the orientation, and the screen mode (full screen
	 * and no title bar when the settings ask for it). The page effect applies to the next turn.
	 */
	protected void applySettings() {
		settings = new MagazineSettings(this);
		int orientation = settings.getOrientation();
		// Setting 1 locks portrait and 2 locks landscape. Any other value lets the device decide.
		setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (settings.isHideStatusBar()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// While the menu is open the title bar stays shown. hideMenu applies the hide-title
		// setting once the menu closes.
		if (titleLayout != null && menuState == 0) {
			titleLayout.setVisibility(settings.isHideTitle() ? View.GONE : View.VISIBLE);
		}
	}

	/** Turns to the page just shown in view with the effect of the settings, forward or back. */
	protected void playPageEffect(View view, boolean forward) {
		int effect = settings.getEffectIndex();
		// With no effect chosen the new page simply appears. Otherwise EffectController supplies
		// the animation for the direction.
		if (effect == MagazineSettings.EFFECT_NONE) {
			return;
		}
		view.startAnimation(EffectController.pageIn(effect, forward));
	}

	protected void showMenu() {
		menuState = 1;
		if (titleLayout != null) {
			// The title bar is shown with the menu even when the settings hide it.
			titleLayout.setVisibility(View.VISIBLE);
		}
		toolbarListener.onShow();
		// The bookmark button is brought up to date each time the menu opens.
		refreshBookmarks();
	}

	protected void hideMenu() {
		menuState = 0;
		toolbarListener.onHide();
		if (titleLayout != null && settings.isHideTitle()) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/** Closes the menu if it is shown. */
	public void closeMenu() {
		if (menuState == 1) {
			hideMenu();
		}
	}

	final boolean isNightMode() {
		return settings.isNightMode();
	}

	final void applyNightStyle() {
		// Night uses a black background with light gray text. Day uses white with black text.
		applyStyle(Color.BLACK, Color.LTGRAY);
	}

	final void applyDayStyle() {
		applyStyle(Color.WHITE, Color.BLACK);
	}

	private void applyStyle(int background, int text) {
		// Either view may be missing, and each is styled only if it is set.
		if (titleLayout != null) {
			titleLayout.setBackgroundColor(background);
			TextView name = (TextView) titleLayout.findViewById(R.id.name_label);
			if (name != null) {
				name.setTextColor(text);
			}
		}
		if (menuPanel != null) {
			menuPanel.setBackgroundColor(background);
		}
	}

	/** Menu actions (see MenuClickListener and the subclasses); true when handled. */
	protected abstract boolean onMenuAction(int id);

	protected abstract BaseLayerView getCurrentLayerView();

	protected void showBookmarkDialog() {
	}

	protected void saveHistory() {
	}

	/** Leaves the book; subclasses may first show a purchase hint. */
	protected void exitReading() {
		finish();
	}

	/** Saves the history and leaves. */
	protected void handleBack() {
		// History is saved before exitReading, which may finish the activity.
		saveHistory();
		exitReading();
	}

	protected boolean hasBookmark() {
		// Without an override every page counts as unmarked, so onBookmarkClick always opens the
		// dialog.
		return false;
	}

	protected boolean deleteBookmark() {
		return false;
	}

	/** Saves a bookmark; 1 added, 0 already there, -1 failed. */
	protected int addBookmark(String id, String bookName, long timestamp, float progress, int position) {
		// The base reader stores nothing and reports failure.
		return -1;
	}

	final void addBookmark() {
		showBookmarkDialog();
	}

	/** The bookmark dialog of BaseActivity; the callback hears of the saved mark. */
	protected final void showAddBookmark(String key, String label, float progress, int position,
			ValueHolder<Integer> callback) {
		addBookmark(key, label, progress, position, callback);
	}

	/** Removes the bookmark of the current page; false when there was none. */
	protected boolean removeCurrentBookmark() {
		// deleteBookmark runs only when hasBookmark is true. The icon is refreshed either way.
		boolean removed = hasBookmark() && deleteBookmark();
		refreshBookmarks();
		return removed;
	}

	/**
	 * Toggles the mark: a marked page loses it, and an unmarked one gets the dialog.
	 */
	protected void onBookmarkClick() {
		if (hasBookmark()) {
			removeCurrentBookmark();
		} else {
			showBookmarkDialog();
		}
	}

	public void onBookmarkAdded() {
		refreshBookmarks();
	}

	/** Shows on the bookmark button whether the current page has a mark. */
	public void refreshBookmarks() {
		View v = findViewById(R.id.txt_bookmark);
		// The instanceof test also covers a layout without txt_bookmark, where findViewById
		// returns null.
		if (v instanceof ImageButton) {
			((ImageButton) v).setImageResource(hasBookmark() ? R.drawable.lite_icon_bookmarks_pressed
					: R.drawable.lite_icon_bookmarks_selector);
		}
	}

	public boolean isLoading() {
		// Loading is shown with the BaseActivity dialog, so any dialog that is showing counts as
		// loading.
		return isDialogShowing();
	}

	public void hideLoading() {
		if (isDialogShowing()) {
			dismissDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu. Only a back press with the menu closed saves the
			// history and leaves.
			if (menuState == 1) {
				hideMenu();
				return true;
			}
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Drops the delayed jump-bar hide and any other pending message, so none of them runs
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
