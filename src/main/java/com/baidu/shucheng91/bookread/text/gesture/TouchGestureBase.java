/*
 * Routes each touch event through the onInterceptMove and onTouchMove hooks. Until onInterceptMove
 * claims the gesture, only the down event reaches onTouchMove. Once it does, active turns false
 * and every later event of that gesture goes to onTouchMove.
 */
package com.baidu.shucheng91.bookread.text.gesture;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

public abstract class TouchGestureBase {
	
	private boolean active = true;
	
	public final boolean dispatchTouch(MotionEvent event) {
    	final int action = MotionEventCompat.getActionMasked(event);
    	if (onInterceptMove(event) || !active) {
    		active = false;
        	onTouchMove(event);
    	} else if (action == MotionEvent.ACTION_DOWN) {
    		onTouchMove(event);
    	}
    	// On up or cancel, a gesture never claimed, such as a tap, ends with onGestureEnd; a
    	// claimed one just rearms active for the next gesture.
    	if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
    		if (active) {
    			onGestureEnd();
    		} else {
    			active = true;
    		}
    	}
    	return true;
    }
	
	/** The reading view's name for dispatchTouch. */
	public final boolean handleTouch(MotionEvent event) {
		return dispatchTouch(event);
	}

	protected boolean onInterceptMove(MotionEvent event) {
		return false;
	}
	
	protected boolean onTouchMove(MotionEvent event) {
		return false;
	}
	
	public abstract void onGestureMove(int type, float currentY, float preY);
	
	public abstract void onGestureEnd();

}
