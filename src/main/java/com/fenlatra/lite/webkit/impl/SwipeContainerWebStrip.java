/*
 * Wraps a SwipeRefreshWebStrip that fills the whole frame and lays a horizontal progress bar over
 * its top edge. The container registers itself as the inner strip's StripListener, so the inner
 * web client's progress events drive the bar's value and visibility. Each WebStrip call is
 * forwarded to the inner strip behind a null check. getView returns the container itself, so
 * callers place this frame in their layout, not the inner strip.
 */
package com.fenlatra.lite.webkit.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.webkit.JavaScript;

public class SwipeContainerWebStrip extends FrameLayout implements SwipeRefreshWebStrip.StripListener, WebStrip {
	
	private ProgressBar progressBar;
	/**
	 * Built in a field initializer, which runs after the FrameLayout constructor, so getContext()
	 * already returns the constructor's context here.
	 */
	private SwipeRefreshWebStrip webStrip = new SwipeRefreshWebStrip(getContext());
	private SuperFragment fragment;
	
	public SwipeContainerWebStrip(Context context) {
		this(context, null);
	}
	
	public SwipeContainerWebStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SwipeContainerWebStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Needs to happen before any page loads; otherwise progress events from the inner web
		// client find no listener and the bar never changes.
		webStrip.setStripListener(this);
		addView(webStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Added after the web strip, so the bar is drawn over the top of the page rather than
		// under it.
		lp.gravity = Gravity.TOP;
		addView(progressBar, lp);
	}
	
	@Override
	public void setOnAlterListener(TemplateCallbacks callbacks) {
		if (webStrip != null) {
			webStrip.setOnAlterListener(callbacks);
		}
	}
	
	@Override
	public final void setStripVisibility(int visibility) {
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}

	@Override
	public final void setStripProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	public void setMode(int mode) {
		if (webStrip != null) {
			webStrip.setMode(mode);
		}
	}

	@Override
	public final void addParam(String key, String value) {
		if (webStrip != null) {
			webStrip.addParam(key, value);
		}
	}

	@Override
	public final void addJavascriptInterface(JavaScript object, String name) {
		if (webStrip != null) {
			webStrip.addJavascriptInterface(object, name);
		}
	}

	@Override
	public void setOnWebStripListener(WebStripListener listener) {
		if (webStrip != null) {
			webStrip.setOnWebStripListener(listener);
		}
	}
	
	@Override
	public void setCacheMode(int mode) {
		if (webStrip != null) {
			webStrip.setCacheMode(mode);
		}
	}

	@Override
	public void setRequestQueue(RequestQueue requestQueue) {
		if (webStrip != null) {
			webStrip.setRequestQueue(requestQueue);
		}
	}

	@Override
	public String getUrl() {
		// Falls back to an empty string, not null, when there is no inner strip; the inner strip
		// itself may still return null.
		return webStrip != null ? webStrip.getUrl() : "";
	}

	@Override
	public void loadUrl(String url) {
		if (webStrip != null) {
			webStrip.loadUrl(url);
		}
	}

	@Override
	public void reload() {
		if (webStrip != null) {
			webStrip.reload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (webStrip != null) {
			result = webStrip.onKeyDown(keyCode, event);
		}
		// True when the inner strip consumed the key, e.g. Back with history to go back to;
		// otherwise FrameLayout's default handling decides.
		return result ? result : super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onStripResume() {
		if (webStrip != null) {
			webStrip.onStripResume();
		}
	}

	@Override
	public final void onStripPause() {
		if (webStrip != null) {
			webStrip.onStripPause();
		}
	}
	
	/**
	 * Supported.
	 */
	@Override
	public final void bindFragment(SuperFragment fragment) {
		// The fragment is kept here and handed to the inner strip, which passes it on to its
		// script bridge.
		this.fragment = fragment;
		webStrip.bindFragment(fragment);
	}

	@Override
	public final View getView() {
		return this;
	}

	@Override
	public void destroy() {
		if (webStrip != null) {
			webStrip.destroy();
		}
	}

	@Override
	public void goBack() {
		if (webStrip != null) {
			webStrip.goBack();
		}
	}

	@Override
	public boolean canGoBack() {
		return webStrip != null ? webStrip.canGoBack() : false;
	}

	@Override
	public final void setTouchInterceptDisallowed(boolean value) {
		if (webStrip != null) {
			webStrip.setTouchInterceptDisallowed(value);
		}
	}
	
	public void setOnDragDownRefreshDlistener(SwipeRefreshWebStrip.RefreshCallback refreshCallback) {
		if (webStrip != null) {
			webStrip.setOnDragDownRefreshDlistener(refreshCallback);
		}
	}
}
