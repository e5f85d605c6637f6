/*
 * Click handler installed by RotateButton. It picks the forward or reverse 315-degree turn from
 * the button's expanded flag, starts it on the clicked view, flips the flag, then notifies the
 * button's listener.
 */
package com.fenlatra.lite.view;

import android.view.View;

/**
 * Toggles the button's rotation on click and notifies its listener
 */
final class RotateButtonClickListener implements View.OnClickListener
{
	final RotateButton button;
	
	RotateButtonClickListener(RotateButton rotateButton)
	{
		this.button = rotateButton;
	}

	/**
	 * Handles a view click
	 * @param view the view that was clicked
	 */
	@Override
	public final void onClick(View view)
	{
		if (!button.expanded)
		{
			view.startAnimation(button.createRotateAnimation(0.0f, -315.0f));
		} else
		{
			view.startAnimation(button.createRotateAnimation(-315.0f, 0.0f));
		}

		// The flag flips after the animation starts, so the next click plays the opposite
		// direction.
		button.expanded = !button.expanded;
		button.listener.onRotate();
	}
}
