/*
 * Common contract for web page containers. It covers loading and navigation, script interfaces and
 * request parameters, pause, resume and destroy, and a WebStripListener for page and scroll
 * events. getView gives the view to place in a layout.
 */
package com.fenlatra.lite.webkit.impl;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.webkit.JavaScript;

public interface WebStrip {

	interface WebStripListener {

		void onScrollChanged(int l, int t);

		boolean shouldOverrideUrl(String url);

		void onOverScrolled(int l, int t);

		/**
		 * The implementations in this package pass the page title here, not a URL.
		 */
		void onPageStarted(String url);

		void onPageFinished(WebView view, String url);
	}

	void addParam(String key, String value);
	
	void addJavascriptInterface(JavaScript object, String name);

	void setOnWebStripListener(WebStripListener listener);

	void setOnAlterListener(TemplateCallbacks callbacks);
	
	void setCacheMode(int mode);

	void setRequestQueue(RequestQueue requestQueue);

	String getUrl();

	void loadUrl(String url);

	void reload();

	boolean onKeyDown(int keyCode, KeyEvent event);

	void onStripResume();

	void onStripPause();

	View getView();

	void destroy();

	void goBack();

	boolean canGoBack();

	void setTouchInterceptDisallowed(boolean value);

	void bindFragment(SuperFragment fragment);
}
