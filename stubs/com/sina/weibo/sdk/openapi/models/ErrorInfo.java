/*
 * Stand-in for the Sina Weibo Android SDK's error model (vendor SDK): parses the JSON error body
 * {"error", "error_code", "request"}; null when the text is no such object.
 */
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	public static ErrorInfo parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			ErrorInfo info = new ErrorInfo();
			info.error = o.optString("error");
			info.error_code = o.optString("error_code");
			info.request = o.optString("request");
			return info;
		} catch (JSONException e) {
			return null;
		}
	}
}
