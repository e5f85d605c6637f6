/*
 * Click handler bound to one tab: a click selects it with animation, and a null tab makes clicks
 * do nothing.
 */
package com.fenlatra.lite.widget.tabbar.impl;

import android.view.View;

import com.fenlatra.lite.widget.tabbar.Tab;

final public class TabClickListener implements View.OnClickListener {
	
	private Tab tab;

	public TabClickListener(final Tab tab) {
		this.tab = tab;
	}

	@Override
	final public void onClick(View view) {
		if (tab != null) {
			tab.select(true);
		}
	}

}
