/*
 * Detects two-finger pinch gestures and reports them to a ZoomListener. When a second finger
 * lands, the detector snapshots the event and checks each finger's screen position against a band
 * of edgeSlop pixels around the display; if either finger is in the band the touch is ignored,
 * with the focus on the other finger, until a move brings both fingers out. Otherwise the
 * listener's onScaleBegin decides whether scaling starts. While scaling, each move updates the
 * spans and calls onScale, and lifting a finger or a cancel ends the gesture.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class PinchZoomDetector {

    private final Context context;
    private final ZoomListener listener;

    private float maxX;
    private float maxY;
    private final float edgeSlop;

    private boolean scaling;
    private boolean ignoreTouch;

    /**
     * Private copies taken with MotionEvent.obtain; each is recycled before it is replaced or
     * dropped.
     */
    private MotionEvent prevEvent;
    private MotionEvent currEvent;

    private float focusX;
    private float focusY;
    private float prevSpanX;
    private float prevSpanY;
    private float spanX;
    private float spanY;
    private float scaleFactor;
	private float prevSpan;
	private float span;
    private float pressure;
    private float prevPressure;
    private long timeDelta;

    /**
     * Only pointer 0's raw position is exposed, so pointer 1's raw x is its local x plus pointer
     * 0's raw-minus-local offset: raw 500, local 300 and pointer 1 at 100 give 300.
     */
    private static float getSecondRawX(MotionEvent event) {
        return event.getRawX() - event.getX() + event.getX(1);
    }

    private static float getSecondRawY(MotionEvent event) {
        return event.getRawY() - event.getY() + event.getY(1);
    }

    /**
     * Needs prevEvent set and both events to carry at least two pointers; copies the event into
     * currEvent and recomputes spans, focus, time and pressure against prevEvent.
     */
    private void updateState(MotionEvent event) {
        if (currEvent != null) {
            currEvent.recycle();
        }
        currEvent = MotionEvent.obtain(event);

        // -1 marks the lazily computed lengths and scale factor as stale, so getScaleFactor
        // recomputes them.
        prevSpan = -1;
        span = -1;
        scaleFactor = -1;

        final MotionEvent prev = prevEvent;
        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
		final float px1 = prev.getX(1);
		final float py1 = prev.getY(1);
        final float cx0 = event.getX(0);
        final float cy0 = event.getY(0);
        final float cx1 = event.getX(1);
        final float cy1 = event.getY(1);

        final float cvx = cx1 - cx0;
		final float cvy = cy1 - cy0;
		final float pvx = px1 - px0;
		final float pvy = py1 - py0;

        // Spans are the vectors from pointer 0 to pointer 1 and the focus is their midpoint:
        // fingers at (100,100) and (300,500) give span (200,400) and focus (200,300).
        prevSpanX = pvx;
        prevSpanY = pvy;
        spanX = cvx;
        spanY = cvy;
		focusX = cx0 + cvx * 0.5f;
		focusY = cy0 + cvy * 0.5f;
        timeDelta = event.getEventTime() - prev.getEventTime();
        pressure = event.getPressure(0) + event.getPressure(1);
        prevPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    private void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        scaling = ignoreTouch = false;
    }

    public PinchZoomDetector(Context context, ZoomListener listener) {
        final ViewConfiguration vc = ViewConfiguration.get(context);

        this.context = context;
        this.listener = listener;
        this.edgeSlop = vc.getScaledEdgeSlop();
    }

    public final boolean handleTouch(MotionEvent event) {
        final int action = event.getAction();

        if (!scaling) switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN: {
        	// The band is recomputed from display metrics on each second-finger down and cached
        	// for moves: width 720 and slop 24 give maxX 696.
        	DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final float edge = edgeSlop;
            final float maxX = this.maxX = dm.widthPixels - edge;
            final float maxY = this.maxY = dm.heightPixels - edge;

            // prevEvent is the down event itself, so the first update compares the event with
            // itself and gives equal spans, a scale factor of 1.
            reset();
            prevEvent = MotionEvent.obtain(event);
            timeDelta = 0;

            updateState(event);

            final float x0 = event.getRawX();
            final float y0 = event.getRawY();
            final float x1 = getSecondRawX(event);
            final float y1 = getSecondRawY(event);
            final boolean p0 = x0 < edge || y0 < edge || x0 > maxX || y0 > maxY;
            final boolean p1 = x1 < edge || y1 < edge || x1 > maxX || y1 > maxY;

            // Both fingers in the band leave no focus (-1); one finger in the band puts the focus
            // on the other finger.
            if (p0 && p1) {
                focusX = -1;
                focusY = -1;
                ignoreTouch = true;
            } else if (p0) {
                focusX = event.getX(1);
                focusY = event.getY(1);
                ignoreTouch = true;
            } else if (p1) {
                focusX = event.getX(0);
                focusY = event.getY(0);
                ignoreTouch = true;
            } else {
                scaling = listener.onScaleBegin(this);
            }
            break;
        }

        case MotionEvent.ACTION_POINTER_UP:
            if (ignoreTouch) {
                // The focus moves to the finger that stays: if pointer index 0 lifts, pointer 1 is
                // used, otherwise pointer 0.
                final int skip = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;

                focusX = event.getX(skip);
                focusY = event.getY(skip);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (ignoreTouch && event.getPointerCount() > 1) {
                final float edge = edgeSlop;
                final float maxX = this.maxX;
                final float maxY = this.maxY;

                final float x0 = event.getRawX();
                final float y0 = event.getRawY();
                final float x1 = getSecondRawX(event);
                final float y1 = getSecondRawY(event);
                final boolean p0 = x0 < edge || y0 < edge || x0 > maxX || y0 > maxY;
                final boolean p1 = x1 < edge || y1 < edge || x1 > maxX || y1 > maxY;

                if (p0 && p1) {
                    focusX = -1;
                    focusY = -1;
                } else if (p0) {
                    focusX = event.getX(1);
                    focusY = event.getY(1);
                } else if (p1) {
                    focusX = event.getX(0);
                    focusY = event.getY(0);
                } else {
                    // ignoreTouch is cleared before asking the listener, so if onScaleBegin
                    // returns false no later move is rechecked until the next second-finger down.
                    ignoreTouch = false;
                    scaling = listener.onScaleBegin(this);
                }
            }
            break;
        } else switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_UP:
            // Updates once more so the focus can be set on the remaining finger, then reset ends
            // the gesture.
            updateState(event);

            final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

            focusX = event.getX(index == 0 ? 1 : 0);
            focusY = event.getY(index == 0 ? 1 : 0);

            if (!ignoreTouch) {
                ZoomListener current = listener;
            }

            reset();
            break;

        case MotionEvent.ACTION_CANCEL:
            if (!ignoreTouch) {
                ZoomListener current = listener;
            }

            reset();
            break;

        case MotionEvent.ACTION_MOVE:
        	updateState(event);
            // onScale runs only while summed pressure stays above 67% of the previous event's: 0.6
            // after 1.0 is skipped, and prevEvent is then kept so the next move is still measured
            // from it.
            if (pressure / prevPressure > 0.67f) {
                listener.onScale(this);

                // Replacing prevEvent after each report makes every scale factor relative to the
                // last reported move.
                prevEvent.recycle();
                prevEvent = MotionEvent.obtain(event);
            }
            break;
        }

        return true;
    }

    public final float getFocusX() {
        return focusX;
    }

    public final float getFocusY() {
        return focusY;
    }
    
    /**
     * Returns the current finger distance over the previous one, computed on the first call after
     * an update: 300 after 200 gives 1.5; here prevSpan holds the current distance and span the
     * previous one.
     */
    public final float getScaleFactor() {
    	if(scaleFactor == -1) {
    		if (prevSpan == -1) {
    			prevSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
    		}
    		float f = prevSpan;
    		if(span == -1) {
    			span = (float) Math.sqrt(prevSpanX * prevSpanX + prevSpanY * prevSpanY);
    		}
    		scaleFactor = f / span;
    	}
    	return scaleFactor;
    }

    /**
     * onScaleBegin's result decides whether scaling starts; handleTouch ignores the result of
     * onScale.
     */
    public static interface ZoomListener {

        boolean onScaleBegin(PinchZoomDetector detector);

        boolean onScale(PinchZoomDetector detector);
    }
}
