/*
 * Base class for refresh headers that keeps the context, supplies arrow flip animations and offers
 * a helper to measure a view before it is attached. A subclass calls measureView on its inflated
 * header to learn its height, and can use the two animations to turn an arrow between its two
 * directions.
 */
package com.fenlatra.lite.widget.swipe;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 下拉刷新的状态栏基类。
 */
public abstract class RefreshStripBase implements SwipeRefreshLayout.RefreshStrip
{

	private Context context;

	private Handler handler;

	private int flipDuration;

	private int resetDuration;

	public RefreshStripBase(Context context)
	{
		this.context = context;
		this.handler = new Handler();

		// Durations are in milliseconds.
		this.flipDuration = 400;
		this.resetDuration = 600;
	}

	/**
	 * @return the context
	 */
	protected final Context getContext()
	{
		return this.context;
	}

	/**
	 * @return the resources
	 */
	protected final Resources getResources()
	{
		return this.context.getResources();
	}

	/**
	 * @return the flipUpAnimation
	 */
	protected final Animation createFlipUpAnimation()
	{
		// Turns the view half a turn about its centre at a steady rate; fill-after keeps it at 180
		// degrees when done, so the arrow stays flipped.
		final RotateAnimation rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(this.flipDuration);
		rotateAnimation.setFillAfter(true);

		return rotateAnimation;
	}

	/**
	 * @return the flipDownAnimation
	 */
	protected final Animation createFlipDownAnimation()
	{
		// Reverse of the flip-up animation, turning from 180 degrees back to 0.
		final RotateAnimation rotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(this.flipDuration);
		rotateAnimation.setFillAfter(true);

		return rotateAnimation;

	}

	/**
	 * 测量视图大小。
	 */
	protected static void measureView(View view)
	{
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// A view inflated without a parent has no params, so it is measured as full width with
		// wrap-content height.
		if (layoutParams == null)
		{
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is unspecified, so an exact width in the params gives an exact spec,
		// while a match or wrap width stays unspecified.
		final int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		final int height = layoutParams.height;
		// A positive height is measured exactly; otherwise the view reports its natural height, so
		// a 0, match or wrap-content height yields the content height.
		final int expandedHeight = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		view.measure(width, expandedHeight);
	}

}
