/*
 * Describes the two tabs of the local screen: TabInfo pairs a position with its title, fragment
 * class and TabThumb, and TabThumb builds that tab's header view. Position 0 is PhoneFragment and
 * position 1 is SmartFragment. Any other position gets null from both factories, so callers must
 * stay within 0 and 1.
 */
package com.fenlatra.lite.ui.local;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.widget.tabbar.impl.TabBarThumbStrip;

public final class LocalTabs {

	static final class TabInfo {
		private String title;

		private Class<?> fragmentClass;

		private Bundle args;

		private TabThumb thumb;

		public final Class<?> getFragmentClass() {
			return fragmentClass;
		}

		public final Bundle getArgs() {
			return args;
		}

		public final TabThumb getThumb() {
			return thumb;
		}

		/**
		 * args is null for both tabs, and the thumb is built from the same position so label and
		 * fragment stay paired.
		 */
		public static TabInfo create(int position) {
			TabInfo tab = null;
			switch (position) {
			case 0:
				tab = new TabInfo();
				tab.title = "Phone";
				tab.fragmentClass = PhoneFragment.class;
				tab.args = null;
				tab.thumb = TabThumb.create(position);
				break;

			case 1:
				tab = new TabInfo();
				tab.title = "Smart";
				tab.fragmentClass = SmartFragment.class;
				tab.args = null;
				tab.thumb = TabThumb.create(position);
				break;
			}
			return tab;
		}
	}

	static final class TabThumb extends TabBarThumbStrip.WeightedTabViewFactory {
		private int index;

		private int textRes;
		private int backgroundRes;

		/**
		 * textRes is a string resource for the label and backgroundRes a drawable selector, the
		 * left one for tab 0 and the right one for tab 1.
		 */
		private TabThumb(int index, int textRes, int backgroundRes) {
			this.index = index;
			this.textRes = textRes;
			this.backgroundRes = backgroundRes;
		}

		@Override
		public final View createView(Context context) {
			// Inflates the tab layout with no parent and styles its R.id.text view, setting the
			// label by resource id.
			View root = View.inflate(context, R.layout.lite_layout_local_tab,
					null);
			TextView text = (TextView) root.findViewById(R.id.text);
			text.setText(textRes);
			text.setBackgroundResource(backgroundRes);
			return root;
		}

		public static TabThumb create(int position) {
			TabThumb thumb = null;
			switch (position) {
			case 0:
				thumb = new TabThumb(position, R.string.lite_local_phone,
						R.drawable.lite_tab_left_selector);
				break;

			case 1:
				thumb = new TabThumb(position, R.string.lite_local_smart,
						R.drawable.lite_tab_right_selector);
				break;
			}
			return thumb;
		}
	}
}
