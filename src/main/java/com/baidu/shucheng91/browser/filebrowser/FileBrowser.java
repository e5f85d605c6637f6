/*
 * Activity that lets the user browse folders on device storage, open files, search, and run file
 * operations from a long-press menu. onCreate picks the starting directory, wires the views and
 * posts message 7050 to the handler. onResume posts 7030 unless a whole-disk search is shown.
 * showFiles rebuilds displayItems, which backs the list, so a list position is an index into
 * displayItems. Taps go openItem → openFile, which either scans a folder through FileScanRunnable
 * or hands a file to FileOpener. currentDir, lastDir, wholeSearch, selectedItem and operating are
 * shared by all of these, and several exits save currentDir to the "setting" preferences under
 * "last_accessPath".
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.AdaptConfig;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.browser.adapter.FileListAdapter;
import com.baidu.shucheng91.common.ActionMenu;
import com.baidu.shucheng91.common.ServiceConnector;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.statistics.ActionStatistics;
import com.baidu.shucheng91.common.view.TextLengthWatcher;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.download.DownloadServiceConnection;
import com.baidu.shucheng91.download.IDownloadService;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.file.FileOperations;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.DialogBuilder;
import com.fenlatra.lite.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileBrowser extends BaseActivity {

	public final static String pandaReaderPath = CommonUtils
			.getExternalStoragePath()
			+ "/PandaReader/";
	/**
	 * Evaluated once when the class is initialised. chooseOperationMenu compares against this
	 * snapshot, while the rest of the class calls FileResolver.getLibraryPath() afresh each time.
	 */
	public final static String defaultRootPath = FileResolver.getLibraryPath();

	public final static String ndPandaReaderPath = CommonUtils
			.getExternalStoragePath() + "/nd/pandareader/";
	/**
	 * When true, the list holds search results rather than one directory. Items are then addressed
	 * by their full path, openFile leaves currentDir unchanged, and row 0 is a title row instead
	 * of the up-level row.
	 */
	boolean wholeSearch;
	/**
	 * showFiles fills fileItems and folderItems and merges them into displayItems after the header
	 * row. The adapter shows displayItems, so its indexes are list positions.
	 */
	ArrayList<ArrayList<FileItem>> itemGroups = new ArrayList<ArrayList<FileItem>>();
	ArrayList<FileItem> fileItems = new ArrayList<FileItem>(), folderItems = new ArrayList<FileItem>(),
			displayItems = new ArrayList<FileItem>();
	File currentDir;
	/**
	 * Directory or file to return to or highlight. showFiles passes it to the item builders so
	 * they can report the matching name to select.
	 */
	File lastDir = null;
	private boolean fromAddBook;
	/**
	 * List position restored in onResume when lastDir is set, and updated by showFiles and
	 * openItem.
	 */
	int selectedPosition = -1;

	private TextView leftText = null, pathText = null;

	/**
	 * The starting directory is resolved in this order: the intent's "Path" extra if that file
	 * exists; otherwise the library path. The saved "last_accessPath" replaces the library path
	 * only when the library path equals the default one and the saved path still exists.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lib_layout);
		settingHolder = AppSettings.load();
		showAnimation = AnimationUtils.loadAnimation(this,
				R.anim.show_jump_top_anim);
		hideAnimation = AnimationUtils.loadAnimation(this,
				R.anim.hide_jump_top_anim);
		fileHelper = FileOpener.create(this);

		if (getIntent().getExtras() != null) {
			noBack = getIntent().getExtras().getBoolean("noBack");
			final String path = getIntent().getStringExtra("Path");
			if (!TextUtils.isEmpty(path)) {
				final File file = new File(path);
				if (file.exists()) {
					currentDir = file;
				}
			}
		}

		// Example: the library path equals the default, and "last_accessPath" holds an existing
		// folder, so browsing starts in that folder instead of the library root.
		if (currentDir == null) {
			String path = FileResolver.getLibraryPath();
			if (path.equals(FileResolver.getDefaultLibraryPath())) {
				SharedPreferences settings = getSharedPreferences("setting",
						Context.MODE_PRIVATE);
				String p = settings.getString("last_accessPath", null);
				if (p != null) {
					File file = new File(p);
					if (file.exists()) {
						path = p;
					}
				}
				System.gc();
			}
			currentDir = new File(path);
		}

		leftText = (TextView) findViewById(R.id.left_text);
		pathText = (TextView) findViewById(R.id.right_text);
		// Must come after leftText is looked up, because updatePathLabel returns early while
		// leftText is null.
		updatePathLabel();
		((View) findViewById(R.id.custom_title).getParent()).setPadding(0, 0,
				0, 0);
		((TextView) findViewById(R.id.name_label))
				.setText(R.string.localfile);

		searchPanel = findViewById(R.id.panel_search);
		keywordEdit = (EditText) findViewById(R.id.keyword_text);
		// Either watcher refreshes the search button label after each edit; the length-limited one
		// is chosen when AdaptConfig reports isChinaMobileMm.
		TextWatcher textWatcher = AdaptConfig.getInstance()
				.isChinaMobileMm() ? new LengthLimitedSearchWatcher(
				keywordEdit) : new SearchTextWatcher();
		keywordEdit.addTextChangedListener(textWatcher);
		keywordEmpty = TextUtils.isEmpty(keywordEdit.getText());

		searchButton = (Button) findViewById(R.id.btn_search_start);
		// The button reads "cancel" while the keyword box is empty and switches to the other label
		// once text is entered.
		searchButton
				.setText(keywordEmpty ? R.string.cancel : R.string.label_third_website_browser);
		searchButton.setOnClickListener(searchStartListener);

		ListView list = (ListView) findViewById(R.id.list);
		list.setFastScrollEnabled(true);
		list.setSelection(0);
		list.setDivider(getResources().getDrawable(
				R.color.transparent));
		list.setDividerHeight(0);
		list.setFadingEdgeLength(0);
		list.setFooterDividersEnabled(true);
		list.setOnTouchListener(touchListener);
		list.setOnItemLongClickListener(itemLongClickListener);
		list.setOnItemClickListener(itemClickListener);

		TextView btnBack = (TextView) findViewById(R.id.common_back);
		btnBack.setBackgroundResource(R.drawable.lite_icon_back_selector);
		btnBack.setText("");
		btnBack.setOnClickListener(backClickListener);
		TextView rightView = (TextView) findViewById(R.id.right_view);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText("");
		rightView.setOnClickListener(rightViewClickListener);

		int wifiLabel = AdaptConfig.getInstance().isChangeToWlan()
				? R.string.menu_wlan : R.string.menu_wifi;
		// The three arrays are read by position, so the label, icon and listener at the same index
		// belong to one menu entry.
		actionMenu = new ActionMenu(this, new int[] {
				R.string.menu_search, R.string.menu_lib_sort, wifiLabel },
				new int[] {R.drawable.search_selector,
						R.drawable.sort_selector, R.drawable.wifi_selector },
				new View.OnClickListener[] { searchClickListener,
						sortClickListener, wifiClickListener });
		handler.sendEmptyMessage(7050);

		fromAddBook = getIntent().getBooleanExtra("FromAddbook", false);

		// The scan-scope dialog opens at once. It is kept in progressDialog, so onDestroy cancels
		// it, and openFile runs folder scans directly while it is showing.
		if (fromAddBook) {
			showSearchScopeDialog();
		}
	}

	final void showSearchScopeDialog() {
		final DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(
				this);
		builder.setTitle(R.string.menu_search_whole_disk)
				.setItems(R.array.list_whole_search,
						new ScanModeDialogListener(this)).setNegativeButton(
						R.string.cancel,
						new CancelScanDialogListener(this));
		progressDialog = builder.show();
	}

	/**
	 * Null-guarded copy of the button-label refresh, usable before the views exist.
	 */
	static void updateSearchButton(final FileBrowser browser) {
		if (browser.keywordEdit != null && browser.searchButton != null) {
			browser.keywordEmpty = TextUtils.isEmpty(browser.keywordEdit.getText());
			browser.searchButton
					.setText(browser.keywordEmpty ? R.string.cancel : R.string.label_third_website_browser);
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// The action menu gets the first look at every touch; when it consumes one, the views
		// below never receive it.
		return (actionMenu != null && actionMenu.handleTouch(event))
				|| super.dispatchTouchEvent(event);
	}

	static void readSearchKeyword(final FileBrowser browser) {
		browser.searchKeyword = browser.keywordEdit.getText().toString();
	}

	/**
	 * Requires onCreate to have run, since keywordEdit and searchButton are used without null
	 * checks. Clearing the text also triggers the installed watcher.
	 */
	final void resetSearch() {
		searchKeyword = "";
		keywordEdit.setText("");
		keywordEmpty = TextUtils.isEmpty(keywordEdit.getText());
		searchButton
				.setText(keywordEmpty ? R.string.cancel : R.string.label_third_website_browser);
	}

	/**
	 * Empties the item lists, and drops displayItems and itemGroups. Any dialog held in
	 * progressDialog is cancelled before the activity goes away.
	 */
	@Override
	public void onDestroy() {
		if (folderItems != null) {
			folderItems.clear();
		}
		if (fileItems != null) {
			fileItems.clear();
		}
		if (displayItems != null) {
			displayItems.clear();
			displayItems = null;
		}
		if (itemGroups != null) {
			itemGroups.clear();
			itemGroups = null;
		}
		fileHelper = null;
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// lastDir is only set after something was opened, so the saved position is restored only
		// after a return from a folder or file.
		if (lastDir != null) {
			ListView list = (ListView) findViewById(R.id.list);
			list.setSelection(selectedPosition);
		}
		// Skipped during a whole-disk search, so the search results are not replaced by a
		// directory listing on return.
		if (!wholeSearch) {
			handler.sendEmptyMessage(7030);
		}
		// A fresh connection is bound on every resume; onPause unbinds it.
		downloadListener = new DownloadStateTracker(this);
		serviceBound = ServiceConnector.getInstance().bind(
				getApplicationContext(), DownloadManagerService.class,
				downloadListener);
	}

	/**
	 * Outside a search, shows the library label followed by the absolute path of currentDir.
	 * During a search, shows the search title with an empty path.
	 */
	final void updatePathLabel() {
		if (leftText == null) {
			return;
		}
		if (wholeSearch) {
			leftText.setText(R.string.menu_search_whole_disk);
			pathText.setText("");
		} else {
			String message = getString(R.string.common_label_bookStore) + ": ";
			String path = currentDir.getAbsolutePath();
			leftText.setText(message);
			pathText.setText(path);
		}
	}

	/**
	 * Up-navigation cases: with noBack the activity simply finishes. In a search, it leaves the
	 * search and reopens lastDir. At a storage root or at "/", it saves the path and finishes.
	 * Anywhere else, it opens the parent folder.
	 */
	final void goUp() {
		if (noBack) {
			finish();
		} else {
			if (wholeSearch) {
				wholeSearch = false;
				searchScopeIndex = -1;
				openFile(lastDir);
			} else {
				if (currentDir.getParent() != null) {
					// The path is saved only when the library path is the default one and
					// currentDir does not start with the secondary library path, compared
					// case-insensitively in the default locale.
					if (FileOpener.isStorageRoot(currentDir)) {
						String message = FileResolver.getLibraryPath();
						if (message.equals(FileResolver.getDefaultLibraryPath())) {
							message = currentDir.getAbsolutePath();
							if (!message
									.toLowerCase(Locale.getDefault())
									.startsWith(
											FileResolver.getSecondaryLibraryPath()
													.toLowerCase(
															Locale.getDefault()))) {
								SharedPreferences settings = getSharedPreferences(
										"setting", Context.MODE_PRIVATE);
								settings.edit()
										.putString("last_accessPath", message)
										.commit();
							}
							System.gc();
						}
						finish();
					} else {
						openFile(this.currentDir.getParentFile());
					}
				} else if (File.separator
						.equals(currentDir.getAbsolutePath())) {
					String message = FileResolver.getLibraryPath();
					if (message.equals(FileResolver.getDefaultLibraryPath())) {
						message = currentDir.getAbsolutePath();
						if (!message.toLowerCase(Locale.getDefault())
								.startsWith(
										FileResolver.getSecondaryLibraryPath().toLowerCase(
												Locale.getDefault()))) {
							SharedPreferences settings = getSharedPreferences(
									"setting", Context.MODE_PRIVATE);
							settings.edit()
									.putString("last_accessPath", message)
									.commit();
						}
						System.gc();
					}
					this.finish();
				}
			}
		}
	}

	static void navigate(final FileBrowser browser, final File file) {
		browser.openFile(file);
	}

	/**
	 * A missing or null file only shows a toast. For a folder, lastDir becomes the old currentDir
	 * before the scan, so the listing can highlight where the user came from. Every existing file
	 * or folder ends with operating cleared, which re-enables openItem.
	 */
	private void openFile(final File file) {
		if (file != null && file.exists()) {
			String name = file.getName().toLowerCase(Locale.getDefault());
			if (!name.startsWith("readme")) {
			} else {
				ActionStatistics.record(27);
			}
			if (file.isDirectory()) {
				lastDir = currentDir;
				// During a search currentDir stays put, so the search scope and path label are
				// unaffected by entering a result folder.
				currentDir = wholeSearch ? currentDir : file;
				if (name.equals(FileResolver.getDefaultLibraryPath().toLowerCase(Locale.getDefault())
						+ "/download")
						|| name.equals(FileResolver.getSecondaryLibraryPath().toLowerCase(
								Locale.getDefault())
								+ "/download")) {
					ActionStatistics.record(25);
				} else if (name.equals(FileResolver.getDefaultLibraryPath().toLowerCase(
						Locale.getDefault())
						+ "txt")
						|| name.equals(FileResolver.getSecondaryLibraryPath().toLowerCase(
								Locale.getDefault())
								+ "txt")) {
					ActionStatistics.record(26);
				}
				Runnable action = new FileScanRunnable(this, file);
				// While the scope dialog is showing, the scan runs on this thread right away;
				// otherwise it goes through runWhenReady.
				if (progressDialog != null && progressDialog.isShowing()) {
					action.run();
				} else {
					runWhenReady(action);
				}
			} else {
				fileHelper.openFile(file);
				// During a search, opening a non-archive file keeps lastDir, which still points at
				// the folder from before the search. In every other case lastDir becomes the file,
				// so the next listing can select it.
				lastDir = !FileOpener.isArchive(name) && wholeSearch ? lastDir
						: file;
				// Same save rule as goUp, so reopening the browser can resume in the folder that
				// held the opened file.
				String message = FileResolver.getLibraryPath();
				if (message.equals(FileResolver.getDefaultLibraryPath())) {
					String path = currentDir.getAbsolutePath();
					if (!path.toLowerCase(Locale.getDefault()).startsWith(
							FileResolver.getSecondaryLibraryPath().toLowerCase(Locale.getDefault()))) {
						SharedPreferences settings = getSharedPreferences(
								"setting", Context.MODE_PRIVATE);
						settings.edit().putString("last_accessPath", path)
								.commit();
					}
				}
			}
			operating = false;
		} else {
			ToastUtil.show(R.string.file_not_exist);
		}
	}

	/**
	 * Id 0 builds a loading dialog that cannot be cancelled. Id 6030 builds the scan-scope list,
	 * and 6020 the sort list with the current sort type checked. Any other id yields null.
	 */
	protected Dialog onCreateDialog(final int id) {
		DialogBuilder dialog = null;
		switch (id) {
		case 0:
			LoadingDialog progressDialog = new LoadingDialog(
					this);
			progressDialog.setMessage(getString(R.string.common_message_isLoading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;

		case 6030:
			final DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(
					this);
			builder.setTitle(R.string.menu_search_whole_disk)
					.setItems(R.array.list_whole_search,
							new FolderScanDialogListener(this)).setNegativeButton(
							R.string.cancel,
							new CancelFolderScanListener(this));
			dialog = builder.create();
			break;

		case 6020:
			dialog = new DialogBuilder.AlertDialogBuilder(this)
					.setTitle(R.string.menu_lib_sort)
					.setSingleChoiceItems(R.array.list_sort_type,
							AppSettings.getInstance().getSortType(),
							new SortTypeListener(this))
					.setNegativeButton(R.string.cancel, cancelListener).create();
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Acts only when the panel is hidden. It clears the keyword first, then animates the panel in
	 * and asks for the soft keyboard after 250 ms.
	 */
	static void showSearchPanel(final FileBrowser browser) {
		if (browser.searchPanel.getVisibility() != View.VISIBLE) {
			browser.resetSearch();
			browser.searchPanel.setVisibility(View.VISIBLE);
			browser.searchPanel.startAnimation(browser.showAnimation);
			browser.keywordEdit.requestFocus();
			CommonUtils.showSoftInput(browser.keywordEdit, 250L);
		}
	}

	/**
	 * Mirror of showSearchPanel; acts only while the panel is visible.
	 */
	final void hideSearchPanel() {
		if (searchPanel.getVisibility() == View.VISIBLE) {
			searchPanel.setVisibility(View.GONE);
			searchPanel.startAnimation(hideAnimation);
			keywordEdit.clearFocus();
			CommonUtils.hideSoftInput(keywordEdit);
		}
	}

	/**
	 * Picks the long-press menu for the item at selectedItem, which must be a valid displayItems
	 * index. Otherwise only an error toast appears.
	 */
	static void chooseOperationMenu(final FileBrowser browser) {
		if (browser.selectedItem >= 0
				&& browser.selectedItem < browser.displayItems.size()) {
			FileItem item = browser.displayItems.get(browser.selectedItem);
			String name = item.getName();
			int menuId;
			// reserved folders and readme files in the library root
			if (browser.currentDir.getAbsolutePath().endsWith(defaultRootPath)
					&& (name.equals("Images") || name.equals("RSS")
							|| name.equals("TXT") || name.equals("covers")
							|| name.equals("download") || name.toLowerCase(
							Locale.getDefault()).startsWith("readme"))) {
				menuId = R.array.fileoperations_2;
			} else {
				String path = item.getPath();
				File file = new File(path);
				// The first four characters of the library path are dropped before the substring
				// test. For example, a library path "/mnt/sdcard/lib" becomes "/sdcard/lib", and
				// any item path containing that text counts as inside the library.
				if (path.indexOf(FileResolver.getLibraryPath().substring(4)) != -1) {
					if (!file.isDirectory()) {
						// Library files that isNotLibFile accepts get the _1 menus, and the others
						// get the _4 menus. Both return at once, without reaching the shared call
						// below.
						if (browser.isNotLibFile()) {
							browser.showOperationMenu(browser.wholeSearch ? R.array.fileoperations_1_wholesearch
									: R.array.fileoperations_1);
							return;
						}
						browser.showOperationMenu(browser.wholeSearch ? R.array.fileoperations_4_wholesearch
								: R.array.fileoperations_4);
						return;
					}
					menuId = R.array.fileoperations_3;
				} else {
					menuId = file.isDirectory() ? R.array.fileoperations_not_lib_folder
							: browser.wholeSearch ? R.array.fileoperations_not_lib_file_wholesearch
									: R.array.fileoperations_not_lib_file;
				}
			}
			browser.showOperationMenu(menuId);
		} else {
			ToastUtil.show(R.string.operation_error);
		}
	}

	// maps the clicked position of a shortened menu to the full operation index
	static int adjustOperationIndex(final int menuId, int which) {
		// Worked examples: for fileoperations_1_wholesearch, click 0 gives 1 and click 1 gives 3.
		// For fileoperations_4_wholesearch, which + 2 > 1 holds for any click 0 or above, so click
		// 0 gives 3. For fileoperations_not_lib_file_wholesearch, clicks 0 and 1 stay, and 2 gives
		// 3. Menus not listed are returned unchanged.
		switch (menuId) {
		case R.array.fileoperations_1:
			which++;
			break;
		case R.array.fileoperations_1_wholesearch:
			if (which + 1 > 1) {
				which += 2;
				break;
			}
			which++;
			break;
		case R.array.fileoperations_4:
			which += 2;
			break;
		case R.array.fileoperations_4_wholesearch:
			if (which + 2 > 1) {
				which += 3;
				break;
			}
			which += 2;
			break;
		case R.array.fileoperations_3:
			which++;
			break;
		case R.array.fileoperations_not_lib_file_wholesearch:
			if (which > 1) {
				which++;
			}
			break;
		default:
			break;
		}
		return which;
	}

	static void startMove(final FileBrowser browser, final File src,
			final File des) {
		browser.moveFile(src, des);
	}

	/**
	 * Null source or destination does nothing. Otherwise an ImportBookRunnable is scheduled
	 * through runWhenReady rather than run here.
	 */
	private void moveFile(final File src, final File des) {
		if (src == null || des == null) {
			return;
		}
		Runnable importAction = new ImportBookRunnable(this, src, des);
		runWhenReady(importAction);
	}

	/**
	 * which selects the action: 0 imports the selected item into the library, 1 renames, 2 creates
	 * a folder, 3 deletes and 4 shares. Only branch 0 checks selectedItem against displayItems.
	 */
	static void performOperation(final FileBrowser browser, final int which) {
		if (which == 0) {
			if (browser.selectedItem >= 0
					&& browser.selectedItem < browser.displayItems.size()) {
				String name = browser.displayItems.get(browser.selectedItem).getName();
				String desPath = FileResolver.getLibraryPath() + "/" + name;
				// Search results carry their own full path, while directory rows are rebuilt from
				// currentDir and the name.
				String srcPath = browser.wholeSearch ? browser.displayItems.get(
						browser.selectedItem).getPath() : browser.currentDir + "/" + name;
				File src = new File(srcPath);
				File des = new File(desPath);
				// An existing destination asks for confirmation, and DeleteConfirmListener
				// receives both files. Otherwise the move starts at once.
				if (des.exists()) {
					DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(
							browser.activity);
					builder.setTitle(R.string.fileexit_isoverride);
					builder.setPositiveButton(R.string.common_btn_confirm,
							new DeleteConfirmListener(browser, src, des));
					builder.setNegativeButton(R.string.cancel,
							new CloseDialogListener(browser));
					builder.show();
				} else {
					browser.moveFile(src, des);
				}
			} else {
				ToastUtil.show(R.string.operation_error);
			}
		} else if (which == 1) {
			String name = browser.displayItems.get(browser.selectedItem).getName();
			// Items whose description mentions ndl or ndb only show a hint and cannot be renamed.
			if (!browser.isNotLibFile()) {
				ToastUtil.show(R.string.hint_rename_bookonline);
			} else {
				LinearLayout content = (LinearLayout) View.inflate(browser,
						R.layout.filerenameview, null);
				EditText fileName = (EditText) content
						.findViewById(R.id.newfilename);
				if (AdaptConfig.getInstance().isChinaMobileMm()) {
					fileName.addTextChangedListener(new TextLengthWatcher(
							fileName, 255));
				}
				Dialog dialog = new DialogBuilder.AlertDialogBuilder(browser)
						.setTitle(R.string.filerenamelabel)
						.setView(content)
						.setPositiveButton(R.string.common_btn_confirm,
								new RenameConfirmListener(browser, fileName))
						.setNegativeButton(R.string.cancel,
								new RenameCancelListener(browser, fileName))
						.create();
				dialog.show();
				if (browser.selectedItem >= 0
						&& browser.selectedItem < browser.displayItems.size()) {
					String path = browser.currentDir + "/" + name;
					// Files are pre-filled without their extension and folders with the full name.
					// For example, "book.txt" becomes "book", and the cursor is placed at the end.
					String baseName = !new File(path).isDirectory() ? name
							.substring(0, name.lastIndexOf(".")) : name;
					EditText input = (EditText) dialog
							.findViewById(R.id.newfilename);
					input.setText(baseName);
					Selection.setSelection(input.getText(), input.getText()
							.length());
				} else {
					dialog.dismiss();
					ToastUtil.show(R.string.operation_error);
				}
			}
		} else if (which == 2) {
			// A new folder needs a real current directory, so it is refused during a whole-disk
			// search.
			if (browser.wholeSearch) {
				ToastUtil.show(R.string.operate_invalid);
			} else {
				browser.createFolderDialog().show();
			}
		} else if (which == 3) {
			String path;
			if (browser.wholeSearch) {
				path = browser.displayItems.get(browser.selectedItem).getPath();
			} else {
				String name = browser.displayItems.get(browser.selectedItem).getName();
				path = browser.currentDir + "/" + name;
			}
			File file = new File(path);
			// The confirmation text comes from FileOperations.getDeleteMessage, and
			// DeleteFileListener receives the file.
			String message = FileOperations.getDeleteMessage(file, browser);
			new DialogBuilder.AlertDialogBuilder(browser)
					.setTitle(R.string.delete_hint)
					.setMessage(message)
					.setPositiveButton(R.string.common_btn_confirm,
							new DeleteFileListener(browser, file))
					.setNegativeButton(R.string.cancel,
							new CloseDialogListener(browser)).create().show();
		} else if (which == 4) {
			String path = browser.displayItems.get(browser.selectedItem).getPath();
			File file = new File(path);
			FileOperations.shareFile(browser.activity, file);
		}
	}

	/**
	 * The menu id is passed to OperationDialogListener so it can read clicks per menu. The dismiss
	 * listener is attached after show.
	 */
	final void showOperationMenu(final int menuId) {
		operationDialog = new DialogBuilder.AlertDialogBuilder(this)
				.setTitle(R.string.fileoperationtitle)
				.setItems(menuId,
						new OperationDialogListener(this, menuId)).setNegativeButton(
						R.string.cancel, cancelListener).create();
		operationDialog.show();
		operationDialog
				.setOnDismissListener(new DialogDismissListener(this));
	}

	/**
	 * Reads the description of the item at selectedItem, which the caller must keep in range.
	 * Returns false when it contains "ndl" or "ndb".
	 */
	final boolean isNotLibFile() {
		String mimeType = displayItems.get(selectedItem)
				.getDescription(this);
		return (mimeType.indexOf("ndl") == -1 && mimeType.indexOf("ndb") == -1);
	}

	/**
	 * The name box is limited through TextLengthWatcher with 255 under isChinaMobileMm. Cancel
	 * goes to ClearInputListener with the same box.
	 */
	final Dialog createFolderDialog() {
		LinearLayout content = (LinearLayout) View.inflate(this,
				R.layout.createfolderview, null);
		final EditText folderName = (EditText) content
				.findViewById(R.id.newfoldername);
		if (AdaptConfig.getInstance().isChinaMobileMm()) {
			folderName.addTextChangedListener(new TextLengthWatcher(folderName,
					255));
		}
		return new DialogBuilder.AlertDialogBuilder(this)
				.setTitle(R.string.createfolderlabel)
				.setView(content)
				.setPositiveButton(R.string.common_btn_confirm,
						new CreateFolderListener(this, folderName)).setNegativeButton(
						R.string.cancel,
						new ClearInputListener(this, folderName))
				.create();
	}

	static void resetListDivider(final FileBrowser browser) {
		ListView list = (ListView) browser.findViewById(R.id.list);
		list.setDivider(browser.getResources().getDrawable(R.color.transparent));
		list.setDividerHeight(0);
		list.setCacheColorHint(0);
	}

	/**
	 * Rebuilds every list from scratch and marks fileList as not filled, then adds a header row.
	 * The header is the result title during a search, or the up-level row below a storage root.
	 * Folders and files follow, and the list gets a new adapter each call.
	 */
	static void showFiles(final FileBrowser browser, final File[] files) {
		browser.fileList.clear();
		browser.fileListFilled = false;
		browser.fileItems.clear();
		browser.folderItems.clear();
		browser.itemGroups.clear();
		browser.displayItems.clear();
		if (browser.wholeSearch) {
			int count = files.length;
			// Scope text is added only for an index above 0, so index 0 and the reset value -1
			// both give an empty scope in the title.
			String scope = browser.searchScopeIndex > 0 ? browser.getResources()
					.getStringArray(R.array.list_whole_search)[browser.searchScopeIndex]
					: "";
			String title = browser.getString(R.string.title_hint_result,
					Integer.valueOf(count), scope);
			FileItem titleItem = new FileItem(null, title, null);
			browser.displayItems.add(titleItem);
		} else if (browser.currentDir.getParent() != null
				&& !FileOpener.isStorageRoot(browser.currentDir)) {
			FileItem upItem = new FileItem(browser.getResources().getDrawable(
					R.drawable.uplevel),
					browser.getString(R.string.menu_up_level), null);
			browser.displayItems.add(upItem);
		}
		ArrayList<File> folders = new ArrayList<File>();
		ArrayList<File> plainFiles = new ArrayList<File>();
		// During a search, the split is done against the library path instead of currentDir.
		FileOpener.splitAndSortFiles(browser.wholeSearch ? new File(FileResolver.getLibraryPath())
				: browser.currentDir, files, plainFiles, folders);
		String selectedName = FileOpener.buildFileItems(plainFiles,
				browser.fileItems, browser.lastDir);
		String selectedFolder = FileOpener.buildFolderItems(folders,
				browser.folderItems, browser.lastDir);
		FileOpener.mergeLists(browser.displayItems, browser.folderItems,
				browser.fileItems);
		// A matching file name takes priority over a matching folder. With neither, the name is
		// null and no row is selected.
		if (TextUtils.isEmpty(selectedName)) {
			if (!TextUtils.isEmpty(selectedFolder)) {
				selectedName = selectedFolder;
			} else {
				selectedName = null;
			}
		}
		int position = FileOpener.indexOfName(browser.displayItems, selectedName);
		FileListAdapter adapter = new FileListAdapter(browser);
		adapter.setItems(browser.displayItems);
		ListView list = (ListView) browser.findViewById(R.id.list);
		list.setAdapter(adapter);
		if (position != -1) {
			browser.selectedPosition = position;
			list.setSelection(position);
		}
	}

	/**
	 * Ignored while another open is in progress, and for row 0 during a search, which is the title
	 * row. The up-level row is recognised by its displayed text.
	 */
	static void openItem(final FileBrowser browser, final int position) {
		if (!browser.operating && (!browser.wholeSearch || position != 0)) {
			browser.operating = true;
			if (browser.displayItems.get(position).getName()
					.equals(browser.getString(R.string.menu_up_level))) {
				browser.goUp();
			} else {
				File file;
				if (browser.wholeSearch) {
					file = new File(browser.displayItems.get(position).getPath());
				} else {
					file = new File(browser.currentDir.getAbsolutePath() + '/'
							+ browser.displayItems.get(position).getName());
				}
				// On success, openFile clears operating itself. Every other path clears it below,
				// so a missing file does not lock out later taps.
				if (file.exists()) {
					browser.selectedPosition = position;
					browser.openFile(file);
					return;
				}
				// The toast is skipped for row 0.
				if (position > 0) {
					ToastUtil.show(R.string.file_not_exist);
				}
			}
			browser.operating = false;
		}
	}

	/**
	 * Leaves a search by reopening lastDir, or else saves the path under the same rule as goUp and
	 * finishes. Always reports the key as handled.
	 */
	protected final boolean handleBackKey() {
		if (wholeSearch) {
			wholeSearch = false;
			searchScopeIndex = -1;
			openFile(lastDir);
		} else {
			String message = FileResolver.getLibraryPath();
			if (message.equals(FileResolver.getDefaultLibraryPath())) {
				message = currentDir.getAbsolutePath();
				if (!message.toLowerCase(Locale.getDefault()).startsWith(
						FileResolver.getSecondaryLibraryPath().toLowerCase(Locale.getDefault()))) {
					SharedPreferences settings = getSharedPreferences("setting",
							Context.MODE_PRIVATE);
					settings.edit().putString("last_accessPath", message)
							.commit();
				}
				System.gc();
			}
			this.finish();
		}
		return true;
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean processed = true;

		// While an open is in progress, any key only clears the FileOpener cache, and the key is
		// still reported as handled.
		if (operating) {
			FileOpener.clearCache();
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (actionMenu == null) {
					return super.onKeyDown(keyCode, event);
				}
				if (actionMenu.isShowing()) {
					actionMenu.hide();
				} else {
					// The menu opens only while the search panel is hidden.
					if (searchPanel != null
							&& searchPanel.getVisibility() != View.VISIBLE) {
						actionMenu.show(this);
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (actionMenu != null && actionMenu.isShowing()) {
					actionMenu.hide();
				} else if (searchPanel != null
						&& searchPanel.getVisibility() == View.VISIBLE) {
					wholeSearch = false;
					searchScopeIndex = -1;
					CommonUtils.hideKeyboard(this);
					resetSearch();
					hideSearchPanel();
				} else {
					handleBackKey();
				}
			} else {
				processed = super.onKeyDown(keyCode, event);
			}
		}

		return processed;
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 989 with result 45 or 82 reopens the viewer with the returned extras plus
		// fileList. Result 82 also marks it as coming from the browser with auto-split. Both
		// branches read data's extras without a null check.
		if (requestCode == 989) {
			Bundle arguments = null;
			if (resultCode == 45) {
				arguments = data.getExtras();
				arguments.putStringArrayList("fileList", fileList);
				final Intent intent = new Intent(this, TextViewerActivity.class);
				intent.putExtras(arguments);
				startActivity(intent);
			} else if (resultCode == 82) {
				arguments = data.getExtras();
				arguments.putStringArrayList("fileList", fileList);
				arguments.putString("from", "filebrowser");
				arguments.putString("autosplitstring", "autosplit");
				final Intent intent = new Intent(this, TextViewerActivity.class);
				intent.putExtras(arguments);
				startActivity(intent);
			}
		} else if (requestCode == 10000) {
			if (resultCode == RESULT_OK) {
				final Intent intent = new Intent(this, TextViewerActivity.class);
				intent.putExtras(data);
				intent.putExtra("from", "filebrowser");
				intent.putExtra("sectOffset", 0);
				startActivity(intent);
			}
		} else if (requestCode == 10010 && resultCode == RESULT_OK) {
			final Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtras(data);
			intent.putExtra("from", "filebrowser");
			intent.putExtra("sectOffset", 0);
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-applies the list's current selection each time the window gains or loses focus.
		ListView file = (ListView) findViewById(R.id.list);
		int pos = file.getSelectedItemPosition();
		file.setSelection(pos);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (serviceBound) {
			ServiceConnector connector = ServiceConnector.getInstance();
			Context applicationContext = getApplicationContext();
			DownloadServiceConnection listener = downloadListener;
			// The service is allowed to stop only when DownloadDatabase reports that nothing is
			// downloading.
			boolean stopService = !DownloadDatabase.isDownloading();
			connector.unbind(applicationContext, DownloadManagerService.class,
					listener, stopService);
		}
	}

	/**
	 * Set from the box by readSearchKeyword and cleared by resetSearch.
	 */
	String searchKeyword;
	/**
	 * Mirrors whether the keyword box is empty; it decides the search button label.
	 */
	boolean keywordEmpty;
	View searchPanel;
	private Button searchButton;
	EditText keywordEdit;
	private Animation hideAnimation;
	Animation showAnimation;
	FileOpener fileHelper;
	private boolean noBack, serviceBound;
	private DownloadServiceConnection downloadListener;
	private View.OnClickListener backClickListener = new GoUpClickListener(this);
	private View.OnClickListener wifiClickListener = new RefreshClickListener(this);
	private View.OnClickListener sortClickListener = new ShowDeleteDialogListener(this);
	private View.OnClickListener searchClickListener = new ShelfClickListener(this);
	private View.OnClickListener searchStartListener = new SearchToggleListener(
			this);
	/**
	 * Passed to the viewer in onActivityResult. showFiles clears it and resets fileListFilled to
	 * false.
	 */
	ArrayList<String> fileList = new ArrayList<String>();
	boolean fileListFilled = false;
	/**
	 * Guards against overlapping opens. openItem sets it, and openFile or the end of openItem
	 * clears it.
	 */
	boolean operating = false;
	/**
	 * Index into displayItems that the long-press menus act on.
	 */
	int selectedItem = 0;
	DialogBuilder operationDialog = null;
	boolean autoSelect = false, refreshPending = false;

	ActionMenu actionMenu = null;
	private View.OnClickListener rightViewClickListener = new ToggleSelectClickListener(
			this);
	Handler handler = new FileBrowserHandler(this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	View.OnTouchListener touchListener = new SwipeTouchListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(
			this);
	private HistoryDb favoriteStore = new HistoryDb();
	private DialogInterface.OnClickListener cancelListener = new DismissDialogListener(
			this);
	/**
	 * -1 outside a whole-disk search. Values above 0 pick the scope name shown in the results
	 * title.
	 */
	int searchScopeIndex = -1;
	Activity activity = this;
	IDownloadService downloadProvider = null;
	/**
	 * Holds the dialog from showSearchScopeDialog; openFile checks whether it is showing before
	 * scanning.
	 */
	private DialogBuilder progressDialog = null;

	private final class SearchTextWatcher implements TextWatcher {
		public final void beforeTextChanged(final CharSequence s,
				final int start, final int count, final int after) {
		}

		public final void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
		}

		/**
		 * Only this callback acts; it refreshes keywordEmpty and the button label after each edit.
		 */
		public final void afterTextChanged(final Editable s) {
			if (keywordEdit != null && searchButton != null) {
				keywordEmpty = TextUtils.isEmpty(keywordEdit.getText());
				searchButton
						.setText(keywordEmpty ? R.string.cancel : R.string.label_third_website_browser);
			}
		}
	}

	/**
	 * Passes 255 to TextLengthWatcher and lets the parent handle each callback first. After every
	 * edit it applies the same button update as SearchTextWatcher.
	 */
	private final class LengthLimitedSearchWatcher extends TextLengthWatcher {
		public LengthLimitedSearchWatcher(final EditText editText) {
			super(editText, 255);
		}

		public final void beforeTextChanged(final CharSequence s,
				final int start, final int count, final int after) {
			super.beforeTextChanged(s, start, count, after);
		}

		public final void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			super.onTextChanged(s, start, before, count);
		}

		public final void afterTextChanged(final Editable s) {
			super.afterTextChanged(s);
			if (keywordEdit != null && searchButton != null) {
				keywordEmpty = TextUtils.isEmpty(keywordEdit.getText());
				searchButton
						.setText(keywordEmpty ? R.string.cancel : R.string.label_third_website_browser);
			}
		}
	}
}
