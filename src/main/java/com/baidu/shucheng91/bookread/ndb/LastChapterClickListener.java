/*
 * Click listener that jumps the MagazineActivity to its lastPage and hides the jump layout, with
 * no check for whether that page is already current.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.View;

import com.melmemex.zhuishu.R;

final class LastChapterClickListener implements View.OnClickListener {
	final MagazineActivity activity;

	LastChapterClickListener(final MagazineActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.jumpToPage(activity.lastPage);
		activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
	}
}
