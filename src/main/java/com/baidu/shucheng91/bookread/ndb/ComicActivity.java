/*
 * Shows the pages of one comic file one at a time. startComic picks a PageSource by extension and
 * restores the saved page. showPage then loads each page bitmap on an AsyncTask, and only the
 * newest task may display its result, save the position and run the turn effect. Touch, keys and
 * the jump bar feed nextPage, previousPage and showPage. With the orientation setting at 0, an
 * accelerometer listener writes into the shared SensorOrientation, and a one-second poll on the
 * handler applies it. onPause and onDestroy undo the sensor, the polling, the task, the source and
 * the bitmap.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.store.MagazineSettings;
import com.baidu.shucheng91.bookread.ndb.util.MessageHelper;
import com.baidu.shucheng91.bookread.picture.PictureList;
import com.baidu.shucheng91.bookread.picture.PictureView;
import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareaderlib.parser.ndb.NdbFile;
import com.nd.android.pandareaderlib.parser.umd.UmdParser;
import com.melmemex.zhuishu.R;

import java.io.IOException;
import java.util.Locale;

/**
 * Comic reader for NDB comics, UMD picture books and CBZ/CBR archives (the file Uri is the
 * intent's data). Pages are turned by tapping the left or right third, swiping, or the volume and
 * arrow keys, with the page effect chosen in EffectActivity (none, slide, flip); a tap in the
 * middle shows the jump bar. A page can be zoomed (pinch, or the zoom buttons of the bar) and
 * dragged. The last page read is kept per file. With the orientation setting on "sensor", gravity
 * turns the screen (OrientationListener).
 */
public class ComicActivity extends BaseActivity {

	/** Where OrientationListener leaves the orientation the sensor reports. */
	static final class SensorOrientation {
		/** 0 none yet, 1 portrait, 2 landscape. */
		volatile int orientation;

		/**
		 * volatile lets a value written from the sensor listener be seen by orientationCheck
		 * without locking.
		 */
		void setOrientation(int orientation) {
			this.orientation = orientation;
		}
	}

	/**
	 * Static, so one value is shared by every instance; onResume clears it to 0 before
	 * registering, so an old reading is not applied.
	 */
	static final SensorOrientation settings = new SensorOrientation();

	private MagazineSettings prefs;

	/**
	 * Preferences file whose keys are comic file paths and whose values are the last page index
	 * shown.
	 */
	private static final String POSITIONS = "comic_positions";

	/** A page of the open comic, by name (sorted with PinyinComparator in lists). */
	public static final class BookEntry {
		public final String name;
		public final int index;

