/*
 * View side of the tabs: it may wrap tabs, shows them in order, clears them, and highlights one
 * position.
 */
package com.fenlatra.lite.widget.tabbar;

public interface TabStrip extends DividerSupport {
	public Tab createTab(final Tab wrappedTab);
	public void addTab(final Tab tab);
	public void insertTab(final Tab tab , final int position);
	public void removeAllTabs();
	public void setTabSelected(final int position);
}
