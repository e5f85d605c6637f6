/*
 * ValueHolder that takes an Integer command and dispatches it to the MagazineActivity as a menu
 * toggle, a page jump or a menu action.
 */
package com.baidu.shucheng91.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class PageValueHolder extends ValueHolder {
	final MagazineActivity activity;

	PageValueHolder(MagazineActivity activity) {
		this.activity = activity;
	}

	// 100: 切换菜单显示；>=10000: 跳转到指定页；其他: 菜单操作
	@Override
	public final void setValue(Object value) {
		Integer index=(Integer)value;
		if (index == 100) {
			activity.dismissPopups();
			// A menuState other than 0 or 1 leaves the menu as it is, though the popups are still
			// dismissed.
			if (activity.menuState == 1) {
				activity.hideMenu();
			} else if (activity.menuState == 0) {
				activity.showMenu();
			}
		} else if (index >= 10000) {
			activity.pageAdapter.clearRequests();
			// For example, 10005 clears pending page requests and turns to the adapter's index for
			// page 5.
			activity.turnToPage(activity.pageAdapter.indexOfPage(index - 10000));
		} else {
			activity.onMenuAction(index);
		}
	}

}
