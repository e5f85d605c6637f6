/*
 * LinearLayout that draws its own dividers before, between and after its children. Setting a
 * divider stores its intrinsic size and turns on drawing. While measuring, each child that gets a
 * divider has the matching margin set to the divider size, so the gap is reserved. onDraw then
 * paints the drawable into those gaps, with horizontal or vertical strokes chosen by orientation.
 * shouldDrawDividerAt decides where dividers go, and both measuring and drawing use it.
 */
package com.fenlatra.lite.widget.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TabLinearLayout extends LinearLayout implements DividerSupport {
	
	/**
	 * Bit flags from LinearLayout's SHOW_DIVIDER_BEGINNING, SHOW_DIVIDER_MIDDLE and
	 * SHOW_DIVIDER_END; zero shows no divider.
	 */
	private int showDividers;
	private Drawable dividerDrawable;
	/**
	 * Inset of each divider from both ends along its length, in pixels, added to the view's own
	 * padding.
	 */
	private int dividerPadding;
	private int dividerWidth;
	private int dividerHeight;

	public TabLinearLayout(final Context context) {
		super(context);
		
	}

	public TabLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSupportDivider(final Drawable divider) {
        dividerDrawable = divider;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // ViewGroups skip onDraw unless drawing is enabled, so drawing is turned on only while
        // there is a divider; requestLayout lets the measuring pass reserve the new size.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    public void setShowSupportDividers(final int showDividers) {
    	this.showDividers = showDividers;
        requestLayout();
    }
    
    public void setSupportDividerPadding(final int padding) {
    	dividerPadding = padding;
        requestLayout();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
    	super.onDraw(canvas);
    	if (dividerDrawable == null) return;
    	if (super.getOrientation() == LinearLayout.VERTICAL) {
    		drawDividersVertical(canvas);
    	} else {
    		drawDividersHorizontal(canvas);
    	}
    }
    
    /**
     * LinearLayout calls this for each child it measures. The divider size is written into the
     * child's margin before the normal measure, so the gap becomes part of the layout. Any margin
     * the child had on that side is replaced. The trailing margin goes only on the last child, and
     * only when that child gets no leading divider.
     */
    @Override
    protected void measureChildWithMargins(final View child, final int parentWidthMeasureSpec, final int widthUsed,
    		final int parentHeightMeasureSpec, final int heightUsed) {
    	if (dividerDrawable != null) {
            final int count = getChildCount();
    		final int childIndex = indexOfChild(child);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (super.getOrientation() == LinearLayout.VERTICAL) {
                if (shouldDrawDividerAt(childIndex)) {
                	lp.topMargin = dividerHeight;
                } else if (childIndex == count - 1 && shouldDrawDividerAt(count)) {
                	lp.bottomMargin = dividerHeight;
                }
            } else {
                if (shouldDrawDividerAt(childIndex)) {
                	lp.leftMargin = dividerWidth;
                } else if (childIndex == count - 1 && shouldDrawDividerAt(count)) {
                	lp.rightMargin = dividerWidth;
                }
            }
        }
    	super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

	private void drawDividersVertical(final Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // GONE children take no space, so no divider is drawn in front of them.
            if (child == null || child.getVisibility() == View.GONE) continue;
            if (shouldDrawDividerAt(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The divider fills the top margin reserved while measuring: a child with top 40
                // and topMargin 2 gets a divider from y 38 to 40.
                final int top = child.getTop() - lp.topMargin;
                drawHorizontalDivider(canvas, top);
            }
        }
        // The trailing divider starts at the last child's bottom. With no children, getChildAt(-1)
        // returns null and the divider sits against the bottom padding.
        if (shouldDrawDividerAt(count)) {
        	// the last divider
        	final View child = getChildAt(count - 1);
        	final int top;
        	if (child == null) {
        		top = getHeight() - getPaddingBottom() - dividerHeight;
        	} else {
        		top = child.getBottom();
        	}
        	drawHorizontalDivider(canvas, top);
        }
    }
	
	/**
	 * Mirrors the vertical pass along x: leading dividers fill each child's left margin, and the
	 * trailing one starts at the last child's right edge.
	 */
	private void drawDividersHorizontal(final Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) continue;
            if (shouldDrawDividerAt(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - lp.leftMargin;
                drawVerticalDivider(canvas, left);
            }
        }
        if (shouldDrawDividerAt(count)) {
        	// the last divider
        	final View child = getChildAt(count - 1);
        	final int left;
        	if (child == null) {
        		left = getWidth() - getPaddingRight() - dividerWidth;
        	} else {
        		left = child.getRight();
        	}
        	drawVerticalDivider(canvas, left);
        }
    }
	
	/**
	 * Spans the inner width minus dividerPadding at each end; width 300, padding 0 and
	 * dividerPadding 10 give x 10 to 290.
	 */
	private void drawHorizontalDivider(final Canvas canvas, final int top) {
        dividerDrawable.setBounds(getPaddingLeft() + dividerPadding, top,
        		getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        dividerDrawable.draw(canvas);
    }

    private void drawVerticalDivider(final Canvas canvas, final int left) {
        dividerDrawable.setBounds(left, getPaddingTop() + dividerPadding,
        		left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
        dividerDrawable.draw(canvas);
    }
    
    /**
     * Index i means the gap before child i, and getChildCount() means the gap after the last
     * child. A middle gap counts only when the MIDDLE flag is set and some earlier child is not
     * GONE. With children GONE, A, B there is no divider before A but one before B. With no
     * children, count 0 hits the first branch, so the BEGINNING flag decides the trailing divider.
     */
    private boolean shouldDrawDividerAt(final int index) {
    	if (index == 0) {
    		return (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
    	} else if (index == getChildCount()) {
    		return (showDividers & SHOW_DIVIDER_END) != 0;
    	} else {
    		if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
                for (int i = index - 1; i >= 0; i--) {
                    if (getChildAt(i).getVisibility() != View.GONE) return true;
                }
            }
    	}
		return false;
    }
}
