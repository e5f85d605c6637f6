/*
 * Tab strip built from three stacked layers: a background container, a container holding the thumb
 * image, and a TabBarLinearStrip of tab views on top. Tabs from createTab are wrapped, so select
 * first slides the thumb with a TranslateAnimation and selects the inner tab later through a
 * posted TabSelectRunnable. After layout, ThumbLayoutListener sizes the thumb container to one tab
 * width and places the thumb. selectedIndex and currentOffset record where the thumb is, and the
 * animation, the wrapper and that listener all share them.
 */
package com.fenlatra.lite.widget.tabbar.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabStrip;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;
import com.melmemex.zhuishu.R;

public class TabBarThumbStrip extends FrameLayout implements TabStrip {

	/**
	 * Package-visible so ThumbLayoutListener can size it; this is the layer the slide animation
	 * moves.
	 */
	FrameLayout thumbContainer;
	LinearLayout slideContainer;
	private ImageView thumbView;
	private TabBarLinearStrip tabStrip;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ThumbLayoutListener(this);
	/**
	 * Tab index the thumb sits at or is heading to; set as soon as an animation starts.
	 */
	int selectedIndex = 0;
	/**
	 * X offset the last animation ended at, used as the start of the next one.
	 */
	private float currentOffset;

	public TabBarThumbStrip(Context context) {
		this(context, null);
	}

	public TabBarThumbStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabBarThumbStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		slideContainer = new LinearLayout(getContext());
		final LayoutParams slideParams
			= new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		slideParams.gravity = Gravity.CENTER_VERTICAL;
		// FrameLayout draws later children on top, so this add order stacks background, then
		// thumb, then the tab views, which also receive the touches.
		addView(slideContainer, slideParams);

		thumbContainer = new FrameLayout(getContext());
		final LayoutParams thumbContainerParams
			= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		thumbContainerParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		addView(thumbContainer, thumbContainerParams);
		
		thumbView = new ImageView(getContext());
		thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
		final LayoutParams thumbViewParams
			= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		thumbViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		thumbContainer.addView(thumbView, thumbViewParams);

