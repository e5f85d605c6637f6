/*
 * Turns a news request into a visit action. It builds a fixed visit ndaction string, logs it, and
 * executes it on a new VisitNdAction that shares this action's activity.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * 新闻页面的ndaction
 *
 */
public class NewsNdAction extends NdAction {
	/**
	 * 访问页面
	 */
	@Override
	protected final int handle(WebView webview, ActionRequest request,
			NdActionHandler sender) {
		super.handle(webview, request, sender); // 先执行一下父类
		String ndaction = "ndaction:visit('http://links.example/LinksForiPhone.aspx?type=news')";
		
		ErrorLogger.e(ndaction);

		VisitNdAction newsAct = new VisitNdAction();
		// Without the activity set here, the new action would not have this action's activity to
		// work with.
		newsAct.setActivity(getActivity());
		newsAct.execute(webview, ActionRequest.of(ndaction), false);

		return 0;
	}
}
