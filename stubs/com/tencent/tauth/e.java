/*
 * Stand-in for the Tencent Open SDK session token (QQToken), returned by c.d(). Its open id and
 * access token stay empty: the stand-in never signs anybody in.
 */
package com.tencent.tauth;

public class e {
	private String openId;
	private String accessToken;

	public String getOpenId() {
		return openId;
	}

	public boolean isValid() {
		return accessToken != null && openId != null;
	}

	public void clear() {
		openId = null;
		accessToken = null;
	}
}
