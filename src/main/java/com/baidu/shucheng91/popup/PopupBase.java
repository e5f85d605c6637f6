/*
 * Shows a popup by taking the Window of a Dialog built on a themed context and adding that
 * window's decor view straight to the WindowManager. This object is the window's callback, so key,
 * touch and accessibility events pass through it. show tells the subclass via onToggled and
 * onShown, attaches the view, then posts a task that allows dismissal only after the entry delay.
 * dismiss calls onDismissing and posts DismissTask, which removes the view, closes panels and
 * notifies the OnDismissListener. showing, dismissEnabled and decorView are shared by these paths,
 * and the posted tasks run on the looper of the thread that built the popup.
 */
package com.baidu.shucheng91.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import android.app.Dialog;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

public abstract class PopupBase implements KeyEvent.Callback, Window.Callback, PopupCallbacks {

	private final Context context;
	private final WindowManager windowManager;
	private final Window window;
	private final Handler handler;
	/**
	 * Set to true in the constructor, so show waits SLIDE_ANIM_DURATION (400 ms) before dismissal
	 * is allowed.
	 */
	private final boolean animated;

	private View decorView;
	private PopupCallbacks.OnDismissListener dismissListener;

	/**
	 * showing stops show from attaching twice. dismissEnabled blocks dismiss during show's entry
	 * delay and after a dismiss has started, so repeated dismiss calls queue only one DismissTask.
	 */
	private boolean showing = false, dismissEnabled = true;

	public PopupBase(Context context) {
		// The Dialog and its window inflate layouts with this themed wrapper, while the window
		// manager comes from the caller's own context.
		this.context = new ContextThemeWrapper(context, R.style.Lite_Theme_PopupMenu);
		animated = true;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The Dialog is only a way to get a configured Window: it is a local that is never shown,
		// and show attaches the window's decor view by hand.
		this.window = new Dialog(this.context).getWindow();
		// With this object as the callback, key and touch events and attribute changes reach the
		// dispatch and on... methods below.
		this.window.setCallback(this);
		this.window.setWindowManager(windowManager, null, null);
		this.window.setGravity(Gravity.CENTER);
		this.window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		// The handler is bound to the constructing thread's looper, and every delayed task below
		// runs there.
		this.handler = new Handler();
	}

	public final Context getContext() {
		return context;
	}

	public abstract void onToggled(boolean on);

	public final View findViewById(int id) {
		return window.findViewById(id);
	}

	/** @param layoutResId Resource id of the popup's layout */
	public final void setContentView(int layoutResId) {
		window.setContentView(layoutResId);
	}

	public final void setOnDismissListener(PopupCallbacks.OnDismissListener listener) {
		dismissListener = listener;
	}

	public final boolean isShowing() {
		return showing;
	}

