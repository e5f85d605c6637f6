/*
 * Stand-in for ShareSDK's OnekeyShare dialog (vendor SDK, not on a registry). show() shares the
 * text (title, text and URL) through the system share sheet as the ShortMessage platform, after the
 * customize callback has had its say, and then reports the share complete to the callback.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.text.ShortMessage;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private String titleUrl;
	private String siteUrl;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void setText(String text) {
		params.setText(text);
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setTitleUrl(String url) {
		titleUrl = url;
	}

	public void setSiteUrl(String url) {
		siteUrl = url;
	}

	public void setImageUrl(String url) {
		params.setImageUrl(url);
	}

	public void setImagePath(String path) {
		params.setImagePath(path);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback cb) {
		customizeCallback = cb;
	}

	public void setCallback(PlatformActionListener listener) {
		callback = listener;
	}

	public void show(Context context) {
		Platform platform = new ShortMessage(context);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		StringBuilder body = new StringBuilder();
		if (!TextUtils.isEmpty(params.getText())) {
			body.append(params.getText());
		}
		String url = !TextUtils.isEmpty(params.getUrl()) ? params.getUrl() : (titleUrl != null ? titleUrl : siteUrl);
		if (!TextUtils.isEmpty(url) && body.indexOf(url) < 0) {
			body.append(body.length() > 0 ? " " : "").append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (!TextUtils.isEmpty(params.getTitle())) {
			send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, params.getTitle());
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onError(platform, Platform.SHARE, e);
			}
			return;
		}
		// Completion is reported as soon as the chooser starts, whether or not the user shares
		// anything. ShareSDK reports onComplete only after the platform's share succeeds.
		if (callback != null) {
			HashMap<String, Object> result = params.toMap();
			callback.onComplete(platform, Platform.SHARE, result);
		}
	}
}
