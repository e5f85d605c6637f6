/*
 * Handles confirming a page-jump dialog: it closes the dialog and jumps to the seek bar's page.
 * Layers are reset and the page changes only when that page differs from the current one.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.content.DialogInterface;
import android.widget.SeekBar;

final class SeekConfirmListener implements DialogInterface.OnClickListener {
	private final SeekBar seekBar;
	final MagazineOnlineActivity activity;
	SeekConfirmListener(MagazineOnlineActivity activity, SeekBar seekBar) {
		super();
		this.activity = activity;
		this.seekBar = seekBar;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		if (this.seekBar != null) {
			int i = this.seekBar.getProgress();
			if (i != this.activity.currentPage) {
				this.activity.resetLayers();
				this.activity.goToPage(i);
			}
		}
	}

}
