/*
 * Routes clicks from the contents screen's buttons to its activity. The back and launch buttons
 * log event 50006 and close the viewer. The whole-book download button calls
 * onDownloadWholeBookClick, and any other view is ignored.
 */
package com.baidu.shucheng91.common.content;

import android.view.View;

import com.analytics.tracker.EventTracker;
import com.melmemex.zhuishu.R;

final class ActivityClickListener implements View.OnClickListener {

	final ContentActivity activity;

	ActivityClickListener(ContentActivity contentActivity) {
		super();
		this.activity = contentActivity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
			case R.id.launched:
				EventTracker.onEvent(this.activity, 50006, "");
				this.activity.finishViewer();
				return;
			case R.id.download_whole_book:
				this.activity.onDownloadWholeBookClick();
				return;
			default:
				return;
		}
	}
}
