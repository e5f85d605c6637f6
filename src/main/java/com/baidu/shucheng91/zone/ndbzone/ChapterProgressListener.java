package com.baidu.shucheng91.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class ChapterProgressListener extends ValueHolder {
	final CartoonOnlineActivity activity;

	ChapterProgressListener(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onValue(Object object) {
		// The value is a chapter index from the chapter list dialog. Index 0 goes to page 0, and 1
		// up to the name count uses pageNumbers. Other values change no page.
		int i = ((Integer) object).intValue();
		if ((i > 0) && (i < activity.chapterNames.size())) {
			activity.pageIndex = Integer
					.parseInt(activity.pageNumbers.get(i));
			activity.loadDirection = -1;
			CartoonOnlineActivity.reloadCurrentPage(activity);
			// Keeps the seek bar in line with the page just chosen.
			activity.jumpSeekBar.setProgress(activity.pageIndex);
		} else if (i == 0) {
			activity.pageIndex = 0;
			activity.loadDirection = -1;
			CartoonOnlineActivity.reloadCurrentPage(activity);
			activity.jumpSeekBar.setProgress(activity.pageIndex);
		}
	}
}
