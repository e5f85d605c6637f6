package com.baidu.shucheng91.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class ChapterProgressListener extends ValueHolder {
	final CartoonOnlineActivity activity;

	ChapterProgressListener(CartoonOnlineActivity paramCartoonOnline) {
		this.activity = paramCartoonOnline;
	}

	@Override
	public void onValue(Object object) {
		// The value is a chapter index. A visible panel is hidden first. Index 0 goes to page 0,
		// and 1 up to the name count uses chapterPageIndexes. Other values change no page.
		int i = ((Integer) object).intValue();
		if (activity.chapterPanel.getVisibility() == 0) {
			activity.chapterPanel.setVisibility(8);
			activity.chapterPanel.reset();
		}
		if ((i > 0) && (i < activity.chapterNames.size())) {
			activity.currentPage = Integer
					.parseInt((String) activity.chapterPageIndexes.get(i));
			activity.turnDirection = -1;
			CartoonOnlineActivity.access$3900(activity);
			// Keeps the seek bar in line with the page just chosen.
			activity.pageSeekBar.setProgress(activity.currentPage);
		} else if (i == 0) {
			activity.currentPage = 0;
			activity.turnDirection = -1;
			CartoonOnlineActivity.access$3900(activity);
			activity.pageSeekBar.setProgress(activity.currentPage);
		}
	}
}
