/*
 * Reacts to the menu being shown or hidden in the MagazineViewActivity. On show it applies the
 * night or day style and attaches menuClickListener to the top_back, txt_bookmark and txt_content
 * views; on hide it detaches all three.
 */
package com.baidu.shucheng91.bookread.ndb;

import com.baidu.shucheng91.common.menu.MenuVisibilityListener;
import com.melmemex.zhuishu.R;

final class ToolbarListener implements MenuVisibilityListener {
	final MagazineViewActivity activity;

	ToolbarListener(final MagazineViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShow() {
		if (activity.isNightMode()) {
			activity.applyNightStyle();
		} else {
			activity.applyDayStyle();
		}
		activity.findViewById(R.id.top_back).setOnClickListener(activity.menuClickListener);
		activity.findViewById(R.id.txt_bookmark).setOnClickListener(activity.menuClickListener);
		activity.findViewById(R.id.txt_content).setOnClickListener(activity.menuClickListener);
	}

	@Override
	public final void onHide() {
		// With the listeners cleared, those views ignore clicks while the menu is hidden.
		activity.findViewById(R.id.top_back).setOnClickListener(null);
		activity.findViewById(R.id.txt_content).setOnClickListener(null);
		activity.findViewById(R.id.txt_bookmark).setOnClickListener(null);
	}

}