		tabStrip = new TabBarLinearStrip(getContext());
		tabStrip.setOrientation(LinearLayout.HORIZONTAL);
		tabStrip.setGravity(Gravity.CENTER_VERTICAL);
		final LayoutParams tabOverlayParams
			= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabOverlayParams.gravity = Gravity.CENTER_VERTICAL;
		addView(tabStrip, tabOverlayParams);
		
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// 读Xml属性
		if (attrs != null) {
			final TypedArray array = getContext().obtainStyledAttributes(
				attrs, R.styleable.TabBarThumbStrip, 0, 0
			);
			// Styleable entries are read by index: background, thumb image, thumb height, thumb
			// width, divider, divider padding. getLayoutDimension with a name throws when the
			// attribute is absent, so XML must set both thumb sizes.
			setSlideResource(array.getDrawable(0));
			setThumbResource(array.getDrawable(1));
			setThumbHeight(array.getLayoutDimension(2, "thumbHeight"));
			setThumbWidth(array.getLayoutDimension(3, "thumbWidth"));
			final Drawable divider = array.getDrawable(4);
			// Rounds to the nearest pixel: 3.6 becomes 4.
			final int padding = (int) (array.getDimension(5, 0f) + 0.5f); 
			if (divider != null) {
				setShowSupportDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
				setSupportDivider(divider);
				setSupportDividerPadding(padding);
			}
			array.recycle();
		}
	}

	@Override
	public final Tab createTab(final Tab wrappedTab) {
		// The wrapper, not the given tab, is what TabManager stores and the strip shows.
		return new TabWrapper(wrappedTab);
	}

	@Override
	public final void addTab(final Tab tab) {
		tabStrip.addTab(tab);
	}

	@Override
	public final void insertTab(final Tab tab, final int position) {
		tabStrip.insertTab(tab, position);
	}

	@Override
	@Deprecated
	public final void removeAllTabs() {
		tabStrip.removeAllTabs();
	}

	// DividerSupport
	@Override
	public void setSupportDivider(Drawable divider) {
		tabStrip.setSupportDivider(divider);
	}
	
	@Override
	public void setShowSupportDividers(int showDividers) {
		tabStrip.setShowSupportDividers(showDividers);
	}
	
	public void setSupportDividerPadding(final int padding) {
    	tabStrip.setSupportDividerPadding(padding);
    }
	
	@Override
	public void setTabSelected(int position) {
		tabStrip.setTabSelected(position);
	}

	/**
	 * Slides the thumb layer from the last offset to tab width times position, taking 50 ms per
	 * tab crossed. With width 480 and 4 tabs each tab is 120, so going from 0 to 3 ends at 360
	 * after 150 ms; a distance of 0 jumps at once. fillAfter keeps the thumb drawn at the end,
	 * because the animation does not move its layout position.
	 */
	void animateToTab(final int position) {
		final float startOffset = currentOffset;
		final float endOffset = getTabWidth() * position;
		final TranslateAnimation anim;
		int distance = Math.abs(selectedIndex - position);
		anim = new TranslateAnimation(startOffset, endOffset, 0f, 0f);
		anim.setFillAfter(true);
		anim.setDuration(50L * distance);
		anim.setAnimationListener(new NoopAnimationListener());
		thumbContainer.startAnimation(anim);
		selectedIndex = position;
		currentOffset = endOffset;
	}

	/**
	 * Equal share of the measured width with integer division, so 481 over 4 gives 120. With no
	 * tabs it returns WRAP_CONTENT, a negative value that ThumbLayoutListener treats as no width
	 * yet.
	 */
	final int getTabWidth() {
		int count = tabStrip.getTabCount();
		return count == 0 ? LayoutParams.WRAP_CONTENT : (getMeasuredWidth() / count);
	}

	public void setSlideResource(final int resId) {
		slideContainer.setBackgroundResource(resId);
	}

	public void setSlideResource(final Drawable drawable) {
		slideContainer.setBackgroundDrawable(drawable);
	}

	public void setThumbResource(final int resId) {
		thumbView.setImageResource(resId);
	}

	public void setThumbResource(final Drawable drawable) {
		thumbView.setImageDrawable(drawable);
	}

	/**
	 * The thumb sits in a FrameLayout, so its params are FrameLayout ones; setLayoutParams applies
	 * the change.
	 */
	public void setThumbWidth(final int width) {
		LayoutParams params = (LayoutParams) thumbView.getLayoutParams();
		params.width = width;
		thumbView.setLayoutParams(params);
	}

	public void setThumbHeight(final int height) {
		LayoutParams params = (LayoutParams) thumbView.getLayoutParams();
		params.height = height;
		thumbView.setLayoutParams(params);
	}
	
	/**
	 * Empty {@link Animation.AnimationListener} for the thumb animation.
	 */
	private final class NoopAnimationListener implements Animation.AnimationListener {

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Tab given to TabManager: data calls pass straight to the inner tab, and select adds the
	 * thumb slide and a delay.
	 */
	final class TabWrapper implements Tab {
		Tab wrappedTab;

		public TabWrapper(final Tab wrappedTab) {
			this.wrappedTab = wrappedTab;
		}

		@Override
		public final void setPosition(int position) {
			wrappedTab.setPosition(position);
		}

		@Override
		public final int getPosition() {
			return wrappedTab.getPosition();
		}

		@Override
		public final void setContent(TabViewFactory content) {
			wrappedTab.setContent(content);
		}

		@Override
		public final TabViewFactory getContent() {
			return wrappedTab.getContent();
		}

		@Override
		public final void setListener(TabSelectionListener listener) {
			wrappedTab.setListener(listener);
		}

		@Override
		public final TabSelectionListener getListener() {
			return wrappedTab.getListener();
		}

		@Override
		public final void select(final boolean animated) {
			// distance must be read before animateToTab updates selectedIndex, or it would be 0.
			// The delay equals the animation time, so the inner tab, and with it the manager's
			// listeners, is selected once the thumb arrives; the tab view is marked at once. The
			// thumb slides whatever animated is.
			final int position = getPosition();
			long delay = 0;
			int distance = Math.abs(selectedIndex - position);
			delay = delay + (50 * distance);
			if (selectedIndex != position) {
				animateToTab(position);
			}
			setTabSelected(getPosition());
			TabBarThumbStrip.this.postDelayed(new TabSelectRunnable(this, animated), delay);
		}
	}

	/**
	 * Gives each tab width 0 and weight 1, so tabs split the width equally, as getTabWidth assumes
	 * for the thumb.
	 */
	public static abstract class WeightedTabViewFactory implements TabViewFactory {
		@Override
		public final ViewGroup.LayoutParams createLayoutParams() {
			return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		}
	}
}
