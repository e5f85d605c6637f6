/*
 * A web view that is itself the strip, with no pull-to-refresh layout, overlays or progress bar
 * around it. Its constructor styles and configures the view, installs a WebViewClientBridge as the
 * event client, and registers the InnerAccess and SysAccess script bridges. The bridge forwards
 * title, page-finished, scroll and over-scroll events to the WebStripListener. setOnAlterListener
 * and setRequestQueue are routed to the inner script bridge.
 */
package com.fenlatra.lite.webkit.impl;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.fenlatra.lite.widget.swipe.ProgressRefreshStrip;
import com.melmemex.zhuishu.R;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SwipeGeneralWebStrip extends SuperWebView implements WebStrip {
	
	/**
	 * Page-start and progress events are ignored here; the received title, not the URL, is what
	 * reaches the listener's onPageStarted.
	 */
	final class WebViewClientBridge implements WebEventListener {

		private boolean hasError = false;
		private AtomicBoolean loadPending = new AtomicBoolean(false);

		@Override
		public final boolean shouldOverrideUrl(WebView view, String url) {
			return listener != null ? listener.shouldOverrideUrl(url) : false;
		}

		@Override
		public final void progressChanged(WebView view, int newProgress) {
			
		}

		@Override
		public final void titleReceived(WebView view, String title) {
			if (listener != null) {
				listener.onPageStarted(title);
			}
		}

		@Override
		public final void pageStarted(WebView view, String url, Bitmap favicon) {
			
		}

		@Override
		public final void pageFinished(WebView view, String url) {
			if (listener != null) {
				listener.onPageFinished(view, url);
			}
		}

		@Override
		public final void receivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			hasError = true;
		}

		@Override
		public final void scrollChanged(int l, int t) {
			if (listener != null) {
				listener.onScrollChanged(l, t);
			}
		}

		@Override
		public final void overScrolled(int l, int t) {
			if (listener != null) {
				listener.onOverScrolled(l, t);
			}
		}
	}
	
	private WebStripListener listener;
	private HashMap<String, JavaScript> jsInterfaces = new HashMap<String, JavaScript>();	
	private InnerAccess innerAccess = new PtlInnerAccess(getContext(), this);
	private SysAccess sysAccess = new PtlSysAccess(getContext());
	
	public SwipeGeneralWebStrip(Context context) {
		super(context);

		new ProgressRefreshStrip(getContext()).setTextColor(
				getContext().getResources().getColor(R.color.refreshText));

		setId(android.R.id.content);
		// The resource drawable set on the next line replaces this color as the background.
		setBackgroundColor(getResources().getColor(R.color.webBackground));
		setBackgroundResource(R.drawable.lite_web_background);
		requestFocus();
		setFocusable(true);
		setFocusableInTouchMode(true);
		WebViewHelper.configureWebView(this);
		setSuperWebClient(new WebViewClientBridge());
		// Called on super, so registration goes straight to the web view; page scripts reach the
		// two bridges by their simple class names, InnerAccess and SysAccess.
		super.addJavascriptInterface(innerAccess, InnerAccess.class.getSimpleName());
		super.addJavascriptInterface(sysAccess, SysAccess.class.getSimpleName());		
	}

	public void setMode(int mode) {
	}
	
	@Override
	public final void addJavascriptInterface(JavaScript object, String name) {
		super.addJavascriptInterface(object, name);
	}

	@Override
	public void setOnWebStripListener(WebStripListener listener) {
		// The bridge reads this field on each event, so a replaced listener takes effect from the
		// next event.
		this.listener = listener;
	}

	@Override
	public void setOnAlterListener(TemplateCallbacks callbacks) {
		if (innerAccess != null) {
			innerAccess.setOnAlterListener(callbacks);
		}
	}
	
	@Override
	public void setCacheMode(int mode) {
		// Cache mode, pause and resume all go through WebViewHelper and are applied to this view
		// itself.
		WebViewHelper.setCacheMode(this, mode);
	}

	@Override
	public final void onStripResume() {
		WebViewHelper.resumeWebView(this);
	}

	@Override
	public final void onStripPause() {
		WebViewHelper.pauseWebView(this);
	}
	
	/**
	 * Unable support.
	 */
	@Override
	public final void bindFragment(SuperFragment fragment) {
		
	}

	@Override
	public final View getView() {
		return this;
	}
	
	@Override
	public void setRequestQueue(RequestQueue requestQueue) {
		if (innerAccess != null) {
			innerAccess.setRequestQueue(requestQueue);
		}
		// The queue goes to the script bridge first and then to the underlying SuperWebView.
		super.setRequestQueue(requestQueue);
	}
}
