/*
 * Carries a load's success flag and row list from BookSourceAsyncTaskLoader to onLoadFinished,
 * which ignores the rows when success is false.
 */
package com.fenlatra.lite.ui.source;

import java.util.List;

public final class SourceLoadResult {

	private boolean success = false;
	private List<SourceRow> items;

	public SourceLoadResult(boolean success, List<SourceRow> items) {
		this.success = success;
		this.items = items;
	}

	public final boolean isSuccess() {
		return this.success;
	}

	public final List<SourceRow> getItems() {
		return this.items;
	}
}
