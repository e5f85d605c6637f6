/*
 * Dialog button handler that closes the dialog and then starts the given download directly,
 * without changing its state or recording it anywhere.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;

import com.baidu.shucheng91.download.DownloadData;

final class DownloadCancelListener implements DialogInterface.OnClickListener {

	final DownloadNdAction action;

	private final DownloadData data;

	DownloadCancelListener(DownloadNdAction action, DownloadData data) {
		this.action = action;
		this.data = data;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.cancel();
		data.start();
	}

}
