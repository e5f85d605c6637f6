package com.baidu.shucheng91.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class ChapterSelectListener extends ValueHolder {
	final CartoonOnlineActivity activity;

	ChapterSelectListener(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onValue(Object object) {
		// The value is a chapter index from the chapter list dialog. Index 0 goes to page 0, and
		// valid indexes use pageNumbers. The seek bar is not updated here.
		int i = ((Integer) object).intValue();
		if ((i > 0) && (i < activity.chapterNames.size())) {
			activity.pageIndex = Integer
					.parseInt(activity.pageNumbers.get(i));
			activity.loadDirection = -1;
			CartoonOnlineActivity.reloadCurrentPage(activity);
			return;
		}
		if (i == 0) {
			activity.pageIndex = 0;
			activity.loadDirection = -1;
			CartoonOnlineActivity.reloadCurrentPage(activity);
		}
	}
}