		public BookEntry(String name, int index) {
			this.name = name;
			this.index = index;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Where the pages come from. */
	interface PageSource {
		int getCount();

		String getName(int index);

		Bitmap load(int index) throws IOException;

		void close();
	}

	/**
	 * Created on the main thread in field initialisation. It carries the start runnable and the
	 * orientation poll, and onDestroy removes everything posted to it.
	 */
	private final Handler handler = new Handler();
	private String path;
	private PageSource source;
	/**
	 * Changed only when a page is actually displayed, so a failed load leaves the position where
	 * it was.
	 */
	private int currentPage;
	private PictureView pageView;
	private View jumpBar;
	private SeekBar jumpSeek;
	private TextView jumpLabel;
	private SensorManager sensorManager;
	private final SensorEventListener orientationListener = new OrientationListener();
	/**
	 * -1 matches no orientation, so the first setOrientation call always issues a request.
	 */
	private int appliedOrientation = -1;
	/**
	 * The x of the last ACTION_DOWN, used on ACTION_UP to tell a swipe from a tap.
	 */
	private float downX;
	/**
	 * The newest page load; the results of replaced tasks are thrown away in onPostExecute.
	 */
	private LoadTask loadTask;

	@Override
	public PageType getPageType() {
		return PageType.comic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new MagazineSettings(this);
		Uri uri = getIntent().getData();
		// A data Uri wins over the "absolutePath" extra; with neither, path stays null and
		// startComic closes the screen.
		path = uri != null ? uri.getPath() : getIntent().getStringExtra("absolutePath");
		buildViews();
		// Opening is posted rather than done here, so it runs on a later pass of the main loop
		// after onCreate returns.
		handler.post(new ComicStartRunnable(this));
	}

	private void buildViews() {
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		pageView = new PictureView(this);
		root.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.VERTICAL);
		bar.setBackgroundColor(0xCC000000);
		jumpLabel = new TextView(this);
		jumpLabel.setTextColor(Color.WHITE);
		jumpLabel.setGravity(Gravity.CENTER);
		bar.addView(jumpLabel);
		jumpSeek = new SeekBar(this);
		jumpSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateJumpLabel(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The label follows the thumb while dragging; the page loads only on release, and
				// only if it differs. Direction 0 means no effect is played.
				if (seekBar.getProgress() != currentPage) {
					showPage(seekBar.getProgress(), 0);
				}
			}
		});
		bar.addView(jumpSeek);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(button(R.string.picture_zoom_in, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false result means no further step was possible, and the matching limit tip is
				// shown.
				if (!pageView.zoomIn()) {
					ToastUtil.show(R.string.zoom_in_max_tip);
				}
			}
		}));
		buttons.addView(button(R.string.picture_zoom_out, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pageView.zoomOut()) {
					ToastUtil.show(R.string.zoom_out_min_tip);
				}
			}
		}));
		buttons.addView(button(R.string.picture_rotate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageView.rotateRight();
			}
		}));
		buttons.addView(button(R.string.ndb_effect_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 10001 is checked in onActivityResult to reload the settings.
				startActivityForResult(new Intent(ComicActivity.this, EffectActivity.class), 10001);
			}
		}));
		bar.addView(buttons);
		jumpBar = bar;
		// Hidden until a middle tap or the menu key toggles it.
		jumpBar.setVisibility(View.GONE);
		root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
	}

	private Button button(int text, View.OnClickListener l) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(l);
		return b;
	}

	/** Opens the comic and shows the page last read. */
	final void startComic() {
		if (path == null) {
			MessageHelper.show(this, getString(R.string.file_not_exist));
			finish();
			return;
		}
		try {
			source = openSource(path);
		} catch (IOException e) {
			source = null;
		}
		// A file that opens with no pages is handled like one that cannot be read: the source is
		// closed, a message shown and the screen finished.
		if (source == null || source.getCount() == 0) {
			if (source != null) {
				source.close();
				source = null;
			}
			if (!isFinishing()) {
				// A refused copy has had its message.
				MessageHelper.show(this, getString(R.string.fileFormatError), path);
			}
			finish();
			return;
		}
		// The seek range 0 to count-1 lets progress be used directly as a page index.
		jumpSeek.setMax(source.getCount() - 1);
		int saved = getSharedPreferences(POSITIONS, Context.MODE_PRIVATE).getInt(path, 0);
		// A saved page beyond the current count is clamped, e.g. 40 in a 30-page book gives 29. It
		// is shown as a jump, without an effect.
		showPage(Math.max(0, Math.min(saved, source.getCount() - 1)), 0);
	}

	private PageSource openSource(String file) throws IOException {
		// The extension, compared in any case, picks the format; anything not ending in .ndb or
		// .umd goes to PictureList as an archive.
		if (file.toLowerCase(Locale.US).endsWith(".ndb")) {
			final NdbFile ndb = NdbFile.open(file);
			// Only valid NDB files of type 2 are read here. Any other type is closed and gives
			// null, which startComic reports as a format error.
			if (ndb == null || !ndb.isValid() || ndb.getType() != 2) {
				if (ndb != null) {
					ndb.close();
				}
				return null;
			}
			// The genuine-copy check guards the pages as it does in the dispatcher.
			if (!ndb.isAuthorized(this)) {
				ndb.close();
				MessageHelper.show(this, getString(R.string.ndb_not_authorized));
				finish();
				return null;
			}
			// Page names come from the NDB page entries, and each page's bytes are decoded into a
			// bitmap on demand.
			return new PageSource() {
				@Override
				public int getCount() {
					return ndb.getPageCount();
				}

				@Override
				public String getName(int index) {
					return ndb.getPageEntry(index);
				}

				@Override
				public Bitmap load(int index) throws IOException {
					byte[] data = ndb.readPage(index);
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				}

				@Override
				public void close() {
					ndb.close();
				}
			};
		}
		if (file.toLowerCase(Locale.US).endsWith(".umd")) {
			final UmdParser umd = new UmdParser(file);
			umd.parse();
			// Only image UMD books are accepted; anything else gives null.
			if (umd.getType() != UmdParser.TYPE_IMAGE) {
				return null;
			}
			return new PageSource() {
				@Override
				public int getCount() {
					return umd.getBlockCount();
				}

				@Override
				public String getName(int index) {
					// UMD pages have no names, so they are numbered from 1.
					return String.valueOf(index + 1);
				}

				@Override
				public Bitmap load(int index) throws IOException {
					byte[] data = umd.readImage(index);
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				}

				@Override
				public void close() {
				}
			};
		}
		final PictureList list = PictureList.fromArchive(file, null);
		return new PageSource() {
			@Override
			public int getCount() {
				return list.getCount();
			}

			@Override
			public String getName(int index) {
				return list.getPicture(index).getName();
			}

			@Override
			public Bitmap load(int index) {
				PictureList.Entry e = list.getPicture(index);
				return e == null ? null : e.getBitmap();
			}

			@Override
			public void close() {
			}
		};
	}

	/** Pages in reading order, as entries for lists. */
	public BookEntry[] getEntries() {
		// With no source open, an empty array is returned. Each entry's index is its page
		// position.
		int n = source == null ? 0 : source.getCount();
		BookEntry[] entries = new BookEntry[n];
		for (int i = 0; i < n; i++) {
			entries[i] = new BookEntry(source.getName(i), i);
		}
		return entries;
	}

	private final class LoadTask extends AsyncTask<Integer, Void, Bitmap> {
		private final int page;
		private final int direction;

		LoadTask(int page, int direction) {
			this.page = page;
			this.direction = direction;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Runs off the main thread and only reads from the source. An IOException becomes
			// null, which onPostExecute reports.
			try {
				return source.load(page);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A result arriving after the screen is finishing, or from a task replaced by a newer
			// showPage, is recycled at once and changes nothing.
			if (isFinishing() || loadTask != this) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				return;
			}
			// Cleared before the null check, so a failed load does not stop later page turns.
			loadTask = null;
			if (bitmap == null) {
				ToastUtil.show(R.string.fileFormatError);
				return;
			}
			// The old bitmap is recycled only after the view holds the new one, so the view never
			// draws a recycled bitmap.
			Bitmap old = pageView.getBitmap();
			pageView.setBitmap(bitmap);
			if (old != null) {
				old.recycle();
			}
			currentPage = page;
			jumpSeek.setProgress(page);
			updateJumpLabel(page);
			animateTurn(direction);
			// The position is saved on every displayed page, keyed by path, and startComic reads
			// it back.
			getSharedPreferences(POSITIONS, Context.MODE_PRIVATE).edit().putInt(path, page).apply();
		}
	}

	/** direction: 1 forward, -1 back, 0 a jump (no effect). */
	final void showPage(int page, int direction) {
		// Out-of-range pages and calls before a source is open are ignored.
		if (source == null || page < 0 || page >= source.getCount()) {
			return;
		}
		if (loadTask != null) {
			// cancel(false) does not interrupt a running load; replacing loadTask is what makes
			// its result be discarded.
			loadTask.cancel(false);
		}
		loadTask = new LoadTask(page, direction);
		loadTask.execute();
	}

	private void animateTurn(int direction) {
		// A jump (0) never animates, and neither does an effect setting other than slide or flip.
		if (direction == 0) {
			return;
		}
		Animation anim;
		switch (prefs.getEffectIndex()) {
		case MagazineSettings.EFFECT_SLIDE:
			// The view starts one own width to the right (forward) or left (back) and slides to
			// its place.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, direction, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			break;
		case MagazineSettings.EFFECT_FLIP:
			// The page grows horizontally from nothing, pivoting on the right edge when moving
			// forward and on the left edge when moving back.
			anim = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, direction > 0 ? 1f : 0f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		default:
			return;
		}
		anim.setDuration(300);
		pageView.startAnimation(anim);
	}

	final void nextPage() {
		if (source == null) {
			return;
		}
		// At the last page the turn is refused with a tip instead of wrapping around.
		if (currentPage >= source.getCount() - 1) {
			ToastUtil.show(R.string.last_page);
			return;
		}
		showPage(currentPage + 1, 1);
	}

	final void previousPage() {
		// currentPage starts at 0, so before a page is shown this only shows the first-page tip.
		if (currentPage <= 0) {
			ToastUtil.show(R.string.first_page);
			return;
		}
		showPage(currentPage - 1, -1);
	}

	private void updateJumpLabel(int page) {
		int count = source == null ? 0 : source.getCount();
		jumpLabel.setText((page + 1) + "/" + count);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Zoomed pages, pinches and touches on the visible bar go straight to the views, so
		// PictureView can pan and zoom and the bar can be used.
		if (pageView.isZoomed() || ev.getPointerCount() > 1 || jumpBarContains(ev)) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP: {
			float dx = ev.getX() - downX;
			int width = pageView.getWidth();
			// A horizontal move of more than a sixth of the width is a swipe: on a 720 px view
			// that is over 120 px, and a leftward swipe (dx < 0) goes forward. Shorter moves are
			// taps: x above 480 goes forward, x below 240 goes back, and the middle toggles the
			// bar.
			if (Math.abs(dx) > width / 6f) {
				if (dx < 0) {
					nextPage();
				} else {
					previousPage();
				}
			} else if (ev.getX() > width * 2 / 3f) {
				nextPage();
			} else if (ev.getX() < width / 3f) {
				previousPage();
			} else {
				jumpBar.setVisibility(jumpBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
			// The up event is consumed here, so child views never receive it.
			return true;
		}
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean jumpBarContains(MotionEvent ev) {
		// The bar sits at the bottom, so any y at or below its top lies on it.
		return jumpBar.getVisibility() == View.VISIBLE && ev.getY() >= jumpBar.getTop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Volume keys are consumed to turn pages, so they do not change the volume here.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			nextPage();
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			previousPage();
			return true;
		case KeyEvent.KEYCODE_MENU:
			jumpBar.setVisibility(jumpBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyOrientation();
		// Setting 0 means following the sensor: the screen is left unspecified and an
		// accelerometer listener plus the one-second poll are started. Without an accelerometer,
		// nothing is polled.
		if (prefs.getOrientation() == 0) {
			settings.orientation = 0;
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
				handler.postDelayed(orientationCheck, 1000);
			}
		}
	}

	/** Follows the orientation the sensor listener stored (1 portrait, 2 landscape). */
	private final Runnable orientationCheck = new Runnable() {
		@Override
		public void run() {
			applySensorOrientation();
			// Reposts itself each second until onPause or onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	};

	private void applySensorOrientation() {
		int o = settings.orientation;
		// 0 means the sensor has not yet reported, so the current orientation is kept.
		if (o != 0) {
			setOrientation(o);
		}
	}

	private void applyOrientation() {
		int o = prefs.getOrientation();
		if (o == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setOrientation(o);
		}
	}

	private void setOrientation(int o) {
		// Repeated requests for the same value are skipped, so the one-second poll only acts on a
		// change.
		if (o == appliedOrientation) {
			return;
		}
		appliedOrientation = o;
		// Any value other than 2 is treated as portrait.
		setRequestedOrientation(o == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both the poll and the listener stop while paused; onResume starts them again if the
		// setting still asks for the sensor.
		handler.removeCallbacks(orientationCheck);
		if (sensorManager != null) {
			sensorManager.unregisterListener(orientationListener);
			sensorManager = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A positive result from EffectActivity means the settings may have changed. They are
		// reloaded so the next turn uses the new effect.
		if (requestCode == 10001 && resultCode > 0) {
			prefs = new MagazineSettings(this);
			// Resetting forces applyOrientation to request again even if the value is unchanged.
			appliedOrientation = -1;
			applyOrientation();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending callbacks are removed first, so a queued start or poll cannot run on a torn-down
		// screen.
		handler.removeCallbacksAndMessages(null);
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		if (source != null) {
			source.close();
			source = null;
		}
		// The bitmap is detached from the view before it is recycled.
		Bitmap b = pageView == null ? null : pageView.getBitmap();
		if (b != null) {
			pageView.setBitmap(null);
			b.recycle();
		}
		super.onDestroy();
	}
}
