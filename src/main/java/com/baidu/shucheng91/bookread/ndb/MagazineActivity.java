/*
 * Opens an NDB magazine, checks its type, authorization and page count, and shows one page at a
 * time in three page views (previous, current, next) inside a frame. Taps, swipes, keys and the
 * menu all end up as action ids in onMenuAction, either directly or through pageCallback.
 * Neighbour pages turn through EffectController and swapViews, which rotates the three views. Any
 * other page goes through jumpToPage, which reloads all three views. Layers found on a page are
 * decoded, placed in one of three layer views and pushed on a LayerController above the page
 * frame. The current page, kept in pageAdapter.currentPage, drives the gallery, the seek bar, the
 * title text and the saved position.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.ndb.control.LayerController;
import com.baidu.shucheng91.bookread.ndb.effect.EffectController;
import com.baidu.shucheng91.bookread.ndb.util.MessageHelper;
import com.baidu.shucheng91.bookread.ndb.view.BaseLayerView;
import com.baidu.shucheng91.bookread.ndb.view.ComposeLayerView;
import com.baidu.shucheng91.bookread.ndb.view.ImageLayerView;
import com.baidu.shucheng91.bookread.ndb.view.TextLayerView;
import com.baidu.shucheng91.bookread.ndb.view.ThumbImageView;
import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareaderlib.parser.ndb.NdbFile;
import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.nd.android.pandareaderlib.parser.ndb.model.ComposeLayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.ImageLayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.PageData;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.TextLayerData;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Reader of an NDB magazine on the storage card ("absolutePath"). A page shows its picture with
 * hot areas; an area opens a layer (picture, text or both) or goes to another page. Pages turn with
 * the effect chosen in EffectActivity; the jump layout has a gallery of the pages, a seek bar and a
 * button back to the page read before the last jump. The reading position is kept per file.
 */
public class MagazineActivity extends MagazineViewActivity {

	/**
	 * SharedPreferences file: the key path holds the reading position, and path + "#mark" holds
	 * the single bookmark page.
	 */
	private static final String POSITIONS = "magazine_positions";

	/** The frame holding the page views; while a jump view is set, a touch only closes it. */
	public static final class PageFrame extends FrameLayout {
		private View jumpView;

		public PageFrame(Context context) {
			super(context);
		}

