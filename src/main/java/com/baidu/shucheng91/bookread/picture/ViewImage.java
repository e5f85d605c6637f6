/*
 * Three PictureView slots hold the previous, shown and next picture, and only the middle one is
 * visible. onCreate picks the list source and the start position, then starts a BitmapLoader with
 * loaderCallback, whose shouldLoad and onBitmapLoaded limit loading to empty slots and store the
 * results. Moving to another picture rotates the slot array so decoded neighbours are kept, frees
 * the picture that drops off and asks the loader for the new position. The zoom and turn counters
 * start again for each picture, and finish returns them to the caller with the position. The bars
 * hide after HIDE_DELAY without touches.
 */
package com.baidu.shucheng91.bookread.picture;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

/**
 * Picture viewer: shows one picture of a list (an archive's entries, given files or the pictures
 * in the folder of the opened file), with zoom in and out, left and right turns, and the previous
 * and next picture. A background loader decodes the shown picture and its neighbours. Extras:
 * filepath, compressFileAbsolutePath, filePathList (archive entries or files), filePosition,
 * scaleStep and "rotateSetp" (zoom and turn steps to replay, as the image readers hand them on).
 */
public class ViewImage extends BaseActivity {

	private static final long HIDE_DELAY = 3000L;

	/** Previous, shown and next picture. */
	PictureView[] pageViews;
	PictureList pictureList;
	final Handler handler = new Handler();
	final Runnable hideControlsTask = new HideControlsTask(this);
	ZoomControls zoomControls;
	View topBar;
	View bottomBar;
	Animation topBarHideAnimation;
	Animation bottomBarHideAnimation;
	/** Net zoom steps applied: negative for zoom-ins, positive for zoom-outs. */
	int scaleStep;
	/** Net quarter turns applied: positive to the right. */
	int rotateStep;
	boolean rotationRestored;

	private int currentIndex;
	private TextView titleView;
	private FrameLayout pageFrame;
	private BitmapLoader loader;
	private final ZoomHandler zoomHandler = new ZoomHandler(this);
	/**
	 * True while handed-in zoom or turn steps still wait to be replayed on the first decoded
	 * picture.
	 */
	private boolean replayPending;

	/** Decodes pictures around the current one on a worker thread (see PageRenderTask). */
	static final class BitmapLoader {
		volatile boolean stopped;
		boolean waiting;
		volatile int currentIndex = -1;
		final ViewImage view;
		final Callback callback;
		private volatile int generation;
		private int passGeneration;
		private Thread thread;

		BitmapLoader(ViewImage view, Callback callback) {
			this.view = view;
			this.callback = callback;
		}

		void start() {
			thread = new Thread(new PageRenderTask(this), "ViewImage-loader");
			thread.start();
		}

		/**
		 * Records the position, bumps the generation, sets passGeneration to it and wakes any
		 * thread waiting on this loader.
		 */
		synchronized void load(int index) {
			currentIndex = index;
			generation++;
			passGeneration = generation;
			notifyAll();
		}

		/** True once the loader stops or another picture was asked for during this pass. */
		boolean isCancelled() {
			return stopped || passGeneration != generation;
		}

		/**
		 * Besides waking waiters, the interrupt also ends a wait or sleep the worker thread is
		 * blocked in.
		 */
		synchronized void stop() {
			stopped = true;
			notifyAll();
			if (thread != null) {
				thread.interrupt();
			}
		}

		interface Callback {
			int[] getOffsets();

			boolean shouldLoad(int offset);

			void onBitmapLoaded(int offset, Bitmap bitmap, boolean success);

			void onLoadFinished();
		}
	}

