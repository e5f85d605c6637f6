/*
 * Closes the reader activity that NdbType1OnlineActivity remembered, then clears the reference so
 * a later message cannot close it twice.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

final class ReaderFinishHandler extends Handler {
	final NdbType1OnlineActivity activity;
	ReaderFinishHandler(NdbType1OnlineActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		if (NdbType1OnlineActivity.readerActivity != null) {
			NdbType1OnlineActivity.readerActivity.finish();
			NdbType1OnlineActivity.readerActivity = null;
		}
	}
}
