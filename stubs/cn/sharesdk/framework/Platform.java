/*
 * Stand-in for ShareSDK's (Mob) share platform base class, a vendor SDK that no registry serves.
 * A platform has a name and a context; ShareParams carries what is shared.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {
	/** Action code passed to PlatformActionListener for a share. */
	public static final int SHARE = 9;

	private final Context context;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public Context getContext() {
		return context;
	}

	public static class ShareParams {
		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setText(String text) {
			values.put("text", text);
		}

		public String getText() {
			return (String) values.get("text");
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public String getTitle() {
			return (String) values.get("title");
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public String getUrl() {
			return (String) values.get("url");
		}

		public void setImageUrl(String url) {
			values.put("imageUrl", url);
		}

		public void setImagePath(String path) {
			values.put("imagePath", path);
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(values);
		}
	}
}
