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
	public final void onStopTrackingTouch(SeekBar paramSeekBar) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar paramSeekBar,
			int paramInt, boolean paramBoolean) {
		// Updates on every change, whether from the user or from code. A null label is skipped.
		if (this.progressLabel != null) {
			this.progressLabel.setText(this.activity
					.formatPageLabel(paramInt));
		}
	
	}
}
