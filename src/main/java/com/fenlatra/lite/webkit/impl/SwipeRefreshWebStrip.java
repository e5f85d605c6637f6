/*
 * A pull-to-refresh layout that owns a SuperWebView plus two overlays: an arrow strip shown on
 * load errors with a retry action, and a text wait view shown while loading. A RefreshWebClient
 * turns web events into strip state. Progress goes to the StripListener, page start blocks
 * pulling, errors show the arrow strip, and page finish ends refreshing, hides the wait view,
 * turns pulling back on and notifies the WebStripListener. RefreshListener and RetryListener read
 * the package-private waitView, webView and refreshCallback fields directly. Mode 1 stops the wait
 * view from showing and stops enableRefresh from turning pulling back on.
 */
package com.fenlatra.lite.webkit.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.webkit.JavaScript;
import com.fenlatra.lite.webkit.SuperWebView;
import com.fenlatra.lite.webkit.WebViewHelper;
import com.fenlatra.lite.webkit.compat.WebEventListener;
import com.fenlatra.lite.webkit.js.InnerAccess;
import com.fenlatra.lite.webkit.js.SysAccess;
import com.fenlatra.lite.webkit.ptljs.PtlInnerAccess;
import com.fenlatra.lite.webkit.ptljs.PtlSysAccess;
import com.fenlatra.lite.widget.loading.ArrowLoadingStrip;
import com.fenlatra.lite.widget.loading.LoadingStrip;
import com.fenlatra.lite.widget.loading.TextLoadingStrip;
import com.fenlatra.lite.widget.swipe.ProgressRefreshStrip;
import com.fenlatra.lite.widget.swipe.SwipeRefreshLayout;
import com.melmemex.zhuishu.R;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SwipeRefreshWebStrip extends SwipeRefreshLayout implements WebStrip{

	public interface RefreshCallback {
		void onRefresh();
	}

	interface StripListener {
		void setStripVisibility(int visibility);
		void setStripProgress(int progress);
	}

	/**
	 * One instance is installed on the web view; its hasError flag covers a single load, set by an
	 * error and cleared at the next page finish.
	 */
	final class RefreshWebClient implements WebEventListener {

		private boolean hasError = false;
		private AtomicBoolean loadPending = new AtomicBoolean(false);

		@Override
		public final boolean shouldOverrideUrl(WebView view, String url) {
			return webStripListener != null ? webStripListener.shouldOverrideUrl(url) : false;
		}

		@Override
		public final void progressChanged(WebView view, int newProgress) {
			// Example: progress 42 shows the strip and sets 42; 100 hides it and sets 100; a
			// negative value changes no visibility but is still passed on.
			if(newProgress >= 0 && newProgress < 100) {
				if (stripListener != null) {
					stripListener.setStripVisibility(View.VISIBLE);
				}
			}

			if(newProgress >= 100) {
				if (stripListener != null) {
					stripListener.setStripVisibility(View.INVISIBLE);
				}
			}

			if (stripListener != null) {
				stripListener.setStripProgress(newProgress);
			}
		}

		@Override
		public final void titleReceived(WebView view, String title) {
			if (webStripListener != null) {
				webStripListener.onPageStarted(title);
			}
		}

		@Override
		public final void pageStarted(WebView view, String url, Bitmap favicon) {
			// A load started by the pull gesture keeps its refreshing state; any other load turns
			// pulling off until pageFinished turns it back on.
			if(!isRefreshing()) {
				disableRefresh();
			}
		}

		@Override
		public final void pageFinished(WebView view, String url) {
			// Stops the refresh animation, then hides the wait view on a later pass of the message
			// queue. The error strip is hidden only if no error was seen during this load, and the
			// flag is then cleared. Example: receivedError followed by pageFinished leaves the
			// arrow strip visible with its retry action.
			finishRefreshing();
			if (waitView != null) {
				post(new HideWaitTask(SwipeRefreshWebStrip.this));
			}
			if (!hasError) {
				if (pullRefreshView != null) {
					pullRefreshView.hide();
				}
			}
			hasError = false;
			if (loadPending.compareAndSet(true, false)) {
				if (pullRefreshView != null) {
					pullRefreshView.show();
				}
			}
			// In refresh mode this override leaves pulling disabled.
			enableRefresh();
			if (webStripListener != null) {
				webStripListener.onPageFinished(view, url);
			}
		}

		@Override
		public final void receivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			hasError = true;
			if (pullRefreshView != null) {
				pullRefreshView.show();
			}
		}

		@Override
		public final void scrollChanged(int l, int t) {
			if (webStripListener != null) {
				webStripListener.onScrollChanged(l, t);
			}
		}

		@Override
		public final void overScrolled(int l, int t) {
			if (webStripListener != null) {
				webStripListener.onOverScrolled(l, t);
			}
		}
	}

	private StripListener stripListener;
	/**
	 * Set by the first loadUrl call; nothing in this class resets it.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * Only the value 1 is tested; it selects refresh mode, see isRefreshMode.
	 */
	private int mode = 0;

	private WebStripListener webStripListener;
	private OnRefreshListener refreshListener2 = new RefreshListener(this);
	/**
	 * Called only when a pull happens while offline; read directly by RefreshListener.
	 */
	RefreshCallback refreshCallback;
	private LoadingStrip.LoadingStripListener waitViewListener = new RetryListener(this);
	/**
	 * Each interface added through addJavascriptInterface, including the two bridges from the
	 * constructor, keyed by name so destroy can reach every one; adding the same name again
	 * replaces the stored object.
	 */
	private HashMap<String, JavaScript> jsInterfaces = new HashMap<String, JavaScript>();	
	private InnerAccess innerAccess = new PtlInnerAccess(getContext(), this);
	private SysAccess sysAccess = new PtlSysAccess(getContext());

	private LoadingStrip pullRefreshView;
	//progress/wait view
	TextLoadingStrip waitView;
	SuperWebView webView;

	public SwipeRefreshWebStrip(Context context) {
		this(context, null);
	}

	public SwipeRefreshWebStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeRefreshWebStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Header strip shown while the user pulls; the listener set next handles the gesture.
		ProgressRefreshStrip headerView = new ProgressRefreshStrip(getContext());
		headerView.setTextColor(getContext().getResources().getColor(R.color.refreshText));
		setRefreshStrip(headerView);
		setOnRefreshListener(refreshListener2);
		
		webView = new SuperWebView(getContext());
		webView.setId(android.R.id.content);
		webView.setBackgroundColor(getResources().getColor(R.color.webBackground));
		webView.setBackgroundResource(R.drawable.lite_web_background);
		webView.requestFocus();
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);		

		WebViewHelper.configureWebView(webView);
		// Set before any load so that progress, error and finish events drive the overlays and the
		// progress listener.
		webView.setSuperWebClient(new RefreshWebClient());
		RefreshLayoutParams webLayoutParams = new RefreshLayoutParams(-1);
		addView(webView, webLayoutParams);
		pullRefreshView = new ArrowLoadingStrip(getContext());
		pullRefreshView.setOnRetryListener(waitViewListener);
		RefreshLayoutParams pullLayoutParams = new RefreshLayoutParams(-1);
		addView(pullRefreshView.getView(), pullLayoutParams);
		waitView = new TextLoadingStrip(getContext());
		RefreshLayoutParams waitLayoutParams = new RefreshLayoutParams(-1);
		addView(waitView.getView(), waitLayoutParams);
		// These calls go through this class's override, so the bridges are stored for destroy as
		// well as registered on the web view under their simple class names.
		addJavascriptInterface(innerAccess, InnerAccess.class.getSimpleName());
		addJavascriptInterface(sysAccess, SysAccess.class.getSimpleName());		
	}

	@Override
	public void setOnAlterListener(TemplateCallbacks callbacks) {
		if (innerAccess != null) {
			innerAccess.setOnAlterListener(callbacks);
		}
	}

	public final boolean isNetworkAvailable() {
		// Asks the ConnectivityManager for the active network; true only when one exists and
		// reports connected.
		ConnectivityManager conManager = (ConnectivityManager)webView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();  
		return networkInfo != null && networkInfo.isConnected();
	}

	public void setWaitViewBackgroungColor(int color) {
		if (waitView != null) {
			waitView.setWaitBackgroundColor(color);
		}
	}

	final void setStripListener(StripListener listener) {
		this.stripListener = listener;
	}

	@Override
	public final boolean isStripRecentlyRefreshed() {
		return false;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Refresh mode turns showing of the wait view off; any other mode turns it on.
		if (waitView != null) {
			waitView.setShowEnabled(!isRefreshMode());
		}
	}

	private boolean isRefreshMode() {
		return mode == 1;
	}

	@Override
	public final void addParam(String key, String value) {
		if (webView != null) {
			webView.addParam(key, value);
		}
	}

	@Override
	public final void addJavascriptInterface(JavaScript object, String name) {
		if (jsInterfaces != null) {
			jsInterfaces.put(name, object);
		}
		if (webView != null) {
			webView.addJavascriptInterface(object, name);
		}
	}

	@Override
	public void setOnWebStripListener(WebStripListener listener) {
		this.webStripListener = listener;
	}

	@Override
	public void setCacheMode(int mode) {
		WebViewHelper.setCacheMode(webView, mode);
	}

	@Override
	public void setRequestQueue(RequestQueue requestQueue) {
		if (innerAccess != null) {
			innerAccess.setRequestQueue(requestQueue);
		}
		if (webView != null) {
			webView.setRequestQueue(requestQueue);
		}
	}

	@Override
	public String getUrl() {
		// Returns null once destroy has released the web view.
		return webView != null ? webView.getUrl() : null;
	}

	@Override
	public void loadUrl(String url) {
		// Example: a first loadUrl("a") turns pulling off, queues the wait view and loads; a later
		// loadUrl("b") only loads.
		if (loading.compareAndSet(false, true)) {
			super.disableRefresh();
			showWaitView();
		}
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void reload() {
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back steps through the web view history when it can; other keys, and Back at the start
		// of history, go to the parent layout.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView != null) {
				if (webView.canGoBack()) {
					webView.goBack();
					handled = true;
				}
			}
			break;
		}
		return handled ? handled : super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onStripResume() {
		WebViewHelper.resumeWebView(webView);
	}

	@Override
	public final void onStripPause() {
		WebViewHelper.pauseWebView(webView);
	}

	@Override
	public final void disableRefresh() {
		super.disableRefresh();
	}

	@Override
	public final void enableRefresh() {
		if (!isRefreshMode()) {
			super.enableRefresh();
		}
	}

	final void showWaitView() {
		if (waitView != null) {
			// Posted, so the wait view appears on a later pass of the message queue, the same way
			// pageFinished hides it.
			post(new ShowWaitTask(this));
		}
	}

	@Override
	public final View getView() {
		return this;
	}

	@Override
	public void destroy() {
		// Destroys the web view, then calls destroy on each stored JavaScript object, then drops
		// the map and the listener. Afterwards webView and jsInterfaces are null, so methods that
		// check them skip their work.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		if (jsInterfaces != null) {
			Set<Entry<String, JavaScript>> sets = jsInterfaces.entrySet();
			for (Entry<String, JavaScript> entry : sets) {
				if (entry != null) {
					JavaScript js = entry.getValue();
					if (js != null) {
						js.destroy();
					}
				}
			}
			jsInterfaces.clear();
			jsInterfaces = null;
		}
		webStripListener = null;
	}

	@Override
	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	@Override
	public boolean canGoBack() {
		return webView != null ? webView.canGoBack() : false;
	}

	@Override
	public final void setTouchInterceptDisallowed(boolean value) {
		if (webView != null) {
			webView.setTouchInterceptDisallowed(value);
		}
	}

	public void setOnDragDownRefreshDlistener(RefreshCallback refreshCallback) {
		this.refreshCallback = refreshCallback;
	}

	@Override
	public final void bindFragment(SuperFragment fragment) {
		// Passes the fragment to the inner script bridge only; the web view itself is not told.
		innerAccess.bindFragment(fragment);
	}
}
