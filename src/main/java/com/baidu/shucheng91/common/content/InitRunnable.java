/*
 * Builds the late parts of the contents screen; ContentActivity runs it once, about 100 ms after
 * onPostCreate. Unless the bookmark tab is hidden, it first adds a two-tab bar to the top panel
 * and selects the catalogue tab. It then always creates the list and puts it in the container, and
 * applies any adapter and selection parked by setAdapter and selectItem. Last, it adds the
 * bookmark fragment hidden and sets initialized.
 */
package com.baidu.shucheng91.common.content;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.mark.DetailMarkFragment;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.impl.TabBarLinearStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabManager;

final class InitRunnable implements Runnable {

	final ContentActivity activity;

	InitRunnable(ContentActivity contentActivity) {
		super();
		this.activity = contentActivity;
	}

	@Override
	public final void run() {
		if (!this.activity.isBookmarkTabHidden()) {
			TabBarLinearStrip tabBarStrip = new TabBarLinearStrip(this.activity);
			tabBarStrip.setBackgroundColor(this.activity.getResources().getColor(R.color.lite_catalog_background));
			tabBarStrip.setOrientation(0);
			tabBarStrip.setVisibility(16);
			FrameLayout topPanel = (FrameLayout) this.activity.findViewById(R.id.top_panel);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
			// Side margins of 55 dp and top and bottom margins of 5 dp, converted to pixels; with
			// gravity 17 the strip sits centred in the top panel at full width minus these
			// margins.
			int hMargin = CommonUtils.dpToPixelsInt(55.0f);
			int vMargin = CommonUtils.dpToPixelsInt(5.0f);
			params.setMargins(hMargin, vMargin, hMargin, vMargin);
			params.gravity = 17;
			topPanel.addView(tabBarStrip, params);
			// From here on, the activity's setContentType and isCatalogTabSelected can reach the
			// tab bar.
			this.activity.tabBar = new TabManager(tabBarStrip);
			Tab tab = this.activity.tabBar.newTab();
			tab.setContent(ContentActivity.TabItem.of(0));
			tab.setListener(this.activity.tabListener);
			this.activity.tabBar.addTab(tab);
			// The outer check already holds, so the bookmark tab is added in every run that builds
			// the bar.
			if (!this.activity.isBookmarkTabHidden()) {
				tab = this.activity.tabBar.newTab();
				tab.setContent(ContentActivity.TabItem.of(1));
				tab.setListener(this.activity.tabListener);
				this.activity.tabBar.addTab(tab);
			}
			// Selecting tab 0 calls TabListener, which still finds listView null here and skips
			// it; the list shows anyway because it is added visible below.
			this.activity.tabBar.selectTab(0, true);
		}
		this.activity.listView = new SwipeRefreshListStrip(this.activity);
		this.activity.listView.setBackgroundColor(Color.argb(255, 253, 247, 235));
		this.activity.listView.setNoneStrip(this.activity.emptyView);
		this.activity.listView.setFastScrollEnabled(true);
		this.activity.listView.setItemsCanFocus(false);
		// Single choice mode (1), so selectItem's setItemChecked marks one row at a time.
		this.activity.listView.setChoiceMode(1);
		this.activity.listView.setOnItemClickListener(this.activity);
		this.activity.listView.setOnScrollListener(this.activity);
		FrameLayout frameLayout = (FrameLayout) this.activity.findViewById(R.id.container);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, -1);
		p.gravity = 17;
		frameLayout.addView(this.activity.listView);
		// setAdapter now finds the list and passes the adapter straight on. The pending selection
		// is applied only when an adapter was pending, and may be -1.
		if (this.activity.pendingAdapter != null) {
			this.activity.setAdapter(this.activity.pendingAdapter);
			this.activity.pendingAdapter = null;
			this.activity.selectItem(this.activity.pendingSelection);
		}
		// The fragment shares the list's container and starts hidden until TabListener shows it
		// for tab 1; the null check keeps a second run from adding another one.
		if (!this.activity.isBookmarkTabHidden() && this.activity.markFragment == null) {
			FragmentManager fm = this.activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			this.activity.markFragment = new DetailMarkFragment();
			this.activity.markFragment.setArguments(this.activity.createMarkArguments());
			ft.add(R.id.container, this.activity.markFragment);
			ft.hide(this.activity.markFragment);
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		this.activity.initialized = true;
	}
}
