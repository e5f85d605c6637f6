/*
 * When run, tells the menu view's listener through onViewShown about the view captured at
 * construction, if a listener is set.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

final class ListenerViewRunnable implements Runnable {

	private final View v;
	final MenuClickListener owner;

	ListenerViewRunnable(MenuClickListener menu, View v) {
		this.owner = menu;
		this.v = v;
	}

	public final void run() {
		if (owner.menuView.listener != null) {
			owner.menuView.listener.onViewShown(v);
		}
	}
}
