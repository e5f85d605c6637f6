/*
 * Keeps a text label in step with a seek bar by showing the activity's formatted page label for
 * each new progress value. It updates whether the user or code moved the bar. Touch start and stop
 * are ignored, and a null label turns updates off.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.widget.SeekBar;
import android.widget.TextView;

final class ProgressLabelListener implements SeekBar.OnSeekBarChangeListener {

	final MagazineOnlineActivity activity;

	ProgressLabelListener(MagazineOnlineActivity activity, TextView progressLabel) {
		super();
		this.activity = activity;
		this.progressLabel = progressLabel;
	}

	private final TextView progressLabel;

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
		if (this.progressLabel != null) {
			this.progressLabel.setText(this.activity
					.formatPageLabel(progress));
		}
	
	}
}
