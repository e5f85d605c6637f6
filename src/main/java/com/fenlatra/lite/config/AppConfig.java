/*
 * Process-wide singleton holding the detail, share and base URLs and a timeout taken from a
 * BookConfig, plus an enabled flag set on its own.
 */
package com.fenlatra.lite.config;

import android.text.TextUtils;

import com.fenlatra.lite.response.BookInfo;

public final class AppConfig {
	private String detailUrl;
	private int timeout;
	private String baseUrl;
	private String shareUrl;
	private boolean enabled;

	private AppConfig() {

	}

	public static AppConfig getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * @return the detailUrl
	 */
	public final String getDetailUrl() {
		return detailUrl;
	}

	public final int getTimeout() {
		return timeout;
	}

	/**
	 * @return the baseUrl
	 */
	public final String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * @return the shareUrl
	 */
	public final String getShareUrl() {
		return shareUrl;
	}

	/**
	 * Empty detail or share URLs get built-in defaults, and a timeout of zero or less becomes
	 * 7000, e.g. -1 gives 7000. The defaults are also written back into bookConfig. baseUrl is
	 * copied as given, even if empty.
	 */
	public final void applyConfig(final BookInfo.BookConfig bookConfig) {

		if (TextUtils.isEmpty(bookConfig.detailUrl)) {
			bookConfig.detailUrl = "http://h5.reader.example/Wap/BookDetail.aspx?id=";
		}

		if (TextUtils.isEmpty(bookConfig.shareUrl)) {
			bookConfig.shareUrl = "http://h5.reader.example/Wap/BookShare.aspx?id=";
		}

		if (bookConfig.timeout <= 0) {
			bookConfig.timeout = 7000;
		}
		detailUrl = bookConfig.detailUrl;
		timeout = bookConfig.timeout;
		baseUrl = bookConfig.baseUrl;
		shareUrl = bookConfig.shareUrl;
	}

	/**
	 * @return the enabled
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * INSTANCE is built when getInstance first touches this class; class initialisation runs once,
	 * so every caller gets the same object.
	 */
	private static final class InstanceHolder {
		private static final AppConfig INSTANCE = new AppConfig();
	}
}