	public void show() {
		if (!this.showing) {
			// The subclass gets the current toggle setting before the decor view is fetched and
			// attached.
			onToggled(AppSettings.getInstance().isToggleOn());
			this.decorView = window.getDecorView();
			WindowManager.LayoutParams params = window.getAttributes();
			// Params are copied and widened to fill the parent only when the forward-navigation
			// flag is missing. If the flag is already set, the window's attributes are used as
			// they are, including their width and height.
			if ((params.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
				//Copy params so the window's own attributes stay unchanged
				WindowManager.LayoutParams p2 = new WindowManager.LayoutParams();
				p2.copyFrom(params);
				p2.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
				p2.width = ViewGroup.LayoutParams.FILL_PARENT;
				p2.height = ViewGroup.LayoutParams.FILL_PARENT;
				params = p2;
			}
			this.windowManager.addView(decorView, params);
			this.showing = true;
			// Dismissal stays blocked until EnableDismissTask runs, and a dismiss call in that gap
			// is dropped, not deferred.
			dismissEnabled = false;
			onShown();
			// With animated true the gap is 400 ms, and otherwise it would be DEFAULT_DELAY, 200
			// ms.
			this.postDelayed(new EnableDismissTask(), animated ? EnableDismissTask.SLIDE_ANIM_DURATION : EnableDismissTask.DEFAULT_DELAY);
			this.postDelayed(new NoOpRunnable(this), 100);
		}
	}

	protected abstract void onShown();

	protected abstract void onDismissing();

	public void dismiss() {
		// onDismissing runs at once so a subclass can start its exit animation, and the view is
		// removed 250 ms later. If this is called before any show, the task finds no decor view
		// and does nothing, and dismissEnabled stays false until the next show.
		if (dismissEnabled) {
			dismissEnabled = false;
			onDismissing();
			this.postDelayed(new DismissTask(), DismissTask.ANIM_DURATION);
		}
	}

	final class EnableDismissTask implements Runnable {

		/**
		 * DEFAULT_DELAY is half the slide duration: 400 / 2 = 200 ms.
		 */
		static final long SLIDE_ANIM_DURATION = 400, DEFAULT_DELAY = SLIDE_ANIM_DURATION / 2;

		public final void run() {
			dismissEnabled = true;
		}
	}

	final class DismissTask implements Runnable {

		static final long ANIM_DURATION = 250;

		public final void run() {
			// A failed removal is logged and cleanup still goes on. The listener runs before
			// showing is cleared, so isShowing is still true inside onDismiss and a show call made
			// there is ignored.
			if (decorView != null) {
				try {
					windowManager.removeView(decorView);
				} catch (Exception e) {
					ErrorLogger.logError(e);
				}
				decorView = null;
				window.closeAllPanels();
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}	
				showing = false;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The view hierarchy gets the key first. Only unhandled keys fall back to this object's
		// onKeyDown/onKeyUp, using the decor view's dispatcher state so tracking started on a down
		// is kept for the matching up. Before show or after dismiss that state is null.
		if (window.superDispatchKeyEvent(event)) {
			return true;
		}
		return event.dispatch(this, decorView != null ? decorView.getKeyDispatcherState() : null, this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches go only to the view hierarchy, and this class adds no touch handling of its own.
		return window.superDispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return window.superDispatchTrackballEvent(event);
	}

	/**
	 * Generic motion and key shortcut events are both reported as not handled.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		event.setClassName(getClass().getName());
		event.setPackageName(getContext().getPackageName());
		// Full screen is judged from the window's own attributes, not from the copy passed to the
		// window manager in show.
		WindowManager.LayoutParams params = window.getAttributes();
		boolean isFullScreen = (params.width == WindowManager.LayoutParams.FILL_PARENT) && (params.height == WindowManager.LayoutParams.FILL_PARENT);
		event.setFullScreen(isFullScreen);
		// Returning false adds no text to the event.
		return false;
	}

	/**
	 * The window callbacks from here on create no panel views or menus and refuse search and
	 * action modes by returning null or false.
	 */
	@Override
	public View onCreatePanelView(int featureId) {
		return null;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return false;
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return false;
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		// Before show and after DismissTask, decorView is null, so changes only stay on the
		// window. While the popup is shown, the window's attributes replace the layout params that
		// show passed to addView.
		if (decorView != null) {
			windowManager.updateViewLayout(decorView, attrs);
		}
	}

	@Override
	public void onContentChanged() {
	} //Unused

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	} //Unused

	@Override
	public void onAttachedToWindow() {
	} //Unused

	@Override
	public void onDetachedFromWindow() {
	} //Unused

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
	} //Unused

	@Override
	public boolean onSearchRequested() {
		return false;
	} //Unused

	@Override
	@SuppressLint("NewApi")
	public boolean onSearchRequested(android.view.SearchEvent searchEvent) {
		return false;
	} //Unused

	@Override
	@SuppressLint("NewApi")
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return null;
	} //Unused

	@Override
	@SuppressLint("NewApi")
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		return null;
	} //Unused

	@Override
	@SuppressLint("NewApi")
	public void onActionModeStarted(ActionMode mode) {
	} //Unused

	@Override
	@SuppressLint("NewApi")
	public void onActionModeFinished(ActionMode mode) {
	} //Unused

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tracking the back down is what lets onKeyUp see isTracking() as true on release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.startTracking();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Dismisses only for an up whose down was tracked and which was not canceled. The key is
		// consumed even when dismiss ignores it because dismissal is still blocked.
		if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
			dismiss();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	public final void postDelayed(Runnable runnable, long delay) {
		handler.postDelayed(runnable, delay);
	}

	public final void post(Runnable runnable) {
		// Waits a fixed 500 ms rather than running the task at once.
		handler.postDelayed(runnable, 500);
	}

	protected static Animation createSlideDownOutAnimation() {
		// Moves the view down by its own full height over 200 ms. With fill-after off, the view
		// snaps back when the animation ends.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(200);
		anim.setFillAfter(false);
		return anim;
	}

	protected static AnimationSet createSlideUpOutAnimation() {
		// Moves the view up by its full height while fading it from opaque to transparent, and the
		// set applies one interpolator and the 200 ms duration to both parts.
		Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);

		Animation alpha = new AlphaAnimation(1, 0);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(trans);
		set.addAnimation(alpha);

		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(200);
		set.setFillAfter(false);
		return set;
	}

	public static Animation createSlideUpInAnimation() {
		// Starts one own height below its place and slides up into it over 200 ms.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(200);
		anim.setFillAfter(false);
		return anim;
	}

	public static Animation createSlideDownInAnimation() {
		// Starts one own height above its place and slides down into it over 200 ms.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(200);
		anim.setFillAfter(false);
		return anim;
	}
}
