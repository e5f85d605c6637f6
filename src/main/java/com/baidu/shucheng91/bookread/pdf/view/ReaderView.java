/*
 * Touch input never moves page views directly. Drags, flings, pinch zoom and double taps add to a
 * pending offset (xScroll, yScroll) or change the shared scale, and then request a layout.
 * onLayout applies that offset to the current page and switches current when the page's edge
 * passes the middle of the screen. It keeps only current and its two neighbours as children, with
 * the rest going to a reuse cache, snaps the page into the screen when it is at rest, and places
 * the neighbours beside it. Scroller animations run through run(), which reposts itself each frame
 * and, once the scroller ends with no finger down, reports the page as settled.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.baidu.shucheng91.bookread.pdf.LinkInfo;

import java.util.LinkedList;

/**
 * Page container of the PDF reader. It shows the adapter's page views side by side (the current
 * one with its neighbours), fitted to the screen and zoomed by pinch (1x to 5x) or double tap.
 * Dragging scrolls a zoomed page; dragging or flinging past its edge brings the next or previous
 * page in. When the current page comes to rest, onChildSettled is called (the page then renders
 * sharp tiles); when it starts moving again, onChildUnsettled.
 */
public class ReaderView extends AdapterView<Adapter>
        implements GestureDetector.OnGestureListener, PinchZoomDetector.ZoomListener, Runnable {

    /** Told when the views are reset and when another page becomes the current one. */
    public interface ReaderViewListener {
        void onReset();

        default void onPageChanged(int page) {
        }
    }

    /**
     * Pixels left between neighbouring pages; half of it counts in the page-switch tests in
     * onLayout.
     */
    private static final int GAP = 20;
    /**
     * A fling starts only while the page is within this many pixels of the range it may rest in,
     * as given by getScrollBounds.
     */
    private static final int FLING_MARGIN = 100;
    /**
     * Limits of scale, the zoom on top of the fit-to-screen size; pinch zoom clamps to them and
     * double tap toggles between MIN_SCALE and DOUBLE_TAP_SCALE.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    private Adapter adapter;
    /**
     * Adapter position of the middle page; onLayout pulls it back to the last page when the
     * adapter has fewer pages.
     */
    private int current;
    /**
     * When set, the next onLayout drops all children and places the current page at its centring
     * offset with no scroll.
     */
    private boolean resetLayout;
    /**
     * Page views keyed by adapter position; after each layout only current - 1 to current + 1
     * remain.
     */
    private final SparseArray<View> childViews = new SparseArray<>(3);
    /**
     * Views taken out of layout, handed back to the adapter for reuse, oldest first.
     */
    private final LinkedList<View> viewCache = new LinkedList<>();
    /**
     * True from ACTION_DOWN to ACTION_UP or ACTION_CANCEL; while set, run() does not settle the
     * page and onLayout does not snap it horizontally.
     */
    private boolean userInteracting;
    /**
     * Set by onScaleBegin and cleared on release; while set, events bypass the gesture detector.
     */
    private boolean scaling;
    /**
     * Set for the whole pinch so flings and drags leave the page alone; cleared on release.
     */
    private boolean scrollDisabled;
    /**
     * Shared by every page: measureView multiplies each fit size by it, so the neighbours are
     * zoomed too.
     */
    private float scale = 1.0f;
    /**
     * Pending offset in pixels, added to the current page's position by the next onLayout and then
     * zeroed.
     */
    private int xScroll;
    private int yScroll;
    private final GestureDetector gestureDetector;
    private final PinchZoomDetector zoomDetector;
    private final Scroller scroller;
    /**
     * Scroller position already applied, so run() adds only the change since the last frame;
     * zeroed before each scroll or fling that starts at (0, 0).
     */
    private int scrollerLastX;
    private int scrollerLastY;
    private ReaderViewListener listener;
    /** Where the last single tap was, in this view's coordinates. */
    float lastTapX = -1;
    float lastTapY = -1;

    public ReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        zoomDetector = new PinchZoomDetector(context, this);
        scroller = new Scroller(context);
    }

    public void setOnReaderListener(ReaderViewListener listener) {
        this.listener = listener;
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    /** Shows page index at fit size. */
    public void setDisplayedViewIndex(int index) {
        // Out-of-range indices, and calls made before an adapter is set, are ignored.
        if (adapter != null && index >= 0 && index < adapter.getCount()) {
            View old = childViews.get(current);
            if (old != null && index != current) {
                onChildUnsettled(old);
            }
            current = index;
            scale = 1.0f;
            notifyPageChanged();
            // Forces a fresh placement so the new page appears centred at fit size, not offset by
            // the old page's scroll.
            resetLayout = true;
            requestLayout();
        }
    }

    /** Drops every page view (releasing its bitmaps) and lays the current page out anew. */
    public void resetViews() {
        // Every live and cached view is released before the maps are emptied, so none is handed
        // back to the adapter for reuse.
        for (int i = 0; i < childViews.size(); i++) {
            releaseView(childViews.valueAt(i));
        }
        childViews.clear();
        for (View v : viewCache) {
            releaseView(v);
        }
        viewCache.clear();
        removeAllViewsInLayout();
        scale = 1.0f;
        resetLayout = true;
        if (listener != null) {
            listener.onReset();
        }
        requestLayout();
    }

    private void releaseView(View v) {
        if (v instanceof PageView) {
            ((PageView) v).cancelTiles();
            ((PageView) v).recycle();
        }
    }

    private void notifyPageChanged() {
        if (listener != null) {
            listener.onPageChanged(current);
        }
    }

    /** Zooms the current page in to twice its fit size, or back to fit size. */
    protected void handleDoubleTap() {
        View v = childViews.get(current);
        float previous = scale;
        // Any zoom above fit goes straight back to fit, and only a page at fit zooms in. Example:
        // scale 3.5 becomes 1, and scale 1 becomes 2.
        scale = scale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
        // With no recorded tap the zoom is not anchored, so the page's top-left corner stays where
        // it was.
        if (v != null && lastTapX >= 0) {
            float factor = scale / previous;
            int focusX = (int) lastTapX - v.getLeft();
            int focusY = (int) lastTapY - v.getTop();
            // Keeps the tapped point in place. It lies focusX from the page's left and would move
            // to focusX * factor, so the page shifts back by the difference. Example: focusX 100
            // and factor 2 give xScroll -= 100.
            xScroll += focusX - focusX * factor;
            yScroll += focusY - focusY * factor;
            onChildUnsettled(v);
        }
        requestLayout();
        // run() finds the scroller idle and, with no finger down, posts onChildSettled at the new
        // size.
        post(this);
    }

    /** The link of the current page under point (x, y) of this view, or null. */
    LinkInfo findLinkAt(float x, float y) {
        View v = childViews.get(current);
        if (!(v instanceof PageView)) {
            return null;
        }
        PageView page = (PageView) v;
        // These guards keep the divisions below from dividing by zero and skip pages that have no
        // links or size yet.
        if (page.linkInfos == null || page.scaledSize == null || page.scaledSize.width == 0 || v.getWidth() == 0) {
            return null;
        }
        // Page coordinates times toPage give pixels of this view, so dividing turns the point into
        // the page's own coordinates; the first link that contains it wins.
        float toPage = page.scale * (float) v.getWidth() / (float) page.scaledSize.width;
        if (toPage <= 0) {
            return null;
        }
        float px = (x - v.getLeft()) / toPage;
        float py = (y - v.getTop()) / toPage;
        for (LinkInfo link : page.linkInfos) {
            if (link.contains(px, py)) {
                return link;
            }
        }
        return null;
    }

    /** Called each time a page view is taken into use. */
    protected void prepareChild(View v) {
    }

    /** Called when the current page view comes to rest. */
    protected void onChildSettled(View v) {
    }

    /** Called when the current page view starts moving or zooming again. */
    protected void onChildUnsettled(View v) {
    }

    @Override
    public void run() {
        // Each frame adds the scroller's movement to the pending offset, lays out again and
        // reposts itself until the scroller finishes.
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            xScroll += x - scrollerLastX;
            yScroll += y - scrollerLastY;
            scrollerLastX = x;
            scrollerLastY = y;
            requestLayout();
            post(this);
        } else if (!userInteracting) {
            View v = childViews.get(current);
            if (v != null) {
                postSettle(v);
            }
        }
    }

    /**
     * Settle and unsettle calls are posted so they run after the current layout pass; onLayout
     * calls postUnsettle while it is still placing views.
     */
    private void postSettle(final View v) {
        post(new Runnable() {
            @Override
            public void run() {
                onChildSettled(v);
            }
        });
    }

    private void postUnsettle(final View v) {
        post(new Runnable() {
            @Override
            public void run() {
                onChildUnsettled(v);
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touching down stops any fling or slide-back animation where it is.
        scroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // No fling while a pinch is running; the event is still consumed.
        if (scrollDisabled) {
            return true;
        }
        View v = childViews.get(current);
        if (v != null) {
            Rect bounds = getScrollBounds(v);
            boolean horizontal = Math.abs(velocityX) > Math.abs(velocityY);
            // bounds.left >= 0 means the page's right edge is already on screen, so a leftward
            // fling brings the next page in instead of scrolling. The next branch mirrors this for
            // the left edge and the previous page.
            if (horizontal && velocityX < 0 && bounds.left >= 0) {
                View next = childViews.get(current + 1);
                if (next != null) {
                    slideViewOntoScreen(next);
                    return true;
                }
            } else if (horizontal && velocityX > 0 && bounds.right <= 0) {
                View previous = childViews.get(current - 1);
                if (previous != null) {
                    slideViewOntoScreen(previous);
                    return true;
                }
            }
            // Otherwise the fling scrolls within the page. It starts at (0, 0) with the scroll
            // bounds as limits, so run() can add its positions as deltas and never carry the page
            // past its edge.
            scrollerLastX = scrollerLastY = 0;
            Rect expanded = new Rect(bounds);
            expanded.inset(-FLING_MARGIN, -FLING_MARGIN);
            // A page dragged more than FLING_MARGIN beyond its bounds does not fling; releasing it
            // slides it back instead.
            if (expanded.contains(0, 0)) {
                scroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, bounds.top,
                        bounds.bottom);
                post(this);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrollDisabled) {
            // GestureDetector gives the distance as previous minus current position, so
            // subtracting moves the page with the finger.
            xScroll -= distanceX;
            yScroll -= distanceY;
            requestLayout();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        lastTapX = e.getX();
        lastTapY = e.getY();
        // The tap is only recorded for handleDoubleTap and findLinkAt; returning false leaves it
        // unconsumed.
        return false;
    }

    @Override
    public boolean onScaleBegin(PinchZoomDetector detector) {
        scaling = true;
        // Pending drag movement is dropped so the pinch starts from the page's laid-out position.
        xScroll = yScroll = 0;
        scrollDisabled = true;
        View v = childViews.get(current);
        if (v != null) {
            onChildUnsettled(v);
        }
        return true;
    }

    @Override
    public boolean onScale(PinchZoomDetector detector) {
        float factorIn = detector.getScaleFactor();
        // A zero, negative, NaN or infinite factor leaves scale and scroll unchanged.
        if (Float.isNaN(factorIn) || Float.isInfinite(factorIn) || factorIn <= 0) {
            return true;
        }
        float previous = scale;
        // factor is the change that remains after clamping, so zooming at a limit shifts nothing.
        // Example: scale 4 with factorIn 1.5 gives 6, clamped to 5, so factor is 1.25.
        scale = Math.min(Math.max(scale * factorIn, MIN_SCALE), MAX_SCALE);
        float factor = scale / previous;
        View v = childViews.get(current);
        if (v != null) {
            // The focus is measured from where the page will be after the pending offset, so
            // several onScale calls before one layout still anchor on the same point.
            int focusX = (int) detector.getFocusX() - (v.getLeft() + xScroll);
            int focusY = (int) detector.getFocusY() - (v.getTop() + yScroll);
            xScroll += focusX - focusX * factor;
            yScroll += focusY - focusY * factor;
            requestLayout();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event, but the gesture detector sees them only when no
        // pinch is running, so two fingers do not also drag or fling.
        zoomDetector.handleTouch(event);
        if (!scaling) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            userInteracting = true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scaling = false;
            scrollDisabled = false;
            userInteracting = false;
            View v = childViews.get(current);
            if (v != null) {
                // On release, a page outside its bounds slides back. If that slide started, the
                // scroller is busy and run() settles the page when it ends; otherwise the page
                // settles now.
                if (scroller.isFinished()) {
                    slideViewOntoScreen(v);
                }
                if (scroller.isFinished()) {
                    postSettle(v);
                }
            }
        }
        requestLayout();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are re-measured on every pass so they follow the current scale and screen size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureView(getChildAt(i));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Nothing is placed until an adapter with pages is set and this view has a size.
        if (adapter == null || adapter.getCount() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (current >= adapter.getCount()) {
            current = adapter.getCount() - 1;
        }
        View cv = childViews.get(current);
        Point cvOffset;
        if (!resetLayout) {
            // move to the next or previous page once the current one is dragged far enough
            if (cv != null) {
                cvOffset = subScreenSizeOffset(cv);
                // The next page becomes current once this page's right edge, plus its centring
                // offset and half the gap and after the pending scroll, is left of the screen's
                // middle. Example: width 1000, page from 0 to 1000, xScroll -511: 0 + 1000 + 0 +
                // 10 - 511 = 499 < 500.
                if (cv.getLeft() + cv.getMeasuredWidth() + cvOffset.x + GAP / 2 + xScroll < getWidth() / 2
                        && current + 1 < adapter.getCount()) {
                    // post(this) lets run() settle the new current page once it comes to rest.
                    postUnsettle(cv);
                    post(this);
                    current++;
                    notifyPageChanged();
                }
                // Mirror test: when the page's left edge, less its offset and half the gap,
                // reaches the middle, the previous page becomes current.
                if (cv.getLeft() - cvOffset.x - GAP / 2 + xScroll >= getWidth() / 2 && current > 0) {
                    postUnsettle(cv);
                    post(this);
                    current--;
                    notifyPageChanged();
                }
            }
            // keep only the current page and its neighbours
            int numChildren = childViews.size();
            // Keys are copied first because removing entries from the SparseArray while walking it
            // would shift the indices.
            int[] keys = new int[numChildren];
            for (int i = 0; i < numChildren; i++) {
                keys[i] = childViews.keyAt(i);
            }
            for (int key : keys) {
                if (key < current - 1 || key > current + 1) {
                    View v = childViews.get(key);
                    onChildUnsettled(v);
                    viewCache.add(v);
                    removeViewInLayout(v);
                    childViews.remove(key);
                }
            }
        } else {
            // Reset path: the pending offset is discarded and every child goes to the cache, so
            // the current page is rebuilt at its centring offset.
            resetLayout = false;
            xScroll = yScroll = 0;
            int numChildren = childViews.size();
            for (int i = 0; i < numChildren; i++) {
                View v = childViews.valueAt(i);
                onChildUnsettled(v);
                viewCache.add(v);
                removeViewInLayout(v);
            }
            childViews.clear();
            post(this);
        }

        // A newly created page starts at its centring offset, while one already laid out moves by
        // the pending offset.
        boolean notPresent = childViews.get(current) == null;
        cv = getOrCreateChild(current);
        cvOffset = subScreenSizeOffset(cv);
        int cvLeft;
        int cvTop;
        if (notPresent) {
            cvLeft = cvOffset.x;
            cvTop = cvOffset.y;
        } else {
            cvLeft = cv.getLeft() + xScroll;
            cvTop = cv.getTop() + yScroll;
        }
        xScroll = yScroll = 0;
        int cvRight = cvLeft + cv.getMeasuredWidth();
        int cvBottom = cvTop + cv.getMeasuredHeight();

        // At rest, the page is snapped into its scroll bounds on both axes. While a finger is down
        // or the scroller runs, only a page no taller than the screen is held vertically, and
        // horizontal overshoot is allowed so the neighbours can show.
        if (!userInteracting && scroller.isFinished()) {
            Point corr = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
            cvRight += corr.x;
            cvLeft += corr.x;
            cvTop += corr.y;
            cvBottom += corr.y;
        } else if (cv.getMeasuredHeight() <= getHeight()) {
            Point corr = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
            cvTop += corr.y;
            cvBottom += corr.y;
        }
        cv.layout(cvLeft, cvTop, cvRight, cvBottom);

        // Neighbours sit on either side, centred vertically on the current page and separated by
        // GAP plus both pages' horizontal centring offsets.
        if (current > 0) {
            View lv = getOrCreateChild(current - 1);
            Point leftOffset = subScreenSizeOffset(lv);
            int gap = leftOffset.x + GAP + cvOffset.x;
            lv.layout(cvLeft - lv.getMeasuredWidth() - gap, (cvBottom + cvTop - lv.getMeasuredHeight()) / 2,
                    cvLeft - gap, (cvBottom + cvTop + lv.getMeasuredHeight()) / 2);
        }
        if (current + 1 < adapter.getCount()) {
            View rv = getOrCreateChild(current + 1);
            Point rightOffset = subScreenSizeOffset(rv);
            int gap = cvOffset.x + GAP + rightOffset.x;
            rv.layout(cvRight + gap, (cvBottom + cvTop - rv.getMeasuredHeight()) / 2,
                    cvRight + rv.getMeasuredWidth() + gap, (cvBottom + cvTop + rv.getMeasuredHeight()) / 2);
        }
        invalidate();
    }

    private View getCached() {
        return viewCache.isEmpty() ? null : viewCache.removeFirst();
    }

    private View getOrCreateChild(int i) {
        View v = childViews.get(i);
        if (v == null) {
            v = adapter.getView(i, getCached(), this);
            prepareChild(v);
            LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // The last argument adds the child without requesting another layout, which matters
            // because this runs inside onLayout.
            addViewInLayout(v, 0, params, true);
            childViews.append(i, v);
            measureView(v);
        }
        return v;
    }

    private void measureView(View v) {
        // The first pass gives the page's natural size, and a page reporting no size is treated as
        // screen-sized. The second pass forces natural size times fit times scale. Example: screen
        // 1080 x 1920 and page 600 x 800 give fit = min(1.8, 2.4) = 1.8, so at scale 2 the page is
        // 2160 x 2880.
        v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            w = Math.max(getWidth(), 1);
            h = Math.max(getHeight(), 1);
        }
        float fit = Math.min((float) getWidth() / w, (float) getHeight() / h);
        if (fit <= 0) {
            fit = 1.0f;
        }
        // OR-ing EXACTLY with the size builds the same spec makeMeasureSpec would, as long as the
        // size fits in the spec's size bits.
        v.measure(MeasureSpec.EXACTLY | (int) (w * fit * scale), MeasureSpec.EXACTLY | (int) (h * fit * scale));
    }

    /**
     * Gives the range of offsets a page with these edges may take without uncovering screen on
     * either side: xmin brings the right edge to the screen's right, and xmax brings the left edge
     * to 0.
     */
    private Rect getScrollBounds(int left, int top, int right, int bottom) {
        int xmin = getWidth() - right;
        int xmax = -left;
        int ymin = getHeight() - bottom;
        int ymax = -top;
        // A page narrower than the screen has xmin > xmax, and both become the midpoint, which
        // centres it. Example: width 1000, page from 100 to 700: xmin 300, xmax -100, both become
        // 100, so the page ends up at 200 to 800.
        if (xmin > xmax) {
            xmin = xmax = (xmin + xmax) / 2;
        }
        if (ymin > ymax) {
            ymin = ymax = (ymin + ymax) / 2;
        }
        return new Rect(xmin, ymin, xmax, ymax);
    }

    private Rect getScrollBounds(View v) {
        return getScrollBounds(v.getLeft() + xScroll, v.getTop() + yScroll,
                v.getLeft() + v.getMeasuredWidth() + xScroll, v.getTop() + v.getMeasuredHeight() + yScroll);
    }

    /**
     * The smallest shift that puts offset zero inside the bounds; it is zero when the page already
     * lies within them.
     */
    private Point getCorrection(Rect bounds) {
        return new Point(Math.min(Math.max(0, bounds.left), bounds.right),
                Math.min(Math.max(0, bounds.top), bounds.bottom));
    }

    /**
     * Animates that shift over 400 ms through run(); nothing starts when the page is already in
     * place.
     */
    private void slideViewOntoScreen(View v) {
        Point corr = getCorrection(getScrollBounds(v));
        if (corr.x != 0 || corr.y != 0) {
            scrollerLastX = scrollerLastY = 0;
            scroller.startScroll(0, 0, corr.x, corr.y, 400);
            post(this);
        }
    }

    /**
     * Half the free space on each axis when the page is smaller than the screen, else 0; used to
     * centre pages and to space their neighbours.
     */
    private Point subScreenSizeOffset(View v) {
        return new Point(Math.max((getWidth() - v.getMeasuredWidth()) / 2, 0),
                Math.max((getHeight() - v.getMeasuredHeight()) / 2, 0));
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Swapping adapters empties both the children and the cache, so no view of the old adapter
        // is offered to the new one.
        this.adapter = adapter;
        childViews.clear();
        viewCache.clear();
        removeAllViewsInLayout();
        resetLayout = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return childViews.get(current);
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }
}
