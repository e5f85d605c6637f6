/*
 * Shows one picture as a scrollable reading page and moves between neighbouring pictures or
 * chapters. onCreate reads the intent extras, rejects a missing file, binds ConnService and starts
 * LoadBookThread; prepareBook does its decoding on that loading thread. onBookLoaded records the
 * history, and onLayoutInitialized wires the listeners and finally sets loaded, which gates key
 * scrolling, gotoPage and the slideshow. refreshState computes previousFile and nextFile from an
 * NDZ book, a passed file list or the picture's folder. Online chapters step pageIndex first and
 * then start a loader thread that reads it through downloadChapter. onDestroy runs
 * releaseResources.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndz.NdzOpener;
import com.baidu.shucheng91.bookread.ndz.NdzFile;
import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.novelzone.ChapterLoader;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reader for chapters delivered as one tall picture of text (VIP chapters, .gif) and for pictures
 * from archives, NDZ books or folders. The picture is cut into pieces (PageSplitter) and laid out
 * again at the font size of the settings in the ImageView, which scrolls through three page
 * buffers. It offers auto scroll (slideshow), the previous and next chapter or picture (online
 * chapters are fetched through the novel ChapterLoader; a paid chapter asks for confirmation and
 * goes through its payment flow), the toolbar and the hint bars at the ends, and a button back to
 * where the book came from. The display settings come from ConnService.
 */
public class VipImage extends BaseActivity {

	/** Pushed by ConnService (ClientCallback), read by ImageView and SlideshowThread. */
	static int backgroundColor = Color.WHITE;
	static int backgroundPicIndex;
	static String backgroundPath;
	static String backgroundAsset;
	static int status;
	static int progress;
	static String fileListPath;
	/** 0..3: how SlideshowThread paces the auto scroll (see there). */
	static int slideMode;
	static int slideDelay = 3000;
	/** 0 and 1 scroll by 2 pixels a tick, others by scrollStep. */
	static int scrollMode;

	final Handler uiHandler = new VipMessageHandler(this);
	/** Opens the picture viewer for the current file. */
	final Handler handler = new ViewImageHandler(this);
	final Handler loadedHandler = new LayoutInitHandler(this);
	Handler slideshowHandler = new VipImageHandler(this);
	final Handler controlHandler = new VipControlHandler(this);
	IConnService connService;
	final ClientCallback imageFilter = new ClientCallback(this);
	private final ReaderServiceConnection serviceConnection = new ReaderServiceConnection(this);
	private boolean serviceBound;

	ImageView imageView;
	Bitmap bitmap;
	Bitmap[] tempBitmap;
	ArrayList<ArrayList<Rect>> pageList;
	RelativeLayout toolbar;
	View hintHead;
	View hintEnd;
	boolean loaded;
	boolean menuRequested;
	boolean autoScroll;
	boolean slideshowRunning;
	int screenWidth;
	int screenHeight;
	int fontSize;
	int lineSpacing;
	int scrollStep = 4;
	int scaleStep;
	int rotateStep;

	/** The picture shown. */
	String absolutePath;
	String currentPath;
	/** Book id of an online book: the key of its chapter records in the history. */
	String filePath;
	String compressFilePath;
	/** Where the picture came from ("from" extra): "NDZ", "directory", "RARBrowser", ... */
	String fileType = "";
	String ndzSource;
	String bookId;
	String bookName;
	String chapterId;
	int chapterIndex;
	/** Chapter index of an online book while switching chapters. */
	int pageIndex;
	int filePosition;
	/** 1 for an online chapter (siteFlag). */
	int type;
	ArrayList<String> fileList;
	ArrayList<String> filePathList;
	ArrayList<String> compressEntryIdList;
	/** The following and the preceding picture or chapter; null at the ends. */
	File nextFile;
	File previousFile;

	/**
	 * Y of the last touch point that produced a scroll; drag distances are measured from it.
	 */
	private float lastY;

