/*
 * Holds a tab's position, view factory and listener. select hands this tab to its TabManager,
 * which fires the listener callbacks; without a manager, select does nothing.
 */
package com.fenlatra.lite.widget.tabbar.impl;

import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;

final public class TabImpl implements Tab {

	private TabManager manager;
	private int index;
	private TabViewFactory content;
	private TabSelectionListener listener;
	
	/**
	 * Package-private, so tabs come from TabManager.newTab, which passes itself in.
	 */
	TabImpl(final TabManager manager) {
		this.manager = manager;
	}

	@Override
	final public void setPosition(int position) {
		// Set by TabManager on insert, directly or through a TabBarThumbStrip wrapper.
		index = position;
	}

	@Override
	final public int getPosition() {
		return index;
	}

	@Override
	final public void setContent(TabViewFactory content) {
		this.content = content;
	}

	@Override
	final public TabViewFactory getContent() {
		return content;
	}

	@Override
	final public void setListener(TabSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	final public TabSelectionListener getListener() {
		return listener;
	}

	@Override
	final public void select(boolean animated) {
		if (manager != null) {
			manager.setSelectedTab(this, animated);
		}
	}

}
