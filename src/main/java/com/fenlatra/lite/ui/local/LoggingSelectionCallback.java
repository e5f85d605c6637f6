/*
 * Wraps a PageBar.PageListener and reports a statistics event before forwarding each call; prev
 * and next share event 20006, cancel sends 20007, and with a null delegate only the event is sent.
 */
package com.fenlatra.lite.ui.local;

import android.content.Context;

import com.stat.event.EventReporter;
import com.fenlatra.lite.widget.search.PageBar;

public final class LoggingSelectionCallback implements
		PageBar.PageListener {
	private Context context;
	private PageBar.PageListener delegate;

	public LoggingSelectionCallback(Context context,
			PageBar.PageListener delegate) {
		this.context = context;
		this.delegate = delegate;
	}

	@Override
	public final void onPrev() {
		EventReporter.send(context, 20006, null);
		if (delegate != null) {
			delegate.onPrev();
		}
	}

	@Override
	public final void onNext() {
		EventReporter.send(context, 20006, null);
		if (delegate != null) {
			delegate.onNext();
		}
	}

	@Override
	public final void onCancel() {
		EventReporter.send(context, 20007, null);
		if (delegate != null) {
			delegate.onCancel();
		}
	}
}
