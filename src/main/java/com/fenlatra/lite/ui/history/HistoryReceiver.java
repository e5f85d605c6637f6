/*
 * Ties the history loader to a broadcast. Receiving the history-changed action marks the loader's
 * content as changed, which by the Loader rules reloads it at once when started, or on its next
 * start.
 */
package com.fenlatra.lite.ui.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the reading history when com.fenlatra.lite.HISTORY_CHANGED is broadcast (a book was
 * read, or the history was cleared).
 */
final class HistoryReceiver extends BroadcastReceiver {

	private final HistoryAsyncTaskLoader loader;

	HistoryReceiver(HistoryAsyncTaskLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A null intent or any other action is ignored.
		if (intent != null && "com.fenlatra.lite.HISTORY_CHANGED".equals(intent.getAction())) {
			loader.onContentChanged();
		}
	}
}
