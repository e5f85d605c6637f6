/*
 * Contract for one tab: its index, its view factory, its selection listener, and a select call
 * that starts selection.
 */
package com.fenlatra.lite.widget.tabbar;

public interface Tab {
	public void setPosition(final int position);
	public int getPosition();
	public void setContent(final TabViewFactory content);
	public TabViewFactory getContent();
	public void setListener(final TabSelectionListener listener);
	public TabSelectionListener getListener();
	public void select(final boolean animated);
}