		public PageFrame(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setJumpView(View view) {
			jumpView = view;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// While the jump view is visible, every event is intercepted so the page views never
			// see it; only ACTION_UP hides the view and forgets it, so a whole gesture is used up
			// closing it.
			if (jumpView != null && jumpView.getVisibility() == View.VISIBLE) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					jumpView.setVisibility(View.GONE);
					jumpView = null;
				}
				return true;
			}
			return super.onInterceptTouchEvent(ev);
		}
	}

	/** The views that are set up (the listeners ask before using one). */
	static final class ViewSet {
		private final Set<View> views = new HashSet<View>();

		void add(View... vs) {
			for (View v : vs) {
				if (v != null) {
					views.add(v);
				}
			}
		}

		/**
		 * Returns false if any entry is null or was never added; an empty array gives true.
		 */
		boolean contains(View[] vs) {
			for (View v : vs) {
				if (v == null || !views.contains(v)) {
					return false;
				}
			}
			return true;
		}
	}

	/** Gallery of the pages in the jump layout; small pictures are decoded on demand. */
	final class PageAdapter extends BaseAdapter {
		/**
		 * Index of the page now shown; jumpToPage sets it, and swapViews moves it by exactly one.
		 */
		int currentPage;
		private final android.util.SparseArray<Bitmap> thumbs = new android.util.SparseArray<Bitmap>();
		/**
		 * Pages already tried; a page whose decode failed is not decoded again on every getView
		 * until clearRequests runs.
		 */
		private final Set<Integer> requested = new HashSet<Integer>();

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView v = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MagazineActivity.this);
			// Thumbnails are 72 dp wide and 4/3 as tall; at density 2 that is 144 by 192 pixels.
			int size = (int) (72 * getResources().getDisplayMetrics().density);
			v.setLayoutParams(new Gallery.LayoutParams(size, size * 4 / 3));
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			v.setImageBitmap(thumb(position));
			return v;
		}

		private Bitmap thumb(int page) {
			Bitmap b = thumbs.get(page);
			// Set.add returns false for a page already tried, so each page is loaded at most once
			// per round of requests.
			if (b == null && requested.add(Integer.valueOf(page))) {
				PageData data = loadPage(page);
				b = data == null ? null : data.decodeImage(8);
				if (b != null) {
					thumbs.put(page, b);
				}
			}
			return b;
		}

		/** "page/count". */
		String getPageStatus(int page) {
			return (page + 1) + "/" + pageCount;
		}

		/** Forgets the pictures not decoded yet, so they are asked for again when shown. */
		void clearRequests() {
			// Rebuilds the set from the cached bitmaps only, so pages that failed to decode are
			// tried again.
			requested.clear();
			for (int i = 0; i < thumbs.size(); i++) {
				requested.add(Integer.valueOf(thumbs.keyAt(i)));
			}
		}

		/** The page index for a page number, kept in range. */
		int indexOfPage(int page) {
			// Clamps to [0, pageCount - 1]: with 10 pages, 15 gives 9 and -2 gives 0.
			return Math.max(0, Math.min(pageCount - 1, page));
		}

		void release() {
			for (int i = 0; i < thumbs.size(); i++) {
				// Recycles every cached bitmap; the gallery must not show them afterwards, which
				// is why this runs only from onDestroy.
				thumbs.valueAt(i).recycle();
			}
			thumbs.clear();
		}
	}

	private NdbFile ndbFile;
	private String path;
	private File pageDir;
	int pageCount;
	/**
	 * Type per page, indexed like the pages; it may be shorter than pageCount (loadPage then uses
	 * 0), and type 3 marks the catalog in onMenuAction.
	 */
	private int[] pageTypes;

	PageFrame pageView;
	ThumbImageView previousThumb;
	ThumbImageView currentThumb;
	ThumbImageView nextThumb;
	PageAdapter pageAdapter;
	final ViewSet viewHelper = new ViewSet();
	EffectController pageEffect;
	/**
	 * Page shown before the latest jump.
	 */
	int lastPage;
	/**
	 * True only while syncGallery moves the seek bar.
	 */
	boolean progressFromGallery;
	boolean selectedBySeekBar;

	private Gallery gallery;
	private SeekBar seekBar;
	private LayerController layerController;
	private ImageLayerView imageLayerView;
	private TextLayerView textLayerView;
	private ComposeLayerView composeLayerView;
	/**
	 * Action ids from the page views, the layer views and the touch and key handlers all go
	 * through this holder.
	 */
	private final ValueHolder<Integer> pageCallback = new PageValueHolder(this);
	private final ValueHolder<Object> layerCallback = new LayerValueHolder(this);
	/**
	 * Layer data now on screen; showLayer releases it when another layer replaces it.
	 */
	private PageLayerData shownLayer;

	@Override
	public PageType getPageType() {
		return PageType.magazine;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_ezine);
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("absolutePath");
		ndbFile = NdbFile.open(path);
		// Only files of type 3 are accepted; anything else, or a file that fails to open, closes
		// the activity before any view is set up.
		if (ndbFile == null || !ndbFile.isValid() || ndbFile.getType() != 3) {
			MessageHelper.show(this, getString(R.string.can_not_open_ndb), path);
			finish();
			return;
		}
		if (!ndbFile.isAuthorized(this)) {
			MessageHelper.show(this, getString(R.string.ndb_not_authorized));
			finish();
			return;
		}
		pageCount = ndbFile.getPageCount();
		pageTypes = ndbFile.getPageTypes();
		// Everything after this point can rely on at least one page, for example the seek bar
		// maximum and indexOfPage.
		if (pageCount == 0) {
			MessageHelper.show(this, getString(R.string.no_contents), path);
			finish();
			return;
		}
		// Extracted pages are cached in a folder named by the hex hashCode of the file path.
		pageDir = new File(getCacheDir(), "ndb/" + Integer.toHexString(path.hashCode()));
		setUpViews();
		int saved = getSharedPreferences(POSITIONS, MODE_PRIVATE).getInt(path, 0);
		lastPage = saved;
		// A saved position beyond the end is clamped: 40 with 30 pages opens page 29.
		jumpToPage(Math.max(0, Math.min(pageCount - 1, saved)));
	}

	private void setUpViews() {
		titleLayout = (ViewGroup) findViewById(R.id.main_ezine_titleLayout);
		TextView name = (TextView) findViewById(R.id.name_label);
		name.setText(ndbFile.getTitle() != null ? ndbFile.getTitle() : new File(path).getName());
		findViewById(R.id.top_back).setOnClickListener(menuClickListener);

		ViewGroup content = (ViewGroup) findViewById(R.id.contentLayout);
		pageView = new PageFrame(this);
		// pageView has to exist before newThumb, which adds each view to it.
		previousThumb = newThumb();
		currentThumb = newThumb();
		nextThumb = newThumb();
		imageLayerView = new ImageLayerView(this);
		textLayerView = new TextLayerView(this);
		composeLayerView = new ComposeLayerView(this);
		// All three layer views report through the same two holders as the page views.
		for (BaseLayerView v : new BaseLayerView[] {imageLayerView, textLayerView, composeLayerView}) {
			v.setCallback(pageCallback);
			v.setLayerCallback(layerCallback);
		}
		layerController = new LayerController(content);
		layerController.addLayers(pageView, imageLayerView, textLayerView, composeLayerView);
		layerController.clear();
		View menu = createMenuView();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT);
		pageView.addView(menu, lp);

		pageEffect = new EffectController(new EffectAnimationListener(this));
		applyEffect();

		View jump = findViewById(R.id.jumpLayout);
		jump.setOnTouchListener(new ConsumeTouchListener(this));
		gallery = (Gallery) findViewById(R.id.ndb_gallery);
		seekBar = (SeekBar) findViewById(R.id.ndb_seekbar);
		pageAdapter = new PageAdapter();
		gallery.setAdapter(pageAdapter);
		// The range 0 to pageCount - 1 makes the seek bar progress equal to the page index.
		seekBar.setMax(Math.max(0, pageCount - 1));
		AdapterView.OnItemSelectedListener selected = new GallerySelectedListener(this, seekBar);
		gallery.setOnItemSelectedListener(selected);
		gallery.setOnTouchListener(new GalleryTouchListener(this, gallery, selected));
		gallery.setOnItemClickListener(new GalleryItemClickListener(this));
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, gallery, seekBar));
		findViewById(R.id.ndb_last_page).setOnClickListener(new LastChapterClickListener(this));
		content.setOnTouchListener(new JumpLayoutTouchListener(this));
		viewHelper.add(pageView, previousThumb, currentThumb, nextThumb, gallery, seekBar);
		pageView.setOnTouchListener(new View.OnTouchListener() {
			private float downX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The action is decided on release from the drag since ACTION_DOWN; returning
					// true keeps the rest of the gesture coming to this listener.
					pageCallback.setValue(Integer.valueOf(tapAction(v.getWidth(), downX, event.getX())));
				}
				return true;
			}
		});
	}

	/** A swipe or a tap in the side thirds turns the page (4, 5); the middle toggles the menu. */
	private static int tapAction(int width, float downX, float upX) {
		// With width 600, a drag longer than 100 px turns the page, and a leftward one goes
		// forward (5). Otherwise a release past 400 gives 5, a release below 200 gives 4, and one
		// in between gives 100.
		float dx = upX - downX;
		if (Math.abs(dx) > width / 6f) {
			return dx < 0 ? 5 : 4;
		}
		if (upX > width * 2 / 3f) {
			return 5;
		}
		return upX < width / 3f ? 4 : 100;
	}

	private ThumbImageView newThumb() {
		ThumbImageView v = new ThumbImageView(this);
		v.initFitMode(settings.isFitWidth(), settings.isFitHeight());
		v.setCallback(pageCallback);
		v.setLayerCallback(layerCallback);
		// Hidden until resetThumbs makes the current view visible.
		v.setVisibility(View.GONE);
		pageView.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}

	/** Reads page data of a page (unpacked into the cache the first time); null on failure. */
	final PageData loadPage(int page) {
		// The neighbours of the first and last page get null, so those views carry no page.
		if (page < 0 || page >= pageCount) {
			return null;
		}
		try {
			File f = ndbFile.extractPage(page, pageDir);
			// A page beyond the end of pageTypes is loaded as type 0.
			PageData data = new PageData(page < pageTypes.length ? pageTypes[page] : 0);
			data.load(f.getAbsolutePath());
			return data;
		} catch (IOException e) {
			LogUtil.e(e);
			return null;
		}
	}

	private void show(ThumbImageView view, int page) {
		view.setBaseLayer(loadPage(page));
		// The tag records which page the view holds; pageOf reads it back, with -1 for an empty
		// view.
		view.setTag(Integer.valueOf(page));
	}

	private static int pageOf(View v) {
		Object tag = v.getTag();
		return tag instanceof Integer ? ((Integer) tag).intValue() : -1;
	}

	// ------------------------------------------------------------------ paging

	/** Shows a page at once (no effect); the page read before is kept for "back". */
	final void jumpToPage(int page) {
		page = pageAdapter.indexOfPage(page);
		// lastPage changes only when another page is shown, or when nothing has been shown yet, so
		// jumping to the current page keeps the old back target.
		if (pageAdapter.currentPage != page || currentThumb.getTag() == null) {
			lastPage = pageAdapter.currentPage;
		}
		layerController.clear();
		pageAdapter.currentPage = page;
		show(currentThumb, page);
		reloadThumbs();
		resetThumbs();
		// The page fades in from 30% to full opacity over 200 ms.
		Animation fade = new AlphaAnimation(0.3f, 1f);
		fade.setDuration(200);
		fade.setAnimationListener(new PageFlipAnimationListener(this));
		currentThumb.startAnimation(fade);
	}

	/** Turns to a neighbouring page with the effect; other pages are jumped to. */
	final void turnToPage(int page) {
		int current = pageAdapter.currentPage;
		// Only a direct neighbour inside the book turns with the effect; any other different page
		// is jumped to, and jumpToPage clamps it.
		if (page == current + 1 && page < pageCount) {
			layerController.clear();
			pageEffect.turn(EffectController.NEXT, currentThumb, nextThumb);
		} else if (page == current - 1 && page >= 0) {
			layerController.clear();
			pageEffect.turn(EffectController.PREVIOUS, currentThumb, previousThumb);
		} else if (page != current) {
			jumpToPage(page);
		}
	}

	/** After a turn: views[0] is shown now, views[1] was shown, views[2] is reloaded. */
	final void swapViews(ThumbImageView[] views) {
		// The direction comes from identity with nextThumb, so views[0] must be one of the three
		// page views. For example, going forward from page 4, the old previous view (tag 3)
		// becomes the next view and currentPage becomes 5.
		boolean forward = views[0] == nextThumb;
		currentThumb = views[0];
		if (forward) {
			previousThumb = views[1];
			nextThumb = views[2];
			pageAdapter.currentPage++;
		} else {
			nextThumb = views[1];
			previousThumb = views[2];
			pageAdapter.currentPage--;
		}
	}

	/** Loads the neighbours of the current page into the previous and next views. */
	final void reloadThumbs() {
		int page = pageAdapter.currentPage;
		// A view already tagged with the right page is not reloaded; after a forward turn the
		// previous view already holds page - 1.
		if (pageOf(previousThumb) != page - 1) {
			show(previousThumb, page - 1);
		}
		if (pageOf(nextThumb) != page + 1) {
			show(nextThumb, page + 1);
		}
	}

	/** Only the current page view is visible, at rest. */
	final void resetThumbs() {
		previousThumb.setVisibility(View.GONE);
		nextThumb.setVisibility(View.GONE);
		currentThumb.setVisibility(View.VISIBLE);
		// bringToFront places the current view above the hidden ones, and the menu panel is then
		// raised above the page.
		currentThumb.bringToFront();
		if (menuPanel != null) {
			menuPanel.bringToFront();
		}
	}

	/** Applies the fit mode to the page views. */
	final void updateThumbs() {
		for (ThumbImageView v : new ThumbImageView[] {previousThumb, currentThumb, nextThumb}) {
			v.setFitMode(settings.isFitWidth(), settings.isFitHeight());
		}
	}

	final void applyEffect() {
		pageEffect.setEffect(settings.getEffectIndex());
	}

	final void finishEffect() {
		resetThumbs();
		syncGallery();
		refreshPage();
	}

	final void syncGallery() {
		// The flag brackets setProgress, so the seek bar change made here can be told apart from
		// one the user drags.
		progressFromGallery = true;
		int page = pageAdapter.currentPage;
		seekBar.setProgress(page);
		progressFromGallery = false;
		if (gallery.getSelectedItemPosition() != page) {
			gallery.setSelection(page);
		}
		TextView status = (TextView) findViewById(R.id.Seekbar_Status);
		status.setText(pageAdapter.getPageStatus(page));
	}

	/** Shows the page number and keeps the position. */
	final void refreshPage() {
		int page = pageAdapter.currentPage;
		TextView name = (TextView) findViewById(R.id.name_label);
		String title = ndbFile.getTitle() != null ? ndbFile.getTitle() : new File(path).getName();
		name.setText(title + "  " + pageAdapter.getPageStatus(page));
		// The position is saved under the file path on every refresh; apply writes it in the
		// background.
		getSharedPreferences(POSITIONS, MODE_PRIVATE).edit().putInt(path, page).apply();
	}

	final void clearPages() {
		previousThumb.setBaseLayer(null);
		currentThumb.setBaseLayer(null);
		nextThumb.setBaseLayer(null);
		// Clearing the tags makes pageOf return -1, so the next reloadThumbs or jumpToPage loads
		// all three views again.
		previousThumb.setTag(null);
		currentThumb.setTag(null);
		nextThumb.setTag(null);
	}

	final void dismissPopups() {
		View jump = findViewById(R.id.jumpLayout);
		if (jump.getVisibility() == View.VISIBLE) {
			jump.setVisibility(View.GONE);
			// The frame must forget the jump view, or it would keep intercepting touches.
			pageView.setJumpView(null);
		}
	}

	// ------------------------------------------------------------------ layers

	/** Closes the layer shown before a new one opens over the page. */
	final void prepareLayer() {
		// A count above 1 means a layer is open over the page; that layer is closed unless the
		// compose view is showing.
		if (layerController.getLayerCount() > 1 && !layerController.isShowing(new View[] {composeLayerView})) {
			layerController.pop();
		}
	}

	/** The layer with its pictures decoded; null when they cannot be read. */
	final PageLayerData resolveLayer(PageLayerData layer) {
		try {
			// When the pictures cannot be read, this shows a toast and returns null, and showLayer
			// then does nothing.
			layer.loadResources(null);
			return layer;
		} catch (IOException e) {
			ToastUtil.show(R.string.file_not_exist);
			LogUtil.e(e);
			return null;
		}
	}

	final void showLayer(PageLayerData old, PageLayerData layer) {
		if (layer == null) {
			return;
		}
		BaseLayerView view;
		if (layer instanceof ImageLayerData) {
			view = imageLayerView;
		} else if (layer instanceof ComposeLayerData) {
			view = composeLayerView;
		} else if (layer instanceof TextLayerData) {
			view = textLayerView;
		} else {
			return;
		}
		// The view is filled first, so on failure the old layer stays shown and is not released.
		try {
			view.setBaseLayer(layer, 0, pageAdapter.currentPage < pageCount - 1);
		} catch (IOException e) {
			ToastUtil.show(R.string.file_not_exist);
			return;
		}
		// The previous layer is released unless it is the one passed as old.
		if (shownLayer != null && shownLayer != old) {
			shownLayer.release();
		}
		shownLayer = layer;
		layerController.push(view);
		view.onShown(true);
	}

	@Override
	protected BaseLayerView getCurrentLayerView() {
		View top = layerController == null ? null : layerController.getTopView();
		// This is null before setup and while only the page frame is on top.
		return top instanceof BaseLayerView ? (BaseLayerView) top : null;
	}

	// ------------------------------------------------------------------ menu

	@Override
	protected boolean onMenuAction(int id) {
		switch (id) {
		case 3: {
			int catalog = -1;
			// The catalog is the first page of type 3.
			for (int i = 0; i < pageTypes.length; i++) {
				if (pageTypes[i] == 3) {
					catalog = i;
					break;
				}
			}
			if (catalog >= 0) {
				jumpToPage(catalog);
			} else {
				ToastUtil.show(R.string.no_catalog);
			}
			return true;
		}
		case 4:
			// When a layer is open, the page keys close it instead of turning the page.
			if (layerController.getLayerCount() > 1) {
				layerController.pop();
			} else if (pageAdapter.currentPage <= 0) {
				ToastUtil.show(R.string.first_page);
			} else {
				turnToPage(pageAdapter.currentPage - 1);
			}
			return true;
		case 5:
			if (layerController.getLayerCount() > 1) {
				layerController.pop();
			} else if (pageAdapter.currentPage >= pageCount - 1) {
				ToastUtil.show(R.string.last_page);
			} else {
				turnToPage(pageAdapter.currentPage + 1);
			}
			return true;
		case 7:
			handleBack();
			return true;
		case 8: {
			View jump = findViewById(R.id.jumpLayout);
			jump.setVisibility(View.VISIBLE);
			// Registering the jump layout with the frame lets the next touch on the page close it.
			pageView.setJumpView(jump);
			syncGallery();
			return true;
		}
		case 9:
			// Both arguments are the same expression, so fit-both switches to fit-neither and
			// every other state switches to fit-both.
			settings.setFitMode(!settings.isFitWidth() || !settings.isFitHeight(),
					!(settings.isFitWidth() && settings.isFitHeight()));
			updateThumbs();
			return true;
		case 10:
			// The request code 10001 is matched in onActivityResult.
			startActivityForResult(new Intent(this, EffectActivity.class), 10001);
			return true;
		case 11:
			layerController.pop();
			return true;
		case 20:
			onBookmarkClick();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void showMenu() {
		super.showMenu();
		if (menuPanel != null) {
			menuPanel.setVisibility(View.VISIBLE);
			menuPanel.startAnimation(menuShowAnimation);
		}
	}

	@Override
	protected void hideMenu() {
		super.hideMenu();
		if (menuPanel != null) {
			menuPanel.setVisibility(View.INVISIBLE);
			menuPanel.startAnimation(menuHideAnimation);
		}
	}

	@Override
	protected void showBookmarkDialog() {
		ToastUtil.show(R.string.textBrowser_label_addSuccess);
		getSharedPreferences(POSITIONS, MODE_PRIVATE).edit()
				.putInt(path + "#mark", pageAdapter.currentPage).apply();
		refreshBookmarks();
	}

	@Override
	protected boolean hasBookmark() {
		return pageAdapter != null && getSharedPreferences(POSITIONS, MODE_PRIVATE)
				.getInt(path + "#mark", -1) == pageAdapter.currentPage;
	}

	@Override
	protected boolean deleteBookmark() {
		getSharedPreferences(POSITIONS, MODE_PRIVATE).edit().remove(path + "#mark").apply();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EffectActivity returns 1 only when a choice changed; in that case the settings are read
		// again and the page-turn effect is reapplied.
		if (requestCode == 10001 && resultCode > 0) {
			settings = new com.baidu.shucheng91.bookread.ndb.store.MagazineSettings(this);
			applyEffect();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			onMenuAction(4);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			onMenuAction(5);
			return true;
		case KeyEvent.KEYCODE_MENU:
			// The menu key does the same as a tap in the middle of the page.
			pageCallback.setValue(Integer.valueOf(100));
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open layer before the activity handles it.
			if (layerController != null && layerController.getLayerCount() > 1) {
				layerController.pop();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// onCreate can finish early, before the adapter and views exist.
		if (pageAdapter != null) {
			pageAdapter.release();
		}
		// The three page views are created together, so checking one covers all three.
		if (currentThumb != null) {
			previousThumb.release();
			currentThumb.release();
			nextThumb.release();
		}
		if (ndbFile != null) {
			ndbFile.close();
		}
		MagazineLayoutState.reset();
		super.onDestroy();
	}
}
