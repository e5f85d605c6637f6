/*
 * Turns taps into delayed handler messages on the activity, picked by where the tap lands or by
 * whether the menu is shown, and treats a quick second tap as a double tap. It also hides the menu
 * on scroll, sets link highlighting on each child from the read mode, and starts or cancels tile
 * rendering as a child settles or unsettles.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

final class PdfReaderView extends ReaderView {
    final PdfViewActivity activity;
    private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Single-tap messages wait 50 ms longer than the double-tap timeout, so a second tap can still
     * remove them before they fire.
     */
    private final int tapDelay = doubleTapTimeout + 50;
    private long lastTapTime;

    PdfReaderView(PdfViewActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        final float x = e.getX();
        final int w = super.getWidth();
        // Screen thirds: for width 720 the bounds are 240 and 480, so a tap at x = 100 posts 3121,
        // one at 300 posts 3120 and one at 600 posts 3122.
        final int startPixel = w / 3;
        final int endPixel = w * 2 / 3;
        final long currentTime = System.currentTimeMillis();

        // The activity's pendingPage counter rises on every tap; an odd count marks a first tap
        // and records its time, and an even count is compared with that time.
        lastTapTime = (++activity.pendingPage) % 2 == 1 ? currentTime : lastTapTime;

        // Second tap within the double-tap timeout: drop the pending single-tap actions
        if (activity.pendingPage % 2 == 0 && currentTime - lastTapTime < doubleTapTimeout) {
        	activity.handler.removeMessages(3120);
        	activity.handler.removeMessages(3121);
        	activity.handler.removeMessages(3122);
            handleDoubleTap();
        } else if (activity.menuShown) {
        	if (activity.handler.hasMessages(3124)) {
        		activity.handler.removeMessages(3124);
            }
        	activity.handler.sendEmptyMessageDelayed(3124, tapDelay);
        } else if (x >= startPixel && x <= endPixel) {
        	// Any pending message of the same kind is removed first, so at most one is queued.
        	if (activity.handler.hasMessages(3120)) {
        		activity.handler.removeMessages(3120);
            }
        	activity.handler.sendEmptyMessageDelayed(3120, tapDelay);
        } else if (x < startPixel) {
        	if (activity.handler.hasMessages(3121)) {
        		activity.handler.removeMessages(3121);
            }
        	activity.handler.sendEmptyMessageDelayed(3121, tapDelay);
        } else if (x > endPixel) {
        	if (activity.handler.hasMessages(3122)) {
        		activity.handler.removeMessages(3122);
            }
        	activity.handler.sendEmptyMessageDelayed(3122, tapDelay);
        }

        return super.onSingleTapUp(e);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (activity.menuShown) {
            activity.hideMenu();
        }
        
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public final boolean onScaleBegin(PinchZoomDetector detector) {
		return super.onScaleBegin(detector);
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

	@Override
	protected final void prepareChild(View v) {
		((PageView) v).setLinkHighlighting(activity.readMode == PdfViewActivity.ReadMode.HIGHLIGHT);
	}

	@Override
	protected final void onChildSettled(View view) {
        if (view != null) {
        	((PageView) view).renderTiles();
        }
	}

	@Override
	protected final void onChildUnsettled(View view) {
        if (view != null) {
        	((PageView) view).cancelTiles();
        }
	}
}
