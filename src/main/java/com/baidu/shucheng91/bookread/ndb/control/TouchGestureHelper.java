/*
 * All state is static, so every caller shares one gesture. track records the down point, the down
 * time and the latest point, and the queries compare the two points. Example: down at x 100, then
 * a move to x 40 with y changing by 10. dx is 60, which is above the 48 px threshold and more than
 * the 10 px vertical change, so isScroll is true and isDirection(View.FOCUS_RIGHT) holds.
 */
package com.baidu.shucheng91.bookread.ndb.control;

import android.view.MotionEvent;
import android.view.View;

/**
 * Classifies the touch gesture in progress, fed with every event through {@link #track}: a tap
 * (down and up close together and quick) or a horizontal scroll, with its direction. One gesture
 * is tracked at a time (the readers run on the main thread).
 */
public final class TouchGestureHelper {

	private static final float SLOP = 24f;
	private static final long TAP_TIME = 400L;

	private static float downX;
	private static float downY;
	private static float lastX;
	private static float lastY;
	private static long downTime;
	private static boolean down;
	private static boolean tapped;

	private TouchGestureHelper() {
	}

	public static void track(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			downTime = event.getEventTime();
			down = true;
			tapped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			lastX = event.getX();
			lastY = event.getY();
			// Requiring down stops an up after a cancel or reset from counting. A down at 1000 ms
			// and an up at 1300 ms within 24 px is a tap. An up at 1450 ms is not.
			tapped = down && !moved() && event.getEventTime() - downTime < TAP_TIME;
			down = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		default:
			break;
		}
	}

	private static boolean moved() {
		return Math.abs(lastX - downX) > SLOP || Math.abs(lastY - downY) > SLOP;
	}

	/** A finger moved mostly sideways by more than the slop. */
	public static boolean isScroll() {
		float dx = Math.abs(lastX - downX);
		// Once a tap has ended it never counts as a scroll. While the finger is down only the
		// distances decide.
		return (down || !tapped) && dx > SLOP * 2 && dx > Math.abs(lastY - downY);
	}

	/** View.FOCUS_LEFT: the finger moved right (to the previous page); FOCUS_RIGHT: it moved left. */
	public static boolean isDirection(int direction) {
		float dx = lastX - downX;
		if (direction == View.FOCUS_LEFT) {
			return dx > 0;
		}
		if (direction == View.FOCUS_RIGHT) {
			return dx < 0;
		}
		return false;
	}

	public static boolean isTap() {
		return tapped;
	}

	/** A tap was seen and not consumed yet. */
	public static boolean hasPendingTap() {
		return tapped;
	}

	/** Ends the gesture: later events of the same touch do not fire again. */
	public static void reset() {
		down = false;
		tapped = false;
		// Moving the down point onto the last point makes dx zero, so any further scroll is
		// measured from here.
		downX = lastX;
		downY = lastY;
	}

	/** Distance between the first two fingers. */
	public static float spacing(MotionEvent event) {
		// Fewer than two pointers gives 0. Fingers at (0,0) and (30,40) are 50 apart.
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
