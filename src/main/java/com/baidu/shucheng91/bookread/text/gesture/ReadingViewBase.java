/*
 * Turns touch events into vertical drag steps for a reading view. A down records the first
 * pointer's id and Y. onInterceptMove claims the gesture once that pointer has moved beyond the
 * system touch slop. From then on, onTouchMove reports each move, up and cancel to onGestureMove
 * with the current Y and the previous step's Y. handlePointerUp passes tracking to another finger
 * when the tracked one lifts.
 */
package com.baidu.shucheng91.bookread.text.gesture;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class ReadingViewBase extends TouchGestureBase {

    /**
     * Scaled touch slop in pixels for this device: how far a finger may drift before it counts as
     * a drag.
     */
    private final int touchSlop;

    public ReadingViewBase(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        this.touchSlop = vc.getScaledTouchSlop();
    }

    /**
     * pointerId is the tracked pointer, startY is its Y at the down or after a handover, and lastY
     * is its Y at the last reported step; both move methods share these.
     */
    private int pointerId;
    private float startY;
    private float lastY;

    @Override
    protected final boolean onInterceptMove(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
        case MotionEvent.ACTION_DOWN:
            pointerId = MotionEvent.INVALID_POINTER_ID;
            startY = lastY = 0;
            // Only the first pointer of the down is tracked; dispatchTouch runs this before
            // onTouchMove receives the same event.
            pointerId = MotionEventCompat.getPointerId(event, 0);

            startY = lastY = MotionEventCompat.getY(event, 0);

            break;
        case MotionEvent.ACTION_MOVE:
            if (pointerId != MotionEvent.INVALID_POINTER_ID) {
                int index = MotionEventCompat.findPointerIndex(event,
                        pointerId);
                if (index >= 0) {
                    float currentY = MotionEventCompat.getY(event, index);
                    // Total vertical travel is compared in either direction. With a slop of 16, a
                    // start at 100 and a move to 117 gives 17 > 16, so the gesture is claimed.
                    // lastY is not advanced here, so the first reported step is (117, 100).
                    if (Math.abs(currentY - startY) > touchSlop) {
                        return true;
                    }
                }
            }
            break;
        case MotionEventCompat.ACTION_POINTER_UP:
            handlePointerUp(event);
            break;
        }
        return super.onInterceptMove(event);
    }

    @Override
    protected final boolean onTouchMove(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
        case MotionEvent.ACTION_DOWN:
            // A down reports zero for both positions, not the touch point.
            onGestureMove(
                    MotionEventCompat.getActionMasked(event),
                    0, 0);
            break;
        case MotionEvent.ACTION_MOVE: {
            if (pointerId != MotionEvent.INVALID_POINTER_ID) {
                int index = MotionEventCompat.findPointerIndex(event,
                        pointerId);
                if (index >= 0) {
                    float preY = lastY;
                    float currentY = MotionEventCompat.getY(event, index);
                    onGestureMove(
                            MotionEventCompat.getActionMasked(event),
                            currentY, preY);
                    // Advancing lastY after the callback makes each step relative to the previous
                    // one, not to the start.
                    lastY = currentY;
                }
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pointerId != MotionEvent.INVALID_POINTER_ID) {
                int index = MotionEventCompat.findPointerIndex(event,
                        pointerId);
                if (index >= 0) {
                    float preY = lastY;
                    float currentY = MotionEventCompat.getY(event, index);
                    onGestureMove(
                            MotionEventCompat.getActionMasked(event),
                            currentY, preY);
                    lastY = currentY;
                }
            }
            break;
        case MotionEventCompat.ACTION_POINTER_UP:
            // The same pointer-up also passed through onInterceptMove. This second call changes
            // nothing, because the stored id no longer matches the lifted pointer.
            handlePointerUp(event);
            break;
        }
        return super.onTouchMove(event);
    }

    private void handlePointerUp(MotionEvent event) {
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event,
                pointerIndex);
        if (pointerId == this.pointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // The replacement is index 1 if the lifted pointer was index 0, otherwise index 0, so
            // with two fingers the remaining one is taken.
            this.pointerId = MotionEventCompat.getPointerId(event,
                    newPointerIndex);

            // startY and lastY restart at the new pointer's Y so the slop is measured afresh and
            // the next step starts from the new pointer.
            this.startY = this.lastY = MotionEventCompat.getY(event, newPointerIndex);
        }
    }

}
