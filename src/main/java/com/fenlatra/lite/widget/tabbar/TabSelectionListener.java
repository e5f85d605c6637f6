/*
 * Callbacks for when a tab is selected again, newly selected, or loses selection.
 */
package com.fenlatra.lite.widget.tabbar;

public interface TabSelectionListener {
	public void onTabReselected(final Tab tab, final boolean animate);
	public void onTabSelected(final Tab tab, final boolean animate);
	public void onTabUnselected(final Tab tab);
}
