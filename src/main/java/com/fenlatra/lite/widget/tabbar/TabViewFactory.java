/*
 * Builds a tab's view and the layout params it is added with.
 */
package com.fenlatra.lite.widget.tabbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface TabViewFactory {
	public View createView(final Context context);
	public ViewGroup.LayoutParams createLayoutParams();
}
