/*
 * Dialog button handler that closes the dialog, marks the download with state 2, saves it to the
 * download database and then starts it.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;

import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.download.DownloadData;

final class DownloadDeleteListener implements DialogInterface.OnClickListener {

	final DownloadNdAction action;

	private final DownloadData data;

	DownloadDeleteListener(DownloadNdAction action, DownloadData data) {
		this.action = action;
		this.data = data;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.cancel();
		// The state is set before the insert so the stored record already carries state 2 when the
		// download starts.
		data.setState(2);
		DownloadDatabase.insert(action.getActivity(), data);
		data.start();
	}

}
