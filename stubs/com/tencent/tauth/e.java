/*
 * Stand-in for the Tencent Open SDK session token (QQToken), returned by c.d(). It holds the app
 * id and an open id that stays empty: the stand-in never signs anybody in.
 */
package com.tencent.tauth;

public class e {
	private final String appId;
	private String openId;
	private String accessToken;

	public e(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isValid() {
		return accessToken != null && openId != null;
	}

	public void clear() {
		openId = null;
		accessToken = null;
	}
}
