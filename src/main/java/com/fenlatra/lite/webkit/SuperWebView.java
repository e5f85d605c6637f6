/*
 * A WebView subclass that installs its own client, chrome client, download listener and long-press
 * handler at construction. It forwards page events to one optional WebEventListener, wrapped by
 * ClientDispatcher. The compat-layer clients call WebClientDelegate, which relays each event to
 * superClient when one is set. loadUrl appends parameters added with addParam as a query string on
 * network URLs, and after destroy the load methods do nothing. Scroll changes go to superClient,
 * plus an over-scroll callback near the bottom of the content.
 */
package com.fenlatra.lite.webkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.webkit.compat.ClientDispatcher;
import com.fenlatra.lite.webkit.compat.CompatHolder;
import com.fenlatra.lite.webkit.compat.WebChromeClientCompat;
import com.fenlatra.lite.webkit.compat.WebClientCallbacks;
import com.fenlatra.lite.webkit.compat.WebContext;
import com.fenlatra.lite.webkit.compat.WebEventListener;
import com.fenlatra.lite.webkit.compat.WebViewClientCompat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 继承的android.webkit.WebView
 */
public class SuperWebView extends WebView
{
	public SuperWebView(Context context)
	{
		this(context, null);
	}

	public SuperWebView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public SuperWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		super.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The fields passed here are already set because field initialisers run right after the
		// super constructor returns. Calling super skips the deprecated overrides below.
		super.setWebViewClient(webViewClient);
		super.setWebChromeClient(chromeClient);
		super.setDownloadListener(downloadListener);
		super.setOnLongClickListener(longClickListener);
	}

	public void setRequestQueue(RequestQueue queue)
	{
		if (webViewClient != null)
		{
			webViewClient.setRequestQueue(queue);
		}
	}

	public void setSuperWebClient(WebEventListener webClient)
	{
		// Clearing first means passing null detaches event forwarding entirely.
		superClient = null;
		if (webClient != null)
		{
			superClient = ClientDispatcher.create(webClient);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		float contentHeight = getContentHeight();
		// The content height is scaled by the current zoom so it can be compared with view pixels.
		float webHeight = contentHeight * getScale();

		if (superClient != null && t >= 0)
		{
			// When the visible bottom reaches the content end, the reported position is clamped to
			// the rounded content height. With view height 800, t 1250 and webHeight 2000, 2000 is
			// reported; otherwise t is reported.
			int scrollY = getMeasuredHeight() + t >= webHeight ? (int) (0.5f + webHeight) : t;
			superClient.scrollChanged(scrollY, oldt);
		}
		// Fires within 5 px of the bottom and, unlike the callback above, also for negative t.
		if (superClient != null && getMeasuredHeight() + t >= webHeight - 5)
		{
			superClient.overScrolled(t, oldt);
		}
	}

	/**
	 * 添加加载URL的参数 需要在loadUrl方法之前 参数name，value值为非空
	 * 
	 * @param name
	 * @param value
	 */
	public final void addParam(String name, String value)
	{
		if (extraParams != null)
		{
			// Parameters stay across loads until destroy clears them, and a repeated name replaces
			// the earlier value.
			extraParams.put(name, value);
		}
	}

	/**
	 * 重新加载前先标记为重新加载
	 */
	@Override
	public void reload()
	{
		if (webViewClient != null)
		{
			// Set before super.reload so the client sees the flag for the load the reload starts.
			webViewClient.setReloadFlag(true);
		}
		super.reload();
	}

	/**
	 * 能保证不空
	 */
	@Override
	public void loadUrl(String url)
	{
		if (destroyed)
		{
			return;
		}
		
		// A null or empty url ends up loading an empty string.
		StringBuilder loadUrl = new StringBuilder();
		if (!TextUtils.isEmpty(url))
		{
			loadUrl.append(url);
			// Only network URLs get parameters, and names and values are appended as given, with
			// no encoding.
			if (URLUtil.isNetworkUrl(url) && extraParams != null && !extraParams.isEmpty())
			{
				// For example, a.com/p?x=1 with parameter k=v becomes a.com/p?x=1&k=v, and a.com/p
				// becomes a.com/p?k=v. HashMap iteration decides the parameter order.
				if (loadUrl.lastIndexOf("?") < 0)
				{
					loadUrl.append("?");
				} else
				{
					loadUrl.append("&");
				}

				Iterator<Map.Entry<String, String>> iter = extraParams.entrySet().iterator();
				Map.Entry<String, String> entry;
				while (iter.hasNext())
				{
					entry = iter.next();
					if (entry != null)
					{
						loadUrl.append(entry.getKey());
						loadUrl.append("=");
						loadUrl.append(entry.getValue());
						// Adds no separator after the last entry.
						loadUrl.append(iter.hasNext() ? "&" : "");
					}
				}
			}
		}
		super.loadUrl(loadUrl.toString());
	}

	@Override
	public void loadData(String data, String mimeType, String encoding)
	{
		if (!destroyed)
		{
			super.loadData(data, mimeType, encoding);
		}
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl,
			String data, String mimeType, String encoding, String historyUrl)
	{
		if (!destroyed)
		{
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	/**
	 * Stays null until setSuperWebClient gets a non-null listener, so all forwarding is skipped
	 * until then.
	 */
	private ClientDispatcher superClient;
	private boolean destroyed = false;
	private WebClientCallbacks clientListener = new WebClientDelegate();
	private WebContext callbacks = new NoOpCallbacks();
	/**
	 * Declared after clientListener and callbacks because field initialisers run in order, and
	 * both must exist before these clients are built.
	 */
	private WebViewClientCompat webViewClient = WebViewClientCompat.get(clientListener, callbacks);
	private WebChromeClientCompat chromeClient = WebChromeClientCompat.create(clientListener);
	private DownloadListener downloadListener = new DownloadHandler();
	private View.OnLongClickListener longClickListener = new LongClickHandler();
	private HashMap<String, String> extraParams = new HashMap<String, String>();
	
	/**
	 * Runs once when the class loads, before any instance is constructed.
	 */
	static
	{
		CompatHolder.init();
	}

	final class NoOpCallbacks implements WebContext
	{
	}

	final class DownloadHandler implements DownloadListener
	{
		/**
		 * 交给系统打开下载链接
		 * 
		 * @param url
		 * @param userAgent
		 * @param contentDisposition
		 * @param mimetype
		 * @param contentLength
		 */
		@Override
		public final void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength)
		{
			// The link goes to whichever app handles ACTION_VIEW. If no app can, the download is
			// dropped without notice.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try
			{
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e)
			{
				// no app can open this link
			}
		}
	}

	final class WebClientDelegate implements WebClientCallbacks
	{
		@Override
		public final boolean shouldOverrideUrl(WebView view, String url)
		{
			// With no listener this returns false, so the WebView loads the URL itself.
			return superClient != null && superClient.shouldOverrideUrl(view, url);
		}

		@Override
		public final void progressChanged(WebView view, int newProgress)
		{
			if (superClient != null)
			{
				superClient.progressChanged(view, newProgress);
			}
		}

		@Override
		public final void titleReceived(WebView view, String title)
		{
			if (superClient != null)
			{
				superClient.titleReceived(view, title);
			}
		}

		@Override
		public final void pageStarted(WebView view, String url, Bitmap favicon)
		{
			if (superClient != null)
			{
				superClient.pageStarted(view, url, favicon);
			}
		}

		@Override
		public final void pageFinished(WebView view, String url)
		{
			if (superClient != null)
			{
				superClient.pageFinished(view, url);
			}
		}

		@Override
		public final void receivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if (superClient != null)
			{
				superClient.receivedError(view, errorCode, description, failingUrl);
			}
		}
	}

	final class LongClickHandler implements View.OnLongClickListener
	{
		/**
		 * 屏蔽长按操作
		 * 
		 * @param v
		 */
		@Override
		public final boolean onLongClick(View v)
		{
			// Returning true consumes the long press, so the WebView shows no default menu.
			return true;
		}

	}

	@Override
	public void destroy()
	{
		// Set first so that loads issued during teardown are ignored.
		destroyed = true;
		if (extraParams != null)
		{
			extraParams.clear();
		}
		
		if(webViewClient != null) {
			webViewClient.destroy();
		}
		super.destroy();
	}

	@Override
	@Deprecated
	public void setWebViewClient(WebViewClient client)
	{
		// Calling any of these replaces the handler installed in the constructor, which ends
		// SuperWebView's forwarding for that event type.
		super.setWebViewClient(client);
	}

	@Override
	@Deprecated
	public void setWebChromeClient(WebChromeClient client)
	{
		super.setWebChromeClient(client);
	}

	@Override
	@Deprecated
	public void setDownloadListener(DownloadListener listener)
	{
		super.setDownloadListener(listener);
	}

	public final void setTouchInterceptDisallowed(boolean disallowIntercept)
	{
		// The view must be attached, because getParent is used without a null check.
		getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}
