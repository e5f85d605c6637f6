/*
 * When run, calls onMenuDismissed on the menu view's listener, if one is set at that moment.
 */
package com.baidu.shucheng91.preread.menu;

final class MenuDismissedRunnable implements Runnable {

	final MenuClickListener owner;

	MenuDismissedRunnable(MenuClickListener menu) {
		this.owner = menu;
	}

	public final void run() {
		if (owner.menuView.listener != null) {
			owner.menuView.listener.onMenuDismissed();
		}
	}
}