	private final BitmapLoader.Callback loaderCallback = new BitmapLoader.Callback() {
		// Shown picture first, then next, then previous.
		private final int[] offsets = {0, 1, -1};

		@Override
		public int[] getOffsets() {
			return offsets;
		}

		@Override
		public boolean shouldLoad(int offset) {
			// Only empty slots are decoded; a slot that already holds a picture, such as one kept
			// by shift, is skipped.
			PictureView v = pageViews[1 + offset];
			return v.getBitmap() == null;
		}

		@Override
		public void onBitmapLoaded(int offset, Bitmap bitmap, boolean success) {
			PictureView v = pageViews[1 + offset];
			Bitmap old = v.getBitmap();
			v.setBitmap(bitmap);
			// The replaced bitmap is recycled only after the view holds the new one, and never
			// when it is the same object.
			if (old != null && old != bitmap) {
				old.recycle();
			}
			// Only the shown picture reports a failed decode and triggers the one-time replay of
			// handed-in steps.
			if (offset == 0) {
				if (bitmap == null) {
					ToastUtil.show(R.string.fileFormatError);
				}
				replaySteps();
			}
		}

		@Override
		public void onLoadFinished() {
			hideLoadingState();
		}
	};

	@Override
	public PageType getPageType() {
		return PageType.view_image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String file = intent.getStringExtra("filepath");
		String archive = intent.getStringExtra("compressFileAbsolutePath");
		ArrayList<String> paths = intent.getStringArrayListExtra("filePathList");
		// An archive path wins, then a non-empty list of paths, then the folder of filepath.
		if (archive != null) {
			pictureList = PictureList.fromArchive(archive, paths);
		} else if (paths != null && !paths.isEmpty()) {
			pictureList = PictureList.fromFiles(paths);
		} else {
			pictureList = PictureList.fromFolder(file);
		}
		currentIndex = intent.getIntExtra("filePosition", -1);
		// A missing or out-of-range position falls back to the position of filepath, or to 0 when
		// that is not in the list.
		if (currentIndex < 0 || currentIndex >= pictureList.getCount()) {
			currentIndex = Math.max(0, pictureList.indexOf(file));
		}
		scaleStep = intent.getIntExtra("scaleStep", 0);
		rotateStep = intent.getIntExtra("rotateSetp", 0);
		replayPending = scaleStep != 0 || rotateStep != 0;
		buildViews();
		// An empty list ends the activity before any loader exists, which is why onDestroy checks
		// loader for null.
		if (pictureList.getCount() == 0) {
			ToastUtil.show(R.string.file_not_exist);
			finish();
			return;
		}
		loader = new BitmapLoader(this, loaderCallback);
		loader.start();
		showPicture();
	}

