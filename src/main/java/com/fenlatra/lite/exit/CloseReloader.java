/*
 * Registers a listener on the DAOW instance for an activity so that the given WebStrip reloads on
 * the UI thread whenever that close callback fires.
 */
package com.fenlatra.lite.exit;

import android.app.Activity;

import cn.aow.android.DAOW;

import com.fenlatra.lite.webkit.impl.WebStrip;

public final class CloseReloader {
	/**
	 * 为DAOW注册关闭监听，关闭时在UI线程上把传入的webView重新加载一下。
	 * 
	 * activity或webView为null时不做任何处理。
	 * 
	 * @param activity
	 * @param webView
	 */
	public static void bindReloadOnClose(Activity activity, WebStrip webView) {
		if (activity == null || webView == null)
			return;

		CloseListener listener = new CloseListener(activity, webView);
		// When getInstance returns null, no listener is registered and nothing is reported.
		if(DAOW.getInstance(activity)!=null){
			DAOW.getInstance(activity).setCloseListener(listener);
		}
		
	}

}