	@Override
	public PageType getPageType() {
		return PageType.vip_image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picture is laid out for the whole screen: no action bar, and no status bar in full
		// screen, as the text reader.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		if (com.baidu.shucheng91.setting.ReadSettings.getInstance().isFullScreen()) {
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		Intent intent = getIntent();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		absolutePath = intent.getStringExtra("absolutePath");
		currentPath = absolutePath;
		String from = intent.getStringExtra("from");
		// An absent "from" extra becomes "", so fileType is never null.
		fileType = from == null ? "" : from;
		type = intent.getIntExtra("siteFlag", 0);
		chapterIndex = intent.getIntExtra("chapterIndex", 0);
		// pageIndex starts at the opened chapter, and the chapter loaders step from it.
		pageIndex = chapterIndex;
		bookId = intent.getStringExtra("bookID");
		filePath = bookId;
		chapterId = intent.getStringExtra("siteID");
		compressFilePath = intent.getStringExtra("compressFileAbsolutePath");
		filePathList = intent.getStringArrayListExtra("filePathList");
		fileList = intent.getStringArrayListExtra("fileList");
		compressEntryIdList = intent.getStringArrayListExtra("compressEntryIdList");
		filePosition = intent.getIntExtra("filePosition", -1);
		scaleStep = intent.getIntExtra("scaleStep", 0);
		rotateStep = intent.getIntExtra("rotateSetp", 0);
		ndzSource = intent.getStringExtra("ndzpath");
		bookName = intent.getStringExtra("chapterName");
		// Without a chapterName extra the title is the picture's file name, e.g. /sd/a/p01.gif
		// gives p01.gif.
		if (bookName == null && absolutePath != null) {
			bookName = new File(absolutePath).getName();
		}
		// Returning here leaves imageView null and serviceBound false; releaseResources, run by
		// onDestroy after finish, tests both and so skips the recycle and the unbind.
		if (absolutePath == null || !new File(absolutePath).exists()) {
			ToastUtil.show(R.string.file_not_exist);
			finish();
			return;
		}
		imageView = new ImageView(this, screenHeight);
		imageView.setHintHandler(controlHandler);
		// The bindService result is kept so that releaseResources unbinds only a binding that was
		// made.
		serviceBound = bindService(new Intent(this, ConnService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		refreshState();
		// The progress indicator stays up until onLayoutInitialized hides it.
		showProgress();
		new LoadBookThread(this).start();
	}

	// ------------------------------------------------------------------ loading

	/** Decodes the picture and makes the three page buffers (on the loading thread). */
	static void prepareBook(VipImage owner) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeFile returns null when the file cannot be decoded, which leaves bitmap null.
		owner.bitmap = BitmapFactory.decodeFile(owner.currentPath, o);
		// Each buffer is a full screen at 4 bytes a pixel, e.g. 1080 x 1920 x 4 = 8,294,400 bytes,
		// about 24.9 MB for all three.
		owner.tempBitmap = new Bitmap[3];
		for (int i = 0; i < 3; i++) {
			owner.tempBitmap[i] = Bitmap.createBitmap(owner.screenWidth, owner.screenHeight,
					Bitmap.Config.ARGB_8888);
		}
	}

	/** The pieces are laid out: record the reading. */
	static void onBookLoaded(VipImage owner) {
		// currentPath is passed as both the path and the file to record, so this call only writes
		// the history (remote chapters excepted).
		preloadPath(owner, owner.currentPath, owner.bookName);
	}

	/** The page view and the bars are in place: wire them up. */
	static void onLayoutInitialized(final VipImage owner) {
		owner.hideProgress();
		owner.toolbar.findViewById(R.id.vip_menu_item_1).setOnClickListener(new OpenSourceClickListener(owner));
		owner.toolbar.findViewById(R.id.vip_menu_item_2).setOnClickListener(new PrevChapterClickListener(owner));
		owner.toolbar.findViewById(R.id.vip_menu_item_3).setOnClickListener(new NextChapterClickListener(owner));
		owner.toolbar.findViewById(R.id.vip_menu_item_4).setOnClickListener(new ShowMenuClickListener(owner));
		owner.hintHead.setOnClickListener(new JumpClickListener(owner));
		owner.hintEnd.setOnClickListener(new JumpClickListener(owner));
		owner.hintHead.setVisibility(View.GONE);
		owner.hintEnd.setVisibility(View.GONE);
		// The end bar sits at the bottom of the screen once its height is known.
		owner.hintEnd.post(new Runnable() {
			@Override
			public void run() {
				owner.hintEnd.setY(owner.screenHeight - owner.hintEnd.getHeight());
			}
		});
		final ToolbarToggleTouchListener toggle = new ToolbarToggleTouchListener(owner);
		owner.imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					owner.lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// dy is positive when the finger moves up: lastY 500 and now 480 give
					// scroll(20). The cast drops fractions and lastY moves only on a nonzero dy,
					// so slow drags add up: 499.6, then 499.2, then 498.9 give 0, 0 and then 1.
					int dy = (int) (owner.lastY - event.getY());
					if (dy != 0) {
						owner.imageView.scroll(dy);
						owner.lastY = event.getY();
					}
					break;
				default:
					break;
				}
				// Every event, drag or not, also reaches the toolbar toggle; returning true,
				// ACTION_DOWN included, keeps the rest of the gesture coming to this listener.
				toggle.onTouch(v, event);
				return true;
			}
		});
		// loaded is set last, so keys, gotoPage and startSlideshow do nothing until the listeners
		// and bars exist.
		owner.loaded = true;
	}

	/** Back to the top of the picture and down by page - 1 screens. */
	final void gotoPage(int page) {
		if (!loaded) {
			return;
		}
		// An upward scroll of 536870911 pixels stands for going to the top. For page 3 two screens
		// down follow; page 0 or 1 stays at the top.
		imageView.scroll(-Integer.MAX_VALUE / 4);
		for (int i = 1; i < page; i++) {
			imageView.scroll(screenHeight);
		}
	}

	// ------------------------------------------------------------------ neighbours

	/** Finds the preceding and the following picture (or NDZ chapter). */
	final void refreshState() {
		nextFile = null;
		previousFile = null;
		// NDZ neighbours are the chapters beside the one named bookName. The method returns even
		// when the book fails to open or the name is absent, so NDZ never falls back to the folder
		// scan.
		if ("NDZ".equals(fileType) && ndzSource != null) {
			NdzFile ndz = NdzFile.open(ndzSource);
			if (ndz != null) {
				String name = bookName;
				int i = ndz.indexOf(name);
				if (i >= 0) {
					if (i + 1 < ndz.getChapterCount()) {
						nextFile = new File(ndz.getChapterName(i + 1));
					}
					if (i > 0) {
						previousFile = new File(ndz.getChapterName(i - 1));
					}
				}
				ndz.close();
			}
			return;
		}
		if (currentPath == null) {
			return;
		}
		File current = new File(currentPath);
		File[] files;
		// A list passed with "directory" keeps its own order. Otherwise the picture's folder is
		// listed through ImageFileFilter and sorted by File.compareTo, which orders by path.
		if (fileList != null && !fileList.isEmpty() && "directory".equals(fileType)) {
			files = new File[fileList.size()];
			for (int i = 0; i < files.length; i++) {
				files[i] = new File(fileList.get(i));
			}
		} else {
			File dir = current.getParentFile();
			files = dir == null ? null : dir.listFiles(new ImageFileFilter(this));
			if (files != null) {
				Arrays.sort(files);
			}
		}
		if (files == null) {
			return;
		}
		// Matches by absolute path: for [a, b, c] with current b, previous is a and next is c. A
		// current file that is not in the list leaves both null.
		for (int i = 0; i < files.length; i++) {
			if (files[i].getAbsolutePath().equals(current.getAbsolutePath())) {
				nextFile = i + 1 < files.length ? files[i + 1] : null;
				previousFile = i > 0 ? files[i - 1] : null;
				return;
			}
		}
	}

	/** Opens another chapter of the NDZ book this picture came from. */
	static void openNdzFile(VipImage owner, File chapter) {
		if (owner.ndzSource != null && chapter != null) {
			// Only the file name is passed, since refreshState built these Files from chapter
			// names.
			NdzOpener.openChapter(owner, owner.ndzSource, chapter.getName());
		}
	}

	/** Makes path the picture read now and records it in the history. */
	static void preloadPath(VipImage owner, String path, String title) {
		// Both paths are updated even for a remote or null path; only the history write is
		// skipped.
		owner.currentPath = path;
		owner.absolutePath = path;
		if (path == null || owner.isRemoteBook()) {
			return;
		}
		HistoryDb db = new HistoryDb();
		try {
			db.openDatabase();
			// A picture from an archive is recorded under the archive's path. An empty or null
			// title falls back to the file name.
			db.replaceHistory(owner.compressFilePath != null ? owner.compressFilePath : path, "", 0,
					title == null || title.length() == 0 ? new File(path).getName() : title);
		} catch (Exception e) {
			ErrorLogger.e(e);
		} finally {
			// closeDatabase runs in finally, so a failing replaceHistory still closes the
			// database.
			db.closeDatabase();
		}
	}

	// ------------------------------------------------------------------ online chapters

	/** An online chapter (opened with "ro"). */
	final boolean isRemoteBook() {
		return getIntent().getBooleanExtra("ro", false);
	}

	final int getChapterCount() {
		ChapterLoader loader = ChapterLoader.getInstance();
		return loader == null ? 0 : loader.getTotalChapters();
	}

	/** Fetches chapter pageIndex of the online book (on a loader thread). */
	static DownloadResult downloadChapter(VipImage owner, boolean refresh) {
		ChapterLoader loader = ChapterLoader.getInstance();
		if (loader == null) {
			return null;
		}
		// Reads pageIndex, so callers must move it before starting the loader thread.
		return loader.loadChapter(owner, owner.pageIndex, true, refresh, false, false, false);
	}

	static void openNextRemoteChapter(VipImage owner) {
		// The index moves before the thread starts because downloadChapter reads it there.
		owner.pageIndex++;
		owner.showProgress();
		new NextImageLoader(owner, false).start();
	}

	/** The previous chapter of the online book. */
	static void openRemoteChapter(VipImage owner) {
		// At index 0 a toast is shown and pageIndex stays unchanged.
		if (owner.pageIndex <= 0) {
			ToastUtil.show(R.string.first_chapter);
			return;
		}
		owner.pageIndex--;
		owner.showProgress();
		new PreviousImageLoader(owner, false).start();
	}

	/** The reader agreed to the next chapter's terms: fetch it again through its payment flow. */
	static void confirmNextChapter(VipImage owner) {
		// Takes the same index step as openNextRemoteChapter; only the loader's boolean differs
		// (true here).
		owner.pageIndex++;
		owner.showProgress();
		new NextImageLoader(owner, true).start();
	}

	static void confirmPreviousChapter(VipImage owner) {
		// pageIndex steps back before the loader, which reads it, is started.
		owner.pageIndex--;
		owner.showProgress();
		new PreviousImageLoader(owner, true).start();
	}

	/** Back to the online book the chapter belongs to (its ndaction link). */
	static void openSource(VipImage owner) {
		String url = owner.getIntent().getStringExtra("key_primeval_url");
		if (url != null) {
			NdActionDispatcher.of(owner).handleUrl(url, false);
		}
		// The reader closes whether or not a link was given.
		owner.finish();
	}

	// ------------------------------------------------------------------ bars and menu

	final void showToolbar() {
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
			// bringToFront draws the toolbar over the page view.
			toolbar.bringToFront();
		}
	}

	final void hideToolbar() {
		if (toolbar != null) {
			// INVISIBLE, unlike the GONE used for the hint bars, keeps the toolbar's space in the
			// layout.
			toolbar.setVisibility(View.INVISIBLE);
		}
	}

	/** The top was reached: offer the previous chapter. */
	static void refreshMenu(VipImage owner) {
		if (owner.hintHead != null) {
			owner.hintHead.setVisibility(View.VISIBLE);
			owner.hintHead.bringToFront();
		}
	}

	/** The end was reached: offer the next chapter. */
	static void refreshView(VipImage owner) {
		if (owner.hintEnd != null) {
			owner.hintEnd.setVisibility(View.VISIBLE);
			owner.hintEnd.bringToFront();
		}
	}

	final void hideMenuPanel() {
		if (hintHead != null) {
			hintHead.setVisibility(View.GONE);
		}
	}

	final void hideMenuBar() {
		if (hintEnd != null) {
			hintEnd.setVisibility(View.GONE);
		}
	}

	static void resetMenuState(VipImage owner) {
		// Clears a pending menu request together with both hint bars.
		owner.menuRequested = false;
		owner.hideMenuPanel();
		owner.hideMenuBar();
	}

	/** Opens the options menu when it was asked for. */
	final void updateMenu() {
		if (menuRequested) {
			openOptionsMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 3 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.vip_slideshow);
		menu.add(0, 2, 0, R.string.vip_view_picture);
		menu.add(0, 3, 0, R.string.ndb_back);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The first item's title follows the slideshow state each time the menu opens.
		menu.findItem(1).setTitle(slideshowRunning ? R.string.vip_slideshow_stop : R.string.vip_slideshow);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selection consumes a pending menu request.
		menuRequested = false;
		switch (item.getItemId()) {
		case 1:
			if (slideshowRunning) {
				stopSlideshow();
			} else {
				startSlideshow();
			}
			return true;
		case 2:
			handler.sendEmptyMessage(0);
			return true;
		case 3:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	final void startSlideshow() {
		// The running flag keeps a second SlideshowThread from starting while one runs; before
		// loading nothing starts.
		if (!loaded || slideshowRunning) {
			return;
		}
		autoScroll = true;
		slideshowRunning = true;
		new SlideshowThread(this).start();
	}

	final void stopSlideshow() {
		// Only the flags are cleared; no thread is interrupted here.
		slideshowRunning = false;
		autoScroll = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (loaded) {
				// Moves by 4/5 of a screen, e.g. 1536 of 1920 pixels, so 384 pixels of the
				// previous view stay in sight.
				imageView.scroll(screenHeight * 4 / 5);
			}
			// The keys are consumed even before loading, so the volume keys never change the
			// volume on this screen.
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_DPAD_UP:
			if (loaded) {
				imageView.scroll(-screenHeight * 4 / 5);
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
				hideToolbar();
			} else {
				showToolbar();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	// ------------------------------------------------------------------ end

	/** Stops the slideshow and frees the pictures and the service. */
	static void releaseResources(VipImage owner) {
		// The slideshow is stopped and slideshowHandler dropped before any bitmap is recycled.
		owner.stopSlideshow();
		owner.slideshowHandler = null;
		if (owner.imageView != null) {
			owner.imageView.recycle();
		}
		owner.bitmap = null;
		if (owner.tempBitmap != null) {
			for (Bitmap b : owner.tempBitmap) {
				if (b != null) {
					b.recycle();
				}
			}
			owner.tempBitmap = null;
		}
		if (owner.serviceBound) {
			// The flag is cleared before unbinding, so a second call does nothing. An
			// IllegalArgumentException from unbindService is logged, not thrown.
			owner.serviceBound = false;
			try {
				owner.unbindService(owner.serviceConnection);
			} catch (IllegalArgumentException e) {
				ErrorLogger.e(e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		releaseResources(this);
		super.onDestroy();
	}
}
