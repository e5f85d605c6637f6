/*
 * Receives QQ and Weibo profile results on the thread that owns ThirdPartyLoginHelper's handler
 * and turns each into a LoginInfo. It then starts a new thread running LoginTask, because
 * LoginApi.login blocks on network fetches. Messages whose what matches neither type are ignored.
 */
package com.fenlatra.lite.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.shucheng91.common.ToastUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.User;
import com.fenlatra.lite.c.helper.RecordCacheOps;

import org.json.JSONObject;

final class LoginHandler extends Handler {
	final ThirdPartyLoginHelper owner;
	
    LoginHandler(ThirdPartyLoginHelper parent) {
    	owner = parent;
	}
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == LoginInfo.TYPE_QQ) {
            // TYPE_QQ messages must carry a JSONObject; the cast happens before the try block, so
            // any other obj throws out of handleMessage.
            JSONObject res = (JSONObject) msg.obj;
            String nickname = "";
            String imageUrl = "";
            try {
                if (res.has("nickname")) {
                    nickname = res.getString("nickname");
                }
                // imageUrl is read only when figureurl is present, and then from figureurl_qq_2;
                // if that key is missing, getString throws, the catch swallows it and no login
                // starts.
                if (res.has("figureurl")) {
                    imageUrl = res.getString("figureurl_qq_2");
                }
                Log.e("ThirdPartyLoginHelper", "nickname=" + nickname + ", imageUrl=" + imageUrl);
                LoginInfo info = new LoginInfo(LoginInfo.TYPE_QQ, owner.tencentApi.c(), nickname, imageUrl, RecordCacheOps.getName());
                new Thread(new LoginTask(owner, info)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == LoginInfo.TYPE_WEIBO) {
            String response = (String) msg.obj;
            String nickname = "";
            try {
                String imageUrl = "";
                User user = User.parse(response);
                // A response that does not parse still leads to a login, with an empty nickname
                // and avatar, after the raw response is shown as a toast.
                if (user != null) {
                    nickname = user.screen_name;
                    imageUrl = user.profile_image_url;
                } else {
                    ToastUtil.show(response);
                }
                Context context = owner.activity;
                Oauth2AccessToken accessToken;
                // The uid comes back from the preferences WeiboAuthCallback wrote before it
                // requested the profile; with no activity, or no stored uid through the empty
                // default, the openId sent is the empty string.
                if (context == null) {
                    accessToken = null;
                } else {
                    // token saved by the Weibo auth callback
                    accessToken = new Oauth2AccessToken();
                    SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
                    accessToken.setUid(pref.getString("uid", ""));
                    accessToken.setToken(pref.getString("access_token", ""));
                    accessToken.setExpiresTime(pref.getLong("expires_in", 0L));
                }
                LoginInfo info = new LoginInfo(LoginInfo.TYPE_WEIBO, accessToken != null ? accessToken.getUid() : "", nickname, imageUrl, RecordCacheOps.getName());
                new Thread(new LoginTask(owner, info)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    	
    }
    }