	private void buildViews() {
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		pageFrame = new FrameLayout(this);
		pageViews = new PictureView[3];
		for (int i = 0; i < 3; i++) {
			pageViews[i] = new PictureView(this);
			// Only the middle slot is visible; the other two hold decoded neighbours off screen.
			pageViews[i].setVisibility(i == 1 ? View.VISIBLE : View.GONE);
			pageFrame.addView(pageViews[i], new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		root.addView(pageFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout top = new LinearLayout(this);
		top.setBackgroundColor(0xAA000000);
		top.setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		top.addView(button(R.string.ndb_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		top.addView(button(R.string.picture_rotate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRotateDialog();
			}
		}));
		topBar = top;
		root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		LinearLayout bottom = new LinearLayout(this);
		bottom.setBackgroundColor(0xAA000000);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.addView(button(R.string.picture_previous, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrevious();
			}
		}));
		bottom.addView(button(R.string.picture_next, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNext();
			}
		}));
		zoomControls = new ZoomControls(this);
		zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
		zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));
		LinearLayout.LayoutParams zp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		bottom.addView(new View(this), zp);
		bottom.addView(zoomControls);
		bottomBar = bottom;
		root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		topBarHideAnimation = new AlphaAnimation(1f, 0f);
		bottomBarHideAnimation = new AlphaAnimation(1f, 0f);
		setContentView(root);
		// The bars start shown and hide after HIDE_DELAY unless touched.
		scheduleHide();
	}

	private Button button(int text, View.OnClickListener listener) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(listener);
		return b;
	}

	private void showRotateDialog() {
		new AlertDialog.Builder(this)
				.setItems(new CharSequence[] {getString(R.string.picture_rotate_left),
						getString(R.string.picture_rotate_right)}, new ZoomDialogListener(this))
				.show();
	}

	private void showPicture() {
		PictureList.Entry entry = pictureList.getPicture(currentIndex);
		titleView.setText((currentIndex + 1) + "/" + pictureList.getCount()
				+ (entry == null ? "" : "  " + entry.getName()));
		// The loading dialog appears only while the shown slot is empty, so a kept neighbour shows
		// at once.
		if (pageViews[1].getBitmap() == null) {
			showLoading(false, 0);
		}
		loader.load(currentIndex);
	}

	private void hideLoadingState() {
		if (isDialogShowing()) {
			dismissDialog();
		}
	}

	/** Replays the zoom and turn steps handed in, once the first picture is shown. */
	private void replaySteps() {
		if (!replayPending) {
			return;
		}
		replayPending = false;
		// The message carries only the direction of the net zoom, taken from scaleStep's sign: -1
		// for net zoom-outs, 1 for net zoom-ins and 0 for none.
		int what = scaleStep > 0 ? -1 : scaleStep < 0 ? 1 : 0;
		zoomHandler.sendEmptyMessage(what);
	}

	/** Marks the handed-in turns as applied, so they are replayed only once. */
	final void prepareRotationRestore() {
		rotationRestored = true;
	}

	final void refreshPage() {
		pageViews[1].invalidate();
	}

	final void showNext() {
		// At the last picture a toast appears instead of a move; showPrevious does the same at
		// position 0.
		if (currentIndex >= pictureList.getCount() - 1) {
			ToastUtil.show(R.string.picture_last);
			return;
		}
		currentIndex++;
		// Slots are rotated before the load request, so shouldLoad finds the kept neighbour in the
		// middle slot and does not decode it again.
		shift(1);
		showPicture();
	}

	final void showPrevious() {
		if (currentIndex <= 0) {
			ToastUtil.show(R.string.picture_first);
			return;
		}
		currentIndex--;
		shift(-1);
		showPicture();
	}

	/** Moves the decoded neighbours along; the picture that falls off is freed. */
	private void shift(int direction) {
		PictureView[] v = pageViews;
		PictureView dropped;
		// Going forward, the old shown picture becomes previous and the old next becomes shown.
		// The old previous slot is emptied and reused as the new next. Going back mirrors this.
		if (direction > 0) {
			dropped = v[0];
			pageViews = new PictureView[] {v[1], v[2], dropped};
		} else {
			dropped = v[2];
			pageViews = new PictureView[] {dropped, v[0], v[1]};
		}
		Bitmap old = dropped.getBitmap();
		dropped.setBitmap(null);
		if (old != null) {
			old.recycle();
		}
		for (int i = 0; i < 3; i++) {
			// Every slot returns to fit with no turn, and only the middle one stays visible.
			pageViews[i].reset();
			pageViews[i].setVisibility(i == 1 ? View.VISIBLE : View.GONE);
		}
		// Steps counted for the earlier picture no longer apply, so finish reports none for this
		// one unless new ones are made.
		scaleStep = 0;
		rotateStep = 0;
	}

	private void scheduleHide() {
		// Removing first keeps a single pending hide, so each call restarts the full delay.
		handler.removeCallbacks(hideControlsTask);
		handler.postDelayed(hideControlsTask, HIDE_DELAY);
	}

	private void showControls() {
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		zoomControls.show();
		scheduleHide();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent sees every touch before the pictures do: lifting a finger while the
		// bars are hidden shows them, and a new touch restarts the hide timer.
		if (ev.getAction() == MotionEvent.ACTION_UP && topBar.getVisibility() != View.VISIBLE) {
			showControls();
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			scheduleHide();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Volume down and right go forward; volume up and left go back.
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			showNext();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_VOLUME_UP:
			showPrevious();
			return true;
		case KeyEvent.KEYCODE_MENU:
			showControls();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		Intent result = new Intent();
		// The result uses the same extra keys as the incoming intent, so the caller can reopen at
		// the same picture with the same steps.
		result.putExtra("filePosition", currentIndex);
		result.putExtra("scaleStep", scaleStep);
		result.putExtra("rotateSetp", rotateStep);
		setResult(RESULT_OK, result);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(hideControlsTask);
		// The loader is stopped and its worker interrupted before the slots' bitmaps are taken out
		// and recycled.
		if (loader != null) {
			loader.stop();
		}
		if (pageViews != null) {
			for (PictureView v : pageViews) {
				Bitmap b = v.getBitmap();
				v.setBitmap(null);
				if (b != null) {
					b.recycle();
				}
			}
		}
		super.onDestroy();
	}
}
