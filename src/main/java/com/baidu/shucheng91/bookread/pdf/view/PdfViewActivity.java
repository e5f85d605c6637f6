/*
 * Hosts the PDF reader screen: it opens the file given by an intent extra or saved state, builds a
 * paged reader view over a PdfParser, and overlays a top bar and a bottom jump panel that act as
 * the menu. Launching goes through open(), which passes a one-based page that onCreate turns into
 * the zero-based index the reader view uses. A locked file first shows a password dialog, and the
 * views are built only once the page count is known. Bookmarks, outline titles and reading history
 * are all keyed by the file path and the one-based current page, and onPause writes the history
 * record that the next launch reads back.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.SuperViewerActivity;
import com.baidu.shucheng91.bookread.pdf.OutlineData;
import com.baidu.shucheng91.bookread.pdf.OutlineItem;
import com.baidu.shucheng91.bookread.pdf.PdfParser;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.view.SeekBarHelper;
import com.baidu.shucheng91.util.KeyboardHelper;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.setting.ReadSettings;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.ReaderEnvironment;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.LiteDialog;
import com.fenlatra.lite.ui.book.BookBroadcasts;

import java.util.Locale;

public class PdfViewActivity extends SuperViewerActivity {
	/**
	 * Preference key names; only saveInstanceStateKey is read and written in this class, in
	 * onCreate and restorePreferences.
	 */
	public static String orientationKey = "pl_orientation";
	public static String saveInstanceStateKey = "is_save_instance_state";
	volatile int pendingPage;
	int pageCount;
	PdfParser pdfParser;
	ReaderView readerView;
	private String bookName;
	SeekBar pageSeekBar;
	private TextView percentText;
	String filePath;
	private LiteDialog.Builder dialogBuilder;
	private Button backButton;
	private Button forwardButton;
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Zero-based page index that the reader view is first positioned on; the extras and saved
	 * state carry it one-based.
	 */
	int sectionOffset;
	EditText passwordInput;
	/**
	 * True while the menu overlays are open; it decides what the back and menu keys do and whether
	 * onResume re-posts to the handler.
	 */
	boolean menuShown;
	private final int defaultSize = 3;
	private FrameLayout rootLayout;
	View bookmarkView;
	private View jumpPanel;
	/**
	 * Guards the screen-off receiver so that it is registered once in onCreate and unregistered at
	 * most once in onDestroy.
	 */
	private boolean receiverRegistered2;
	com.baidu.shucheng91.common.ViewHelper viewHelper;
	EditText jumpEdit;
	private TextView jumpCount;

	ReadMode readMode = ReadMode.DEFAULT;

	/**
	 * Back/forward page history; its canGoBack and canGoForward results drive the nav buttons in
	 * updateNavButtons.
	 */
	PageHistory pageNavigator = new PageHistory();
	private ReaderView.ReaderViewListener readerListener = new PdfReaderViewListener(this);
	private TextWatcher jumpTextWatcher = new JumpTextWatcher(this);
	private SeekBar.OnSeekBarChangeListener seekBarListener = new PageSeekBarListener(this);
	private View.OnClickListener clickListener = new MenuClickListener(this);

	private com.baidu.shucheng91.common.ViewHelper.Callback orientationListener = new ViewHelperCallback(this);
	
	Handler handler = new PdfHandler(this);

	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

	@Override
	public void onCreate(Bundle myBundle) {
		// The no-title feature is requested before super.onCreate and before any content view is
		// set, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(myBundle);
		dialogBuilder = new LiteDialog.Builder(this);
		showStatus = false;
		if (myBundle == null) {
			filePath = getIntent().getStringExtra("absolutePath");
			// The extra is one-based and defaults to 1, so a missing extra opens index 0.
			sectionOffset = getIntent().getIntExtra("sectOffset", 1) - 1;
			
			// When the stored flag is set, the page from reading history replaces the extra, and
			// the flag is then written back as false so later launches use the extra again.
			if(getSharedPreferences("SYSTEM_SETTING", 0).getBoolean(saveInstanceStateKey, false)) {
				sectionOffset = getSavedPosition(filePath) - 1;
				restorePreferences(false);
			}
			
		} else {
			filePath = myBundle.getString("absolutePath");
			sectionOffset = myBundle.getInt("sectOffset", 1) - 1;
		}
		{
			// Takes the file name without its folder or ".pdf" ending: for "/sdcard/books/A.pdf"
			// the last four characters are cut to give "/sdcard/books/A", and the text after the
			// last '/' gives "A".
			int lastSep = filePath.lastIndexOf('/');
			int lastPdf = (filePath.lastIndexOf(".pdf") != -1 ? filePath.length() - 4 : -1);
			if (lastPdf != -1)
				lastPdf = filePath.substring(0, lastPdf).length();
			else
				lastPdf = filePath.length();
			String nameBook = (lastPdf != -1 ? filePath.substring(0, lastPdf)
					: filePath);
			this.bookName = (lastSep != -1 ? nameBook.substring(lastSep + 1)
					: nameBook);
		}
		// Outline data is held statically, so it is cleared here so that the outline of a
		// previously opened book is not reused.
		OutlineData.clear();
		try {
			// A parser failure is only logged; the null check below then shows an open error and
			// finishes.
			pdfParser = PdfParser.createPdfParser(filePath);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
		hideAnimation.setDuration(200);
		showAnimation.setDuration(200);

		ReaderEnvironment.getInstance().init();

		// Three outcomes: no parser closes the screen, an encrypted file waits for the password
		// dialog, and otherwise the views are built at once. A negative page count means a parse
		// error.
		if (pdfParser == null) {
			ToastHelper.showOpenError(new Object[] { bookName });
			finish();
		} else if (pdfParser.needsPassword()) {
			showPasswordDialog(myBundle);
		} else {
			pageCount = pdfParser.countPages();
			if (pageCount < 0) {
				ToastHelper.show(R.string.parse_error,
						new Object[] { this.bookName });
				finish();
				return;
			}
			setupViews();
		}

		try {
			// Must run after setupViews so that bookmarkView is set; on the password path it is
			// still null at this point.
			viewHelper = com.baidu.shucheng91.common.ViewHelper.create(this);
			viewHelper.setCallback(orientationListener);
			viewHelper.setViews(new View[] { bookmarkView });
		} catch (Throwable e) {
			LogUtil.error(e);
		}
		screenOrientation = ReadSettings.getInstance().getScreenOrientation();
		setOrientationSaved(screenOrientation);
		{
			if (!receiverRegistered2) {
				receiverRegistered2 = true;
				try {
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					
					registerReceiver(screenOffReceiver, filter);
					
				} catch (Throwable e) {
					LogUtil.printStackTrace(e);
				}
			}
		}

	}

	@Override
	public final BaseActivity.PageType getPageType() {
		return BaseActivity.PageType.pdf_viewer;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (menuShown) {
			// Re-posts message 3123 after 100 ms when the menu was open before the pause.
			handler.sendEmptyMessageDelayed(3123, 100);
		}
		// Keeps window flag bit 1024 in step with the full-screen setting, and writes the
		// attributes back only when the bit actually changes.
		if (ReadSettings.getInstance().isFullScreen()) {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			final boolean showingFullScreen = (attrs.flags & 1024) == 1024;
			if (!showingFullScreen) {
				attrs.flags |= 1024;
				getWindow().setAttributes(attrs);
			}
		} else {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			final boolean showingFullScreen = (attrs.flags & 1024) == 1024;
			if (showingFullScreen) {
				attrs.flags &= ~1024;
				getWindow().setAttributes(attrs);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// Applies an orientation that was changed in settings while this screen was in the
		// background.
		if(screenOrientation != settingHolder.getScreenOrientation()) {
			setOrientationSaved(settingHolder.getScreenOrientation());
		}
	}

	/**
	 * Builds the password prompt. The confirm listener gets the saved-state bundle, so it can
	 * carry on with the same restore data.
	 */
	public final void showPasswordDialog(Bundle myBundle) {
		passwordInput = new EditText(this);
		passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput
				.setTransformationMethod(new PasswordTransformationMethod());
		final LiteDialog dialog = dialogBuilder.create();
		dialog.setTitle(R.string.session_label_enterPassword);
		dialog.setView(passwordInput);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_btn_confirm),
				new PasswordConfirmListener(this, myBundle));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new PasswordCancelListener(this));
		dialog.show();
	}

	/**
	 * Needs pageCount and pdfParser to be ready. The menu_top layout must be added before
	 * name_label is looked up, because that view lives inside it.
	 */
	final void setupViews() {
		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(-16777216);
		setContentView(rootLayout);
		{
			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp1.gravity = Gravity.TOP;
			addContentView(View.inflate(this, R.layout.menu_top, null),
					lp1);
			FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp3.gravity = Gravity.BOTTOM;

			View jump = View
					.inflate(this, R.layout.jump_layout, null);
			addContentView(jump, lp3);
		}
		((TextView) findViewById(R.id.name_label)).setText(this.bookName);

		readerView = new PdfReaderView(this,this);

		rootLayout.addView(readerView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		readerView.setBackgroundColor(-16777216);
		// The adapter renders pages from the parser; the initial index is set before the listener
		// is attached.
		readerView.setAdapter(new PdfPageAdapter(this, pdfParser));
		readerView.setDisplayedViewIndex(sectionOffset);
		readerView.setOnReaderListener(readerListener);

		bookmarkView = findViewById(R.id.bookmark_ayout);
		bookmarkView.setOnClickListener(clickListener);
		bookmarkView.setVisibility(View.GONE);

		jumpPanel = findViewById(R.id.jump_panel);
		jumpPanel.setOnClickListener(clickListener);
		jumpPanel.setVisibility(View.GONE);

		backButton = (Button) findViewById(R.id.button_backwark);
		forwardButton = (Button) findViewById(R.id.button_forware);
		pageSeekBar = (SeekBar) findViewById(R.id.seek);
		percentText = (TextView) findViewById(R.id.tv_percent);
		pageSeekBar.setOnSeekBarChangeListener(seekBarListener);
		SeekBarHelper.setup(pageSeekBar);
		// Leaves the seek range empty until showMenu sets it to pageCount - 1.
		pageSeekBar.setMax(0);
		pageSeekBar.setProgress(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 5300 returns a page in "sectOffset"; when the extra is absent the current page
		// is kept.
		if (requestCode == 5300
				&& resultCode == Activity.RESULT_OK && intent != null) {
			sectionOffset = intent.getIntExtra("sectOffset", getCurrentPage());
			readerView.setDisplayedViewIndex(sectionOffset);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With the menu open, Back only closes the menu and is not passed on, so the activity
			// stays open.
			if (menuShown) {
				hideMenu();
				return false;
			}
			return super.onKeyDown(keyCode, keyEvent);
		case KeyEvent.KEYCODE_MENU:
			if (menuShown) {
				hideMenu();
			} else {
				showMenu();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, keyEvent);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2100 is the page-jump dialog. Android builds it once, and onPrepareDialog
		// refreshes its contents each time it is shown.
		if (id == 2100) {
			View pdf_panel = View
					.inflate(this, R.layout.panel_pdf_jump, null);
			jumpEdit = (EditText) pdf_panel
					.findViewById(R.id.jump_edit);
			jumpEdit.addTextChangedListener(jumpTextWatcher);
			jumpEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			jumpCount = (TextView) pdf_panel
					.findViewById(R.id.jump_count);
			LiteDialog.Builder jump = new LiteDialog.Builder(
					this);
			jump.setTitle(R.string.jump);
			jump.setView(pdf_panel);
			jump.setPositiveButton(R.string.common_btn_confirm,
					new JumpConfirmListener(this));
			jump.setNegativeButton(R.string.cancel, new JumpCancelClickListener(this));
			LiteDialog dialog = jump.create();
			dialog.setOnDismissListener(new JumpDismissListener(this));
			dialog.setOnCancelListener(new JumpCancelListener(this));
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2100) {
			if (jumpEdit != null) {
				// Pre-fills the one-based current page and moves the cursor to the end. With 40
				// pages on index 9 it shows "10" and "/40".
				jumpEdit.setText(Integer.toString(getCurrentPage() + 1));
				if (jumpEdit.getText() instanceof Spannable) {
					Selection.setSelection(jumpEdit.getText(), jumpEdit
							.getText().toString().length());
				}
			}
			if (jumpCount != null) {
				jumpCount.setText(String.format("/%1$d", pageCount));
			}
			KeyboardHelper.hideSoftInputDelayed(jumpEdit, 100L);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("absolutePath", filePath);
		// Stored one-based, matching the intent extra, because onCreate subtracts 1 on restore.
		outState.putInt("sectOffset", getCurrentPage() + 1);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (readerView != null) {
			readerView.resetViews();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Stops the page render executor once the activity finishes, after super.finish.
		RenderExecutors.shutdownExecutor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(viewHelper != null) {
			viewHelper.onMenuHidden(settingHolder.isFullScreen());
		}
		// Nothing is recorded when the views were never built, for example while the password
		// dialog is still open.
		if (readerView == null) {
			return;
		}
		int currentPage = getCurrentPage() + 1;
		
		HistoryDb historyDb = null;
		try {
			historyDb = new HistoryDb();
			historyDb.openDatabase();
			// The old history entry for this path is marked deleted before a new one is saved, so
			// the path keeps a single current entry.
			historyDb.markHistoryDeleted(filePath);
			BookDetail history = new BookDetail();
			history.setTitle(filePath);
			history.setLastRead(0L);
			history.setAuthor(getBookmarkTitle());
			// Progress in thousandths: page 5 of 200 gives 1000 * 5 / 200 = 25. The one-based page
			// goes into status, which getSavedPosition reads back.
			int totalPage = (int)(1000f * currentPage / pageCount);
			history.setBookType(totalPage);
			history.setLastUpdate(System.currentTimeMillis());
			history.setWordCount(currentPage);
			history.setStatus(currentPage);
			historyDb.saveHistory(history);
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			if (historyDb != null) {
				historyDb.closeDatabase();
			}
			// Sent in finally, so listeners are notified even when saving failed.
			BookBroadcasts.sendHistoryChanged(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiverRegistered2) {
			receiverRegistered2 = false;
			try {
				unregisterReceiver(screenOffReceiver);
			} catch (Throwable throwable) {
				LogUtil.printStackTrace(throwable);
			}
		}
		OutlineData.clear();
		if (pdfParser != null) {
			// The parser is released and nulled here, after which updatePageText and
			// getBookmarkTitle skip their parser-dependent branches.
			pdfParser.onDestroy();
			pdfParser = null;
		}
		if (readerView != null)
			readerView.resetViews();
	}

	final void showMenu() {
		menuShown = true;


		// Click listeners are attached only while the menu is shown and are removed in hideMenu.
		if(jumpPanel != null && jumpPanel.getVisibility() != View.VISIBLE) {
			jumpPanel.setVisibility(View.VISIBLE);
			jumpPanel.startAnimation(showAnimation);
		}

		findViewById(R.id.txt_bookmark).setOnClickListener(clickListener);
		findViewById(R.id.txt_content).setOnClickListener(clickListener);
		findViewById(R.id.top_back).setOnClickListener(clickListener);
		if(percentText != null) {
			percentText.setOnClickListener(clickListener);
		}
		if(forwardButton != null) {
			forwardButton.setOnClickListener(clickListener);
		}
		if (backButton != null) {
			backButton.setOnClickListener(clickListener);
		}
		int currentPage = this.getCurrentPage();
		this.refreshPage(currentPage);
		if (pageSeekBar != null) {
			// The seek bar works on zero-based indexes, so 40 pages give a range of 0 to 39.
			pageSeekBar.setMax(pageCount - 1);
			pageSeekBar.setProgress(currentPage);
			pageSeekBar.requestFocus();
		}
		if(viewHelper != null) {
			viewHelper.onMenuShown(settingHolder.isFullScreen());
		}
		if(jumpPanel != null) {
			jumpPanel.requestFocus();
		}
	}

	final void hideMenu() {
		menuShown = false;

		if(jumpPanel != null && jumpPanel.getVisibility() == View.VISIBLE) {
			jumpPanel.setVisibility(View.GONE);
			jumpPanel.startAnimation(hideAnimation);
		}
		findViewById(R.id.txt_bookmark).setOnClickListener(null);
		findViewById(R.id.txt_content).setOnClickListener(null);
		findViewById(R.id.top_back).setOnClickListener(null);
		if(percentText != null) {
			percentText.setOnClickListener(null);
		}
		if(forwardButton != null) {
			forwardButton.setOnClickListener(null);
		}
		if (backButton != null) {
			backButton.setOnClickListener(null);
		}
		if(viewHelper != null) {
			viewHelper.onMenuHidden(settingHolder.isFullScreen());
		}
	}

	/**
	 * A button is enabled when its direction has history, and it is marked selected when it does
	 * not.
	 */
	final void updateNavButtons() {
		if (pageNavigator == null || forwardButton == null || backButton == null)
			return;
		boolean forward = pageNavigator.canGoForward();
		forwardButton.setEnabled(forward);
		forwardButton.setSelected(!forward);

		boolean back = pageNavigator.canGoBack();
		backButton.setEnabled(back);
		backButton.setSelected(!back);
	}

	/**
	 * Refreshes the page label, the bookmark icon and the nav buttons for a zero-based page.
	 */
	final void refreshPage(int page) {
		updatePageText(page);
		if (hasBookmark()) {
			setBookmarkActive();
		} else {
			setBookmarkInactive();
		}
		updateNavButtons();
	}

	final void updatePageText(int page) {
		if (this.pdfParser != null)
			this.percentText.setText(String.format("%1$d/%2$d", page + 1,
					this.pageCount));
	}

	/**
	 * Loads the outline from the parser only once per cleared OutlineData, and trims it after
	 * loading. The position is updated on every call so that title lookups use the current page.
	 */
	final void prepareOutline() {
		if (OutlineData.get().items == null && pdfParser != null) {
			OutlineItem[] outline = pdfParser.getOutline();
			if (outline != null) {
				OutlineData.get().items = outline;
				OutlineData.toTrim();
			}
		}
		OutlineData.get().position = getCurrentPage();
	}

	final void setBookmarkActive() {
		((ImageButton) findViewById(R.id.txt_bookmark))
				.setImageResource(R.drawable.lite_icon_bookmarks_pressed);
	}

	private void setBookmarkInactive() {
		((ImageButton) findViewById(R.id.txt_bookmark))
				.setImageResource(R.drawable.lite_icon_bookmarks_selector);
	}

	/**
	 * Removes the bookmark on the current one-based page. It returns false when there is none or
	 * the delete fails, and the icon is reset only on success.
	 */
	protected final boolean deleteBookmark() {
		if (!hasBookmark())
			return false;
		int position = getCurrentPage() + 1;
		if (deleteBookmark(filePath, position, getBookmarkTitle(), position)) {
			ToastHelper.showShort(R.string.textBrowser_label_deleteSuccess);
			setBookmarkInactive();
			return true;
		}
		return false;
	}

	private boolean hasBookmark() {
		return hasBookmark(filePath, getCurrentPage() + 1);
	}

	// Bookmarks the current page; a result of 1 means added, -1 means failed.
	static void addBookmark(PdfViewActivity activity) {
		int position = activity.getCurrentPage() + 1;
		// The stored fraction is the one-based page over the page count: index 9 of 40 gives 10 /
		// 40 = 0.25. It is 0 when there is no parser.
		int result = saveSortedBookmark(activity.filePath, activity.getBookmarkTitle(),
				activity.pdfParser == null ? 0.0F : (activity.getCurrentPage() + 1.0F) / activity.pageCount,
				position, position);
		if (result == 1) {
			activity.setBookmarkActive();
		} else if (result == -1) {
			LogUtil.trace();
		}
	}

	/**
	 * Prefers the outline title for the current page, and otherwise uses "A[10/40]". It falls back
	 * to the bare book name when the parser or the reader view is missing.
	 */
	final String getBookmarkTitle() {
		String title = this.bookName;
		this.prepareOutline();
		String outlineTitle = OutlineData.getOutlineTitle(getCurrentPage());
		if (!TextUtils.isEmpty(outlineTitle)) {
			title = outlineTitle;
		} else if (pdfParser != null && readerView != null) {
			title = String.format(Locale.getDefault(), "%1$s[%2$d/%3$d]",
					bookName, getCurrentPage() + 1, pageCount);
		}
		return title;
	}

	final int getCurrentPage() {
		// Zero-based; it returns 0 before the reader view exists.
		return (readerView == null ? 0 : readerView.getDisplayedViewIndex());
	}
	
	/**
	 * Returns the one-based page stored as status in reading history, or 0 when there is no record
	 * or reading fails. The database is always closed.
	 */
	private static int getSavedPosition(String path) {
		HistoryDb historyDb  = null;
		int page = 0;
		try {
			historyDb = new HistoryDb();
			historyDb.openDatabase();
			BookDetail history = historyDb.getHistoryRecord(path);
			if(history != null) {
				page = history.getStatus();
			}
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			if(historyDb != null) {
				historyDb.closeDatabase();
			}
		}
		return page;
	}
	/**
	 * Stores the flag with a synchronous commit, so onCreate sees it on the next launch.
	 */
	public final void restorePreferences(boolean saveInstanceState) {
		
		SharedPreferences setting = getSharedPreferences("SYSTEM_SETTING", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(saveInstanceStateKey, saveInstanceState);
		editor.commit();

	}
	
	/**
	 * Turns seeking on the page bar off, and showProgressBar turns it back on.
	 */
	public final void hideProgressBar() {
		SeekBarHelper.setSeekEnabled(pageSeekBar, false);
	}
	
	public final void showProgressBar() {
		SeekBarHelper.setSeekEnabled(pageSeekBar, true);
	}

	public static void noOp() {
	}

	/**
	 * Opens the PDF at path on the page saved in its reading history (the first page when there is
	 * none).
	 */
	public static void open(Activity activity, String path) {
		// A path with no history gives 0 here, which the other overload raises to page 1.
		open(activity, path, getSavedPosition(path));
	}

	/**
	 * Opens the PDF at path on the one-based page (the first page for anything below 1).
	 */
	public static void open(Activity activity, String path, int page) {
		// A null activity or an empty path does nothing.
		if (activity == null || TextUtils.isEmpty(path)) {
			return;
		}
		Intent intent = new Intent(activity, PdfViewActivity.class);
		intent.putExtra("absolutePath", path);
		// The page is kept at 1 or above, so 0 or a negative value opens the first page.
		intent.putExtra("sectOffset", Math.max(page, 1));
		activity.startActivity(intent);
	}
	
	enum ReadMode {
		DEFAULT, HIGHLIGHT, INHIBIT;
	}

}
