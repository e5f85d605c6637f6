/*
 * Scrolls a RelativeLayout's content vertically, either at once via scrollToY or as a
 * constant-speed animation. startSmoothScroll starts that animation on a shared Scroller, and
 * computeScroll advances it each frame. Children must carry AnimLayoutParams: other params are
 * converted, and a child added without params fills the parent both ways.
 */
package com.fenlatra.lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 支持纵向平滑滚动的RelativeLayout
 */
public class AnimRelativeLayout extends RelativeLayout {

    private Scroller scroller;

    public AnimRelativeLayout(Context context) {
        this(context, null);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Linear interpolation keeps the animated scroll at constant speed.
        scroller = new Scroller(getContext(), new LinearInterpolator());
    }

    public final void scrollToY(int scrollY) {
        scrollTo(0, scrollY);
    }

    /**
     * startScrollY is the absolute start and dy the distance; the run lasts twice the absolute
     * duration in ms. Example: start 0, dy 200, duration -150 scrolls from 0 to 200 over 300 ms,
     * with x held at 0.
     */
    public final void startSmoothScroll(int startScrollY, int dy, int duration) {
        scroller.startScroll(0, startScrollY, 0, dy, Math.abs(duration) * 2);
        // The redraw this requests is what first calls computeScroll.
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // computeScroll runs on every draw. Posting another invalidate keeps the animation going
        // until the scroller ends; it scrolls only when the position changed.
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            postInvalidate();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert any other params through
        // generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
        return p instanceof AnimLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new AnimLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AnimLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new AnimLayoutParams(p);
    }

    public static final class AnimLayoutParams extends RelativeLayout.LayoutParams {

        public AnimLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AnimLayoutParams() {
            super(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }

        public AnimLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
