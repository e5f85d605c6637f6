/*
 * A FrameLayout that lets the user drag its content down to reveal a refresh header placed above
 * its top edge, then calls back to refresh. A down event records the pointer, start Y, current
 * scroll and the scrollable child under the finger. Moves are intercepted once a downward drag
 * passes the touch slop with that child at its top; onTouchEvent then scrolls the layout to a
 * negative Y and steps between idle, pulling and release. A release past the header height starts
 * refreshing, computeScroll fires onRefresh when the settle ends, and finishRefreshing animates
 * back to idle.
 */
package com.fenlatra.lite.widget.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class SwipeRefreshLayout extends FrameLayout
{
	/**
	 * Drives the settle animations, whose positions are read back in computeScroll.
	 */
	private ScrollerCompat scroller;

	private int touchSlop;

	private RefreshStrip refreshStrip;

	private RefreshSupport refreshSupport;

	private OnRefreshListener refreshListener;

	/**
	 * 1 enables pulling and 0 disables it; only the low byte is compared.
	 */
	private int refreshEnabled;

	/**
	 * Current state: 0 idle, 1 pulling, 2 release to refresh, 3 refreshing.
	 */
	private int refreshState;

	/**
	 * Offset at which a release starts a refresh, taken from the strip.
	 */
	private int refreshHeight;

	/**
	 * Set when a release starts a refresh and cleared when its animation ends, so onRefresh fires
	 * once per release.
	 */
	private boolean refreshing;

	public SwipeRefreshLayout(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		super.setFocusableInTouchMode(true);

		this.refreshEnabled = 1;
		this.refreshState = 0;
		this.refreshHeight = 0;
		this.refreshing = false;

		this.scroller = ScrollerCompat.create(this.getContext(), new LinearInterpolator());
		this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();

		this.hitRect = new Rect();
	}

	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	public void setRefreshStrip(RefreshStrip refreshStrip)
	{
		// Only the first strip that has a view is accepted; later calls leave the current strip in
		// place.
		if (this.refreshStrip == null && refreshStrip != null && refreshStrip.getView() != null)
		{
			this.refreshStrip = refreshStrip;
			this.refreshHeight = refreshStrip.getRefreshHeight();

			final int pullHeight = refreshStrip.getPullHeight();
			final RefreshLayoutParams layoutParams = new RefreshLayoutParams(pullHeight);
			layoutParams.gravity = Gravity.TOP;
			// The negative top margin hides the header just above the layout, so it comes into
			// view as the layout scrolls to a negative Y.
			layoutParams.topMargin = -pullHeight;

			this.addView(refreshStrip.getView(), layoutParams);
		}
	}

	public void setRefreshSupport(RefreshSupport refreshSupport)
	{
		this.refreshSupport = refreshSupport;
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams()
	{
		// Children without params fill the layout in both directions.
		return new RefreshLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new RefreshLayoutParams(this.getContext(), attrs);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	public void disableRefresh()
	{
		this.refreshEnabled = 0;
	}

	public void enableRefresh()
	{
		this.refreshEnabled = 1;
	}

	public final void finishRefreshing()
	{
		this.scrollBackToIdle(true);
	}

	private boolean isRefreshEnabled()
	{
		return (this.refreshEnabled & 0xFF) == 1;
	}

	public final boolean isRefreshing()
	{
		return (this.refreshState & 0xFF) == 3;
	}

	public final boolean isIdle()
	{
		return (this.refreshState & 0xFF) == 0;
	}

	private boolean isReleaseToRefresh()
	{
		return (this.refreshState & 0xFF) == 2;
	}

	private void notifyStripState(int newState, boolean force)
	{
		if (this.refreshStrip != null)
		{
			this.refreshStrip.setState(newState, force);
		}
	}

	public boolean isStripRecentlyRefreshed()
	{
		return this.refreshStrip != null && this.refreshStrip.isRecentlyRefreshed();
	}

	private Rect hitRect;

	/**
	 * Returns the topmost visible or animating child under the point that can scroll, checking the
	 * last added child first; null when none matches, which makes isChildAtTop false so no pull
	 * starts.
	 */
	private View findTouchTarget(MotionEvent event)
	{
		if (this != null && event != null)
		{
			float x = event.getX();
			float y = event.getY();

			// Adds the layout's own scroll so the point matches children while the header is
			// showing.
			x += this.getScrollX();
			y += this.getScrollY();

			final Rect rect = this.hitRect;
			for (int i = this.getChildCount() - 1; i >= 0; --i)
			{
				final View child = this.getChildAt(i);
				if (child != null && (child.getVisibility() == View.VISIBLE || child.getAnimation() != null))
				{
					child.getHitRect(rect);
					if (rect.contains((int) (x - child.getLeft()), (int) (y - child.getTop())))
					{
						// With custom scroll support on, any child under the point qualifies.
						if (child instanceof AdapterView || child instanceof ScrollView || child instanceof WebView || (this.refreshSupport != null && this.refreshSupport.supportsCustomScroll()))
						{
							return child;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Decides whether the target shows its first content, which a pull needs before it can begin;
	 * null or other view types give false.
	 */
	private boolean isChildAtTop(View child)
	{
		if (child != null)
		{
			if (child instanceof AdapterView)
			{
				final AdapterView adapterView = (AdapterView) child;
				final int firstVisibleChild = adapterView.getFirstVisiblePosition();
				// An adapter view counts as at top only when position 0 is the first visible item
				// and its top is not above the list's top; any later first position falls through
				// to false.
				if (firstVisibleChild == 0)
				{
					final View firstView = adapterView.getChildAt(firstVisibleChild);
					return firstView == null || firstView.getTop() >= adapterView.getTop();
				}
			}
			else if (child instanceof ScrollView)
			{
				final ScrollView scrollView = (ScrollView) child;
				return scrollView.getScrollY() == 0;
			}
			else if (child instanceof WebView)
			{
				final WebView webView = (WebView) child;
				return webView.getScrollY() == 0;
			}
			else if (this.refreshSupport != null && this.refreshSupport.supportsCustomScroll())
			{
				return !this.refreshSupport.canScrollUp();
			}
		}

		return false;
	}

	private int activePointerId;

	private View touchTarget;

	private float initialTouchY;

	private int touchScrollStart;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!this.isRefreshEnabled())
		{
			return super.onInterceptTouchEvent(event);
		}

		switch (MotionEventCompat.getActionMasked(event))
		{

		case MotionEvent.ACTION_DOWN:
		{
			// Clears and then records the gesture; onTouchEvent has no down case and relies on
			// these values.
			this.activePointerId = -1;
			this.initialTouchY = 0;
			this.touchScrollStart = 0;
			this.touchTarget = null;

			this.activePointerId = MotionEventCompat.getPointerId(event, 0);
			this.initialTouchY = MotionEventCompat.getY(event, 0);
			this.touchScrollStart = this.getScrollY();
			this.touchTarget = this.findTouchTarget(event);

			break;
		}

		case MotionEvent.ACTION_MOVE:
		{
			if (this.activePointerId != -1)
			{
				final int pointerIndex = MotionEventCompat.findPointerIndex(event, this.activePointerId);
				if (pointerIndex < 0)
				{
					break;
				}

				final float y = MotionEventCompat.getY(event, pointerIndex) - this.initialTouchY;
				final float absY = Math.abs(y);

				// Because && binds tighter than ||, this intercepts either a downward drag past
				// the slop with the target at top, or, while refreshing, an upward drag while the
				// header is still out.
				if (absY > this.touchSlop && y > 0 && isChildAtTop(this.touchTarget) || this.isRefreshing() && y < 0 && this.getScrollY() < 0)
				{
					return true;
				}
			}

			break;
		}

		case MotionEvent.ACTION_POINTER_UP:
		{
			this.onSecondaryPointerUp(event);
			break;
		}

		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!this.isRefreshEnabled())
		{
			return super.onTouchEvent(event);
		}

		switch (MotionEventCompat.getActionMasked(event))
		{

		case MotionEvent.ACTION_MOVE:
		{
			if (this.activePointerId != -1)
			{
				final int pointerIndex = MotionEventCompat.findPointerIndex(event, this.activePointerId);
				if (pointerIndex < 0)
				{
					break;
				}

				final float y = MotionEventCompat.getY(event, pointerIndex) - this.initialTouchY;

				// The drag is measured from the scroll at the down event, so with the header held
				// at -60 and the target at top, an upward drag of 30 gives 30, still lands here
				// and places the layout at -30.
				if (y - this.touchScrollStart >= 0 && this.isRefreshEnabled() && isChildAtTop(this.touchTarget))
				{
					int scrollByY = (int) (y - this.touchScrollStart + 0.5F);
					if (!this.isRefreshing())
					{
						// Outside refreshing, the content moves a third of the finger distance;
						// for example, a 240 px drag shows 80 px of header.
						scrollByY /= 3;
					}
					else
					{
						if (scrollByY > this.refreshHeight)
						{
							// While refreshing, travel past the header height is compressed; with
							// a 900 px layout and a 60 px header, a value of 480 becomes 60 + 420
							// * 240 / 840 = 180.
							final int height = this.getHeight() / 3 - this.refreshHeight;
							final int size = this.getHeight() - this.refreshHeight;
							scrollByY = this.refreshHeight + (scrollByY - this.refreshHeight) * height / size;
						}
					}

					if (!this.isRefreshing())
					{
                        // Crossing the header height switches between the pulling and release
                        // states and tells the strip only when the state changes; from idle the
                        // state becomes pulling without a strip call.
                        if (scrollByY >= refreshHeight) {
                            if (!this.isReleaseToRefresh()) {
                                this.refreshState = 2;
                                this.notifyStripState(this.refreshState, false);
                            }
                        } else if (scrollByY < this.refreshHeight) {
                            if (this.isReleaseToRefresh()) {
                                this.refreshState = 1;
                                this.notifyStripState(this.refreshState, false);
                            } else if (isIdle()) {
                                this.refreshState = 1;
                            }
                        }
                    }

					// Scrolls the whole layout so header and content move down together; onPull
					// gets the same signed offset.
					this.scrollTo(0, -scrollByY);
					{
						if (this.refreshListener != null)
						{
                            this.refreshListener.onPull(-scrollByY);
						}
					}
					return true;
				}
				else if (this.isRefreshing() && y < 0 && this.getScrollY() < 0)
				{
					// Reached when the first branch does not apply, such as an upward drag larger
					// than the held offset: moves the offset toward 0 by the drag from the down
					// point, clamped at 0.
					final float scrollTo = this.getScrollY() - y;
					this.scrollTo(0, scrollTo <= 0 ? (int) (scrollTo + 0.5F) : 0);
					{
						if (this.refreshListener != null)
						{
                            this.refreshListener.onPull(scrollTo <= 0 ? (int) (scrollTo + 0.5F) : 0);
						}
					}
					return true;
				}
			}

			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			if (!this.isRefreshing())
			{
				// Released at or past the header height, so the layout enters refreshing and
				// animates to hold exactly the header open; from -150 with a 60 px header, the
				// distance of 90 ends at -60.
				if (Math.abs(this.getScrollY()) >= this.refreshHeight)
				{
                    this.refreshing = true;

					this.refreshState = 3;
					this.notifyStripState(this.refreshState, false);

					final int scrollToY = this.refreshHeight;
                    startScrollAnimation(this.getScrollY(), -(this.getScrollY() + scrollToY), this.getScrollY() + scrollToY);
                }
                else
                {
                    // Short of the threshold, the layout returns to idle and animates back to 0.
                    this.refreshing = false;

                    this.refreshState = 0;

                    final int scrollOffsetY = this.getScrollY();
                    startScrollAnimation(scrollOffsetY, -scrollOffsetY, scrollOffsetY);
                }
            }
			else
			{
                // While refreshing, an overscroll beyond the header snaps back to hold it; a
                // smaller offset stays where it was released.
                if (Math.abs(this.getScrollY()) >= this.refreshHeight) {
                    final int scrollBackY = this.refreshHeight;
                    startScrollAnimation(this.getScrollY(), -(this.getScrollY() + scrollBackY), this.getScrollY() + scrollBackY);
                }
            }

			break;
		}

		case MotionEvent.ACTION_POINTER_UP:
		{
			this.onSecondaryPointerUp(event);
			break;
		}

		}

		return super.onTouchEvent(event);
	}

	private void onSecondaryPointerUp(MotionEvent event)
	{
		final int pointerIndex = MotionEventCompat.getActionIndex(event);
		final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
		if (pointerId == this.activePointerId)
		{
			// When the lifted pointer was the active one, the other of the first two pointers
			// takes over and its Y becomes the new start, so the drag continues without a jump.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			this.activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
			this.initialTouchY = MotionEventCompat.getY(event, newPointerIndex);
		}
	}

	/**
	 * Force is true from finishRefreshing and false from the delayed reset, so only an explicit
	 * finish stamps the strip's refresh time.
	 */
	private void scrollBackToIdle(boolean force)
	{
        this.refreshState = 0;
        this.notifyStripState(this.refreshState, force);

        final int scrollByY = this.getScrollY();
        startScrollAnimation(scrollByY, -scrollByY, scrollByY);
    }

    private final void startScrollAnimation(int startY, int distance, int duration)
    {
        // The duration is twice the given pixel count in ms, so settling from -150 to 0 takes 300
        // ms; postInvalidate leads to computeScroll.
        this.scroller.startScroll(0, startY, 0, distance, Math.abs(duration) * 2);
        this.postInvalidate();
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();

        if (this.scroller.computeScrollOffset())
        {
			final int currX = this.getScrollX();
			final int currY = this.getScrollY();
			// Moves the layout and reports onPull only when the scroller position differs from the
			// current scroll.
			if (currX != this.scroller.getCurrX() || currY != this.scroller.getCurrY())
			{
				this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
				{
					if (this.refreshListener != null)
					{
                        this.refreshListener.onPull(this.scroller.getCurrY());
					}
				}
				this.postInvalidate();
			}

			// When a refresh animation ends, the flag is cleared first so this runs once; if the
			// strip refreshed within its recent window, or there is no listener, the callback is
			// skipped and the header retracts after a second.
			if (this.scroller.isFinished())
			{
				if (this.refreshing)
				{
                    this.refreshing = false;

                    if (!this.isStripRecentlyRefreshed() && this.refreshListener != null)
					{
                        this.refreshListener.onRefresh();
					}
					else
					{
						// 不回调刷新，一秒后收回刷新条。
                        this.postDelayed(new ResetRunnable(), 1000);
                    }
                }
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        // Every child must carry RefreshLayoutParams; other params are converted through the copy
        // constructor below.
        return layoutParams instanceof RefreshLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        return new RefreshLayoutParams(layoutParams);
    }

    //@formatter:off

    public static final class RefreshLayoutParams extends FrameLayout.LayoutParams
    {

       	public RefreshLayoutParams(Context ctx, AttributeSet attrs)
    	{
    		super(ctx, attrs);
    	}

       	public RefreshLayoutParams(int height)
       	{
       		super(FrameLayout.LayoutParams.MATCH_PARENT, height);
       	}

    	public RefreshLayoutParams(ViewGroup.LayoutParams source)
       	{
       		super(source);
       	}

    }

    public interface RefreshStrip
    {

    	/**
    	 * State values match refreshState; force is true only when finishRefreshing returns the
    	 * strip to idle.
    	 */
    	public abstract void setState(int state, boolean force);

    	public abstract boolean isRecentlyRefreshed();

    	public abstract int getRefreshHeight();

    	public abstract int getPullHeight();

    	public abstract View getView();

    }

    public interface OnRefreshListener
    {

    	public abstract void onRefresh();

        /**
         * Receives the layout's signed scroll offset, which is negative while the header is shown.
         */
        public abstract void onPull(int distance);

    }

    public interface RefreshSupport
    {

    	/**
    	 * When true, any child under the finger can start a pull, and canScrollUp decides whether
    	 * it is at its top.
    	 */
    	public abstract boolean supportsCustomScroll();

    	public abstract boolean canScrollUp();

    }

    /**
     * An inner class, so it can reach scrollBackToIdle; it is posted one second after a skipped
     * refresh.
     */
    final class ResetRunnable implements Runnable
    {
		@Override
    	public final void run()
    	{
    		scrollBackToIdle(false);
    	}

    }

    //@formatter:on
}
