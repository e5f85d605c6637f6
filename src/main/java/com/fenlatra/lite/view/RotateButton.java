/*
 * A button that turns 315 degrees one way on a click and back on the next, then calls a
 * RotateListener. The expanded field holds the direction. setOnClickListener(RotateListener)
 * installs a RotateButtonClickListener, which reads expanded and listener from this class and gets
 * each half-turn from createRotateAnimation.
 */
package com.fenlatra.lite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

/**
 * Button that rotates when clicked and notifies a listener
 */
public class RotateButton extends Button
{
	/**
	 * False means the next click rotates from 0 to -315. RotateButtonClickListener flips it after
	 * every click.
	 */
	boolean expanded = false;
	RotateListener listener;

	public RotateButton(Context context)
	{
		super(context);
	}

	public RotateButton(Context context, AttributeSet attrs, int defaultStyle)
	{
		super(context, attrs, defaultStyle);
	}

	public RotateButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Sets the listener notified after each click.  
	 * 
	 * @param listener the rotate listener
	 */
	public void setOnClickListener(RotateListener listener)
	{
		this.listener = listener;
		// No rotation happens until this is called, and the listener must be non-null because each
		// click calls it directly.
		super.setOnClickListener(new RotateButtonClickListener(this));
	}

	/**
	 * Creates a rotation animation around the button's center
	 * 
	 * @param from start angle
	 * @param to end angle
	 * @return the animation
	 */
	protected final Animation createRotateAnimation(float from, float to) 
	{
		// The pivot is the view's own centre, at 0.5 of its width and 0.5 of its height.
		animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		// Keeps the final angle after the 500 ms run, so the button stays turned until the reverse
		// click.
		animation.setFillAfter(true);
		animation.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
		return animation;
	}

	/**
	 * Listener notified when the button is clicked
	 */
	public interface RotateListener
	{
		public void onRotate();
	}
	/**
	 * Overwritten by every createRotateAnimation call, so it holds only the latest animation.
	 */
	private Animation animation;
}
