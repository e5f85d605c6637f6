/*
 * Sizes the menu dialog's window once its content has been measured. The fragment registers this
 * listener on the content view's tree observer. The first layout pass that finds a content view
 * removes the listener and sets the window height and width from the screen metrics.
 */
package com.fenlatra.lite.ui.menu;

import android.app.Dialog;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.shucheng91.util.CommonUtils;

/**
 * One-shot layout listener that sizes the menu dialog from the measured height of the fragment's
 * content view.
 */
final class SmartMenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SmartMenuFragment fragment;
	
	SmartMenuLayoutListener(SmartMenuFragment spaceFragment) {
		this.fragment = spaceFragment;
	}

	@Override
	public final void onGlobalLayout() {
		// While contentView is null the listener stays registered and waits for a later layout
		// pass.
		if (null != fragment.contentView) {
			// Removed before resizing, because changing the window size starts another layout pass
			// that would otherwise call this again.
			fragment.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			Dialog dialog = fragment.getDialog();
			// With no dialog nothing is resized, and because the listener is already removed, no
			// later pass tries again.
			if (null != dialog) {
				int heightPixels = fragment.getResources().getDisplayMetrics().heightPixels;
				Window window = dialog.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				// Height is the content height, capped at three quarters of the screen. For
				// example, a 1920 px screen allows at most 1440 px.
				attributes.height = Math.min(heightPixels * 3 / 4, fragment.contentView.getMeasuredHeight());
				// Width is the full screen width less 40dp, shared between the two sides.
				attributes.width = fragment.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPixelsInt(40.0F);
				// The changed params take effect on the window only once they are set back through
				// setAttributes.
				window.setAttributes(attributes);
			}
		}
	}
}
