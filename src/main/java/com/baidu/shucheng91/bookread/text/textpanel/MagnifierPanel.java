/*
 * Drives the magnifier from the reading view's touch stream. A down starts a one-shot 500 ms
 * Timer. A move either drops that press, when the finger drifts past touch slop, or, once the
 * popup shows, clamps the finger into the text area and posts showTask. An up or cancel tears
 * everything down. The long-press and show tasks are built with this panel, and its
 * package-private fields are left open to them; the long-press task runs on the Timer's own
 * thread, not the UI thread. cancel must run at the end of every gesture because it is what turns
 * the host's touch handling back on.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.shucheng91.util.CommonUtils;

import java.util.Timer;

/**
 * The long-press magnifier over the text: after a press of 500 ms a round-cornered popup shows
 * the text around the finger, enlarged, above the finger (or below it near the top). It follows
 * the finger until it is lifted.
 */
public final class MagnifierPanel {

    /** What the magnifier needs from the reading view. */
    public interface Host {
        View getView();

        /** Lowest y a press may have inside the text area. */
        int getMaxY();

        boolean isBusy();

        void postTask(Runnable task);

        void setTouchEnabled(boolean enabled);

        /** Clears selection state before the magnifier shows. */
        void resetState();

        int getCharWidth();

        int getCharSpacing();

        int getLineSpacing();

        /** Top padding of the text area. */
        int getTopPadding();
    }

    /** Distance of the popup above the finger, and below it when flipped. */
    static float offsetAbove = CommonUtils.dpToPixelsInt(20.0F);
    static float offsetBelow = CommonUtils.dpToPixelsInt(30.0F);
    /**
     * Hold time before a press counts as long, measured by the Timer from the down event.
     */
    private static final long LONG_PRESS_MS = 500L;

    final Host host;
    final TextDraw textDraw;
    final ZoomView magnifierView;
    final PopupWindow popup;
    final Matrix matrix = new Matrix();
    final Point position = new Point();
    final Runnable showTask;
    Bitmap zoomBitmap;
    Bitmap contentBitmap;
    boolean pending;
    boolean magnifierDown = true;
    /**
     * Cleared on each down and set by cancel, so it marks whether the current press has already
     * been ended.
     */
    boolean cancelled;
    /**
     * A private copy of the latest event, owned by this panel and recycled whenever it is
     * replaced.
     */
    MotionEvent lastEvent;
    float touchX;
    float touchY;
    float pressX;
    float pressY;
    int direction = 1;
    private Timer timer;
    private final int width;
    private final int height;

    public MagnifierPanel(Host host, TextDraw textDraw) {
        this.host = host;
        this.textDraw = textDraw;
        this.width = CommonUtils.dpToPixelsInt(180.0F);
        this.height = CommonUtils.dpToPixelsInt(80.0F);
        this.magnifierView = new ZoomView(host.getView().getContext());
        this.popup = new PopupWindow(magnifierView, width, height);
        this.popup.setTouchable(false);
        this.showTask = new MagnifierShowTask(this);
    }

    /** Feeds the touch events of the reading view; true while the magnifier takes them. */
    public final boolean onTouch(MotionEvent event) {
        // Masking drops the pointer-index bits, so secondary-pointer actions map to their base
        // action.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new press starts uncancelled and starts the timer; returning false lets the
                // view keep handling the down itself.
                cancelled = false;
                setLastEvent(event);
                touchX = event.getX();
                touchY = event.getY();
                startTimer();
                return false;
            case MotionEvent.ACTION_MOVE:
                setLastEvent(event);
                // Once the popup shows, the move belongs to the magnifier: y is clamped into the
                // text area, the redraw task is posted and the event is consumed.
                if (popup.isShowing()) {
                    touchX = event.getX();
                    touchY = clampY(event.getY());
                    pending = true;
                    host.postTask(showTask);
                    return true;
                }
                // Before the popup shows, drifting more than touchSlop from the down point drops
                // the pending long press. Example: with slop 16 and a down at (100, 200), a move
                // to (100, 220) drifts 20 and cancels.
                if (lastEvent != null && (Math.abs(event.getX() - pressDownX()) > TextDraw.touchSlop
                        || Math.abs(event.getY() - pressDownY()) > TextDraw.touchSlop)) {
                    cancel();
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before cancel dismisses the popup, so the lift is consumed only when it
                // ends a visible magnifier.
                boolean shown = popup.isShowing();
                cancel();
                return shown;
            default:
                return false;
        }
    }

