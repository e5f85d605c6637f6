/*
 * Page seek bar listener: dragging updates the jump label and restarts its auto-hide, and
 * releasing on a different page jumps there.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.widget.SeekBar;

final class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final CartoonOnlineActivity activity;

	PageSeekBarListener(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The label is 1-based: progress 4 with pageCount 30 reads "5/30".
		activity.jumpLabel
				.setText(new StringBuilder(String.valueOf(String
						.valueOf(progress + 1))).append("/")
						.append(activity.pageCount).toString());
		if (this.activity.jumpBar.getVisibility() == 0) {
			activity.jumpLabel.setVisibility(0);
			// Removing the pending hide first lets each change push the fade back to 1.5 s after
			// the latest move.
			activity.indicatorHandler.removeCallbacks(activity.hideIndicatorRunnable);
			activity.indicatorHandler.postDelayed(
					activity.hideIndicatorRunnable,
					1500L);
		}
	}

	public void onStartTrackingTouch(SeekBar seekbar) {

	}

	/**
	 * Releasing on the current page does nothing. Moving forward sets loadDirection 2 and moving
	 * back sets 1 before the jump.
	 */
	public void onStopTrackingTouch(SeekBar seekbar) {
		if (seekbar.getProgress() != activity.pageIndex) {
			activity.hideControls();
			int i = seekbar.getProgress();
			if (i > activity.pageIndex) {
				activity.loadDirection = 2;
			} else {
				activity.loadDirection = 1;
			}
			activity.jumpToPage(i);
		}
	}
}
