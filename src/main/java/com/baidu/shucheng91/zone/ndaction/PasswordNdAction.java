/*
 * Runs only the base page handler and returns -1, where most actions in this package return 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

/**
 * 用户密码修改
 * 
 */
public class PasswordNdAction extends NdAction {
	
	@Override
	protected final int handle(WebView webview, ActionRequest request,
			NdActionHandler sender) {
		super.handle(webview, request, sender); // 先执行一下父类

		return -1;
	}

}
