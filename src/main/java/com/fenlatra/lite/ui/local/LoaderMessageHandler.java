/*
 * Delivers loader results on the Looper given to the constructor: a message with code 10085 whose
 * payload is a FilterResult has its result code and count passed to that result's own callback.
 */
package com.fenlatra.lite.ui.local;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class LoaderMessageHandler extends Handler {
	final FilterAllAsyncTaskLoader loader;

	LoaderMessageHandler(FilterAllAsyncTaskLoader loader, Looper looper) {
		super(looper);
		this.loader = loader;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10085: {
			// Any other payload, or a result with no callback, is dropped without error.
			if (msg.obj != null
					&& (msg.obj instanceof FilterAllAsyncTaskLoader.FilterResult)) {
				FilterAllAsyncTaskLoader.FilterResult fr = (FilterAllAsyncTaskLoader.FilterResult) msg.obj;
				ResultCallback callback = fr.getCallback();
				if (callback != null) {
					callback.onResult(fr.getResultCode(),
							fr.getResultCount());
				}
			}
			break;
		}

		default: {
			// Codes other than 10085 go to the base Handler.
			super.handleMessage(msg);
		}
		}
	}
}
