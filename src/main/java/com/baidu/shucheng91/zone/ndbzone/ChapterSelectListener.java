package com.baidu.shucheng91.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class ChapterSelectListener extends ValueHolder {
	final CartoonOnlineActivity activity;

	ChapterSelectListener(CartoonOnlineActivity paramCartoonOnline) {
		this.activity = paramCartoonOnline;
	}

	@Override
	public void onValue(Object object) {
		// The value is a chapter index, and a visible panel is hidden first. Index 0 goes to page
		// 0, and valid indexes use chapterPageIndexes. The seek bar is not updated here.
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
			return;
		}
		if (i == 0) {
			activity.currentPage = 0;
			activity.turnDirection = -1;
			CartoonOnlineActivity.access$3900(activity);
		}
	}
}
