/*
 * Puts a WebStrip into cache-first loading when constructed and restores the default cache mode
 * when the first page finishes. Subclasses supply the other WebStripListener callbacks.
 */
package com.fenlatra.lite.webkit;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenlatra.lite.webkit.impl.WebStrip;

/** Loads the first page from the cache when possible, then restores the default cache mode */
public abstract class CacheModeWebViewClient implements WebStrip.WebStripListener
{
	private boolean firstLoad = true;
	private WebStrip cacheSettings;

	public CacheModeWebViewClient(WebStrip cacheSettings)
	{
		this.cacheSettings = cacheSettings;
		this.cacheSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (cacheSettings != null && firstLoad)
		{
			cacheSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		// Cleared on every call, so the default mode is restored at most once.
		firstLoad = false;
	}
}
