package com.baidu.shucheng91.preread.menu;

import android.view.MotionEvent;
import android.view.View;

final class SwipeTouchListener implements android.view.View.OnTouchListener {

	final PreReadMenuView owner;

	SwipeTouchListener(PreReadMenuView menu) {
		this.owner = menu;
	}

	public final boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is stored on the menu view and read again on ACTION_UP.
			owner.touchDownX = e.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Positive when the finger moved left: down at 300 and up at 240 gives 60.
			float delta = owner.touchDownX - e.getX();
			// a swipe to the left of more than 50px acts as a click
			if (delta > 50.0F) {
				owner.swipeTarget.performClick();
				return true;
			}
			break;
		}
		// Touches that are not such a swipe go on to the view's normal handling.
		return false;
	}
}
