/*
 * Owns a list of tabs: it creates, adds, prepends and selects them by index, clears them, reports
 * the selection and sets up dividers.
 */
package com.fenlatra.lite.widget.tabbar;

public interface TabController extends DividerSupport {
	public Tab newTab();
	public Tab getTab(final int position);
	public void selectTab(final int position, final boolean animated);
	public void addTab(final Tab tab);
	public void prependTab(final Tab tab);
	public void removeAllTabs();
	/**
	 * 获取当前选择的Tab index
	 */
	public int getSelectedIndex();
}