    /**
     * Where the current press went down; only ACTION_DOWN updates them, so the slop test measures
     * the total drift of the gesture rather than each step.
     */
    private float downX;
    private float downY;

    private float pressDownX() {
        return downX;
    }

    private float pressDownY() {
        return downY;
    }

    /**
     * The framework reuses the event it dispatches, so a copy is kept; the earlier copy is
     * recycled to return it to the pool.
     */
    private void setLastEvent(MotionEvent event) {
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
    }

    private void startTimer() {
        // A cancelled Timer cannot schedule again, so each press gets a fresh one, and an earlier
        // press's task is dropped first.
        stopTimer();
        timer = new Timer();
        timer.schedule(new MagnifierLongPressTask(this), LONG_PRESS_MS);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Hides the magnifier and stops a pending press. */
    public final void cancel() {
        // Also removes a posted redraw so it cannot show the popup after the gesture ends, and
        // always turns the host's touch handling back on, even if nothing was showing.
        cancelled = true;
        pending = false;
        stopTimer();
        host.getView().removeCallbacks(showTask);
        if (popup.isShowing()) {
            popup.dismiss();
        }
        host.setTouchEnabled(true);
    }

    public final boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * Example: top padding 40 and getMaxY 1000 give the range 40 to 1040; y 10 becomes 40, y 1100
     * becomes 1040 and y 500 is kept.
     */
    private float clampY(float y) {
        int top = topBound();
        int max = host.getMaxY();
        if (y < top) {
            return top;
        }
        return y > top + max ? top + max : y;
    }

    final int topBound() {
        return host.getTopPadding();
    }

    /** Offset of y inside the text area. */
    final float yToOffset(float y) {
        return y - topBound();
    }

    /** The frame of the magnifier when it sits above the finger (pointer at the bottom). */
    final BitmapDrawable captureAbove() {
        return new BitmapDrawable(host.getView().getResources(), frame(true));
    }

    /** The frame when it sits below the finger (pointer at the top). */
    final BitmapDrawable captureBelow() {
        return new BitmapDrawable(host.getView().getResources(), frame(false));
    }

    private Bitmap frame(boolean pointerDown) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(0xF0, 0xFA, 0xFA, 0xFA));
        // The corner radius is a sixth of the height; at 240 px high that is 40 px.
        float radius = height / 6.0F;
        canvas.drawRoundRect(new android.graphics.RectF(0, 0, width, height), radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2.0F);
        // Inset by 1 px so the 2 px stroke, which is centred on the path, stays inside the bitmap
        // instead of being half clipped.
        canvas.drawRoundRect(new android.graphics.RectF(1, 1, width - 1, height - 1), radius, radius,
                paint);
        return bitmap;
    }

    /** Rebuilds the drawing cache of the view's parent (it can be stale after a relayout). */
    final void refreshDrawingCache() {
        View parent = (View) host.getView().getParent();
        if (parent != null) {
            // Dropping the cached bitmap makes the next capture redraw it from the current layout.
            parent.destroyDrawingCache();
            if (parent instanceof ViewGroup) {
                parent.setDrawingCacheEnabled(true);
            }
        }
    }

    /** Keeps the popup inside the view horizontally. */
    static void applyOffsets(MagnifierPanel panel) {
        View view = panel.host.getView();
        // Example: a view 1080 wide and a popup 540 wide give maxX 540; x 700 becomes 540 and x
        // -20 becomes 0.
        int maxX = view.getWidth() - panel.width;
        if (panel.position.x > maxX) {
            panel.position.x = maxX;
        }
        if (panel.position.x < 0) {
            panel.position.x = 0;
        }
        if (panel.popup.isShowing()) {
            // Popup coordinates are shifted by the view's own left and top; -1 for width and
            // height keeps the current size.
            panel.popup.update(view.getLeft() + panel.position.x, view.getTop() + panel.position.y,
                    -1, -1);
        }
    }

    /** The press has become a magnifier press: the text under the finger follows it. */
    static void showPressIndicator(MagnifierPanel panel) {
        // The touch point is reset to the press point so the first frame shows the spot that was
        // held.
        panel.touchX = panel.pressX;
        panel.touchY = panel.pressY;
        panel.host.resetState();
    }
}
