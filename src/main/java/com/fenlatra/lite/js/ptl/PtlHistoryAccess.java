/*
 * Handles a web page's request to open reading history: it reports analytics event 20001, then
 * pushes a new HistoryFragment, parented to the host MineFragment, onto that fragment.
 */
package com.fenlatra.lite.js.ptl;

import android.webkit.JavascriptInterface;

import com.analytics.event.Constant;
import com.fenlatra.lite.ui.history.HistoryFragment;
import com.fenlatra.lite.ui.mine.MineFragment;
import com.fenlatra.lite.webkit.js.HistoryAccess;

/**
 * js适配
 * 对接接口HistoryAccess
 */
public class PtlHistoryAccess extends HistoryAccess {

	/** 宿主"我的"页面Fragment */
	private MineFragment mMineFragment;

	/**
	 * 构造方法初始化
	 * @param fragment "我的"页面Fragment
	 */
	public PtlHistoryAccess(MineFragment fragment) {
		mMineFragment = fragment;
	}

	@Override
	public void destroy() {

	}

	@Override
	@JavascriptInterface
	public void readhistory() {		
		// A null fragment makes the call a no-op; destroy leaves this field set.
		if (mMineFragment == null) {
			return;
		}

		Constant.onEvent(mMineFragment.getActivity(), 20001, null);
		HistoryFragment hf = new HistoryFragment();
		hf.setParentFragment(mMineFragment);
		mMineFragment.pushFragment(hf);
	}
}
