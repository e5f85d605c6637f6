/*
 * Static helpers for WebViews: pause and resume through reflection, set the cache mode, apply one
 * fixed settings profile, and broadcast a refresh request. The settings helpers go through
 * WebSettingsCompat.create. A null view or context makes each helper do nothing.
 */
package com.fenlatra.lite.webkit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.fenlatra.lite.util.FormatUtil;
import com.fenlatra.lite.webkit.compat.WebSettingsCompat;

import java.lang.reflect.Method;

public final class WebViewHelper
{
	private static final String BROADCAST_ACTION_REFRESH = "com.fenlatra.lite.ALL_WEBVIEW_REFRESH";

	/**
	 * 通过反射调用WebView的onPause
	 * 
	 * @param webView
	 */
	public static void pauseWebView(WebView webView)
	{
		try
		{
			if (webView != null)
			{
				// getDeclaredMethod finds only methods declared on WebView itself. If onPause is
				// absent, the NoSuchMethodException is logged and nothing else happens.
				Method method = WebView.class.getDeclaredMethod("onPause");
				if (method != null)
				{
					method.setAccessible(true);
					method.invoke(webView);
				}
			}
		}
		catch (NoSuchMethodException e)
		{
			Log.d("WebViewHelper", "$$$ No Such Method.");
		}
		catch (Exception e)
		{
			// Any other reflection failure, including an exception thrown by onPause itself, is
			// printed and swallowed.
			e.printStackTrace();
		}
	}

	/**
	 * 通过反射调用WebView的onResume
	 * 
	 * @param webView
	 */
	public static void resumeWebView(WebView webView)
	{
		try
		{
			if (webView != null)
			{
				Method method = WebView.class.getDeclaredMethod("onResume");
				if (method != null)
				{
					method.setAccessible(true);
					method.invoke(webView);
				}
			}
		}
		catch (NoSuchMethodException e)
		{
			// The same rules as pauseWebView apply: a missing method is only logged.
			Log.d("WebViewHelper", "$$$ No Such Method.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 动态设置WebView CacheMode
	 * 
	 * @param webView
	 * @param cacheMode
	 */
	public static void setCacheMode(WebView webView, int cacheMode)
	{
		if (webView != null)
		{
			WebSettingsCompat settings = WebSettingsCompat.create(webView);
			settings.setCacheMode(cacheMode);
		}
	}

	/**
	 * 配置WebView，网页加载方式，缓存，Database，用户代理等
	 * 
	 * @param webView
	 */
	public static void configureWebView(WebView webView)
	{
		if (webView != null)
		{
			WebSettingsCompat settings = WebSettingsCompat.create(webView);

			//java script
			settings.enableJavaScript();
			settings.enableJsWindows();

			//zoom
			settings.disableZoom();
			settings.disableBuiltInZoom();
			settings.hideZoomControls();

			//页面自适应屏幕大小
			settings.enableWideViewPort();
			//缩小至全屏
			settings.enableOverviewMode();

			//表单数据、密码
			settings.disableFormData();
			settings.disablePasswordSaving();
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			// The default cache mode here is what CacheModeWebViewClient-style callers change
			// later, with setCacheMode.
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			settings.enableDomStorage();

			//cache
			settings.enableDatabase();
			settings.enableAppCache();
			// One cache directory is used for both the app cache path and the database path.
			String appCachePath = FileResolver.resolvePath("cache/");
			settings.setAppCachePath(appCachePath);
			settings.setDatabasePath(appCachePath);
			settings.setAppCacheMaxSize();
			settings.enableContentAccess();

			//file
			settings.enableFileAccess();

			//User Agent
			Context context = webView.getContext();
			String userAgent = FormatUtil.getUserAgent();
			// The user agent comes from FormatUtil, not from the view's context.
			settings.setUserAgent(userAgent);
		}
	}

	/**
	 * 发送刷新WebView广播
	 * 
	 * @param context
	 * @param tabIndex
	 */
	public static void sendRefreshBroadcast(Context context, int tabIndex)
	{
		if (context != null)
		{
			// The tab index travels as the int extra "tabIndex" on a broadcast with this action.
			Intent intent = new Intent(BROADCAST_ACTION_REFRESH);
			intent.putExtra("tabIndex", tabIndex);
			context.sendBroadcast(intent);
		}
	}
}
