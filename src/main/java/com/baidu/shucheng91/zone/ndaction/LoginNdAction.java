/*
 * Runs the base handle, starts a login through a LoginHolder that keeps this action, and then
 * flushes the ZoneController singleton.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.zone.manager.ZoneController;

/**
 * 用户登录
 * 
 */
public class LoginNdAction extends NdAction {
	@Override
	public final int handle(WebView webview, ActionRequest request,
			NdActionHandler sender) {
		super.handle(webview, request, sender); // 先执行一下父类
		
		ZoneController zoneController = ZoneController.getInstance();
		getActivity();
		// The holder is built before the flush.
		new LoginHolder(this);
		zoneController.flush();
		
		return 0;
	}
}
