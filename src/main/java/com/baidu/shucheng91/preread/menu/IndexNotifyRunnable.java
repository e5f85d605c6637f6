/*
 * When run, passes the tab index captured at construction to the menu view's listener through
 * onTabIndexChanged, skipping it if no listener is set.
 */
package com.baidu.shucheng91.preread.menu;

final class IndexNotifyRunnable implements Runnable {

	private final int idx;
	final PreReadMenuView.TabListener owner;

	IndexNotifyRunnable(PreReadMenuView.TabListener listener, int idx) {
		this.owner = listener;
		this.idx = idx;
	}

	public final void run() {
		if (owner.menuView.listener != null) {
			owner.menuView.listener.onTabIndexChanged(idx);
		}
	}
}
