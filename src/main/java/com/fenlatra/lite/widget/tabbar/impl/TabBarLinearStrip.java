/*
 * Row of tab views, used directly as a TabStrip or inside TabBarThumbStrip. Each added tab's view
 * comes from its TabViewFactory and gets a TabClickListener, so a click calls that tab's select.
 * Divider settings go to TabLinearLayout. Selection here only toggles the views' selected state.
 */
package com.fenlatra.lite.widget.tabbar.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabLinearLayout;
import com.fenlatra.lite.widget.tabbar.TabStrip;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;

public class TabBarLinearStrip extends TabLinearLayout implements TabStrip {

	public TabBarLinearStrip(Context context) {
		this(context, null);
	}

	public TabBarLinearStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final public int getTabCount() {
		return getChildCount();
	}
	
	// TabStrip
	@Override
	public final Tab createTab(final Tab wrappedTab) {
		// Tabs are used as given, with no wrapper.
		return wrappedTab;
	}
	
	@Override
	public final void addTab(final Tab tab) {
		final View tabView = createTabView(tab);
		final LayoutParams params = createTabLayoutParams(tab);
		// A tab with no factory or no view adds no child.
		if (tabView != null) {
			addView(tabView, params);
		}
	}
	
	@Override
	public final void insertTab(final Tab tab, final int position) {
		final View tabView = createTabView(tab);
		final LayoutParams params = createTabLayoutParams(tab);
		if (tabView != null) {
			addView(tabView, position, params);
		}
	}
	
	private View createTabView(final Tab tab) {
		View tabView = null;
		if (tab != null) {
			final TabViewFactory factory = tab.getContent();
			if (factory != null) {
				tabView = factory.createView(getContext());
				if (tabView != null) {
					// The listener keeps the tab object passed in, so inside TabBarThumbStrip a
					// click reaches the wrapper.
					tabView.setOnClickListener(new TabClickListener(tab));
				}
			}
		}
		return tabView;
	}
	
	/**
	 * Factory params are used only when they are LinearLayout params; any others, or none, fall
	 * back to LinearLayout's defaults.
	 */
	private LayoutParams createTabLayoutParams(final Tab tab) {
		LayoutParams params = null;
		if (tab != null) {
			final TabViewFactory factory = tab.getContent();
			if (factory != null) {
				final ViewGroup.LayoutParams p = factory.createLayoutParams();
				if (p != null && p instanceof LayoutParams) {
					params = (LayoutParams) p;
				}
			}
		}
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		return params;
	}

	@Override
	public final void removeAllTabs() {
		removeAllViews();
	}

    // DividerSupport
	@Override
	public void setSupportDivider(Drawable divider) {
		super.setSupportDivider(divider);
	}
	
	@Override
	public void setShowSupportDividers(int showDividers) {
		super.setShowSupportDividers(showDividers);
	}

	@Override
	public void setSupportDividerPadding(final int padding) {
    	super.setSupportDividerPadding(padding);
    }

	@Override
	public void setTabSelected(int position) {
		// Only the child at position ends up selected; -1 or any out-of-range value clears all of
		// them.
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View view = getChildAt(i);
			view.setSelected(i == position);
		}
	}
}
