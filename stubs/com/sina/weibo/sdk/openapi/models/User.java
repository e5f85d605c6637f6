/*
 * Stand-in for the Sina Weibo Android SDK's user model (vendor SDK): the fields the app reads,
 * parsed from the users/show JSON; null when the text is no user object.
 */
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String screen_name;
	public String profile_image_url;

	public static User parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			if (!o.has("id") && !o.has("idstr")) {
				return null;
			}
			User u = new User();
			u.screen_name = o.optString("screen_name");
			u.profile_image_url = o.optString("profile_image_url");
			return u;
		} catch (JSONException e) {
			return null;
		}
	}
}
