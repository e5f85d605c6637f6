/*
 * Drives QQ and Weibo sign-in for an activity or fragment and ends both in a server login. For QQ,
 * loginQq starts authorization, QqAuthCallback requests the profile, and QqLoginCallback forwards
 * it as a TYPE_QQ message. For Weibo, loginWeibo starts SSO and the host forwards onActivityResult
 * to handleActivityResult. WeiboAuthCallback then saves the token and requests the profile, and
 * WeiboRequestListener forwards it as a TYPE_WEIBO message. LoginHandler then starts LoginTask for
 * either. SDK objects are also kept in MainActivity statics, so a helper whose fields are null can
 * pick them up again.
 */
package com.fenlatra.lite.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.utils.LogUtil;
import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.ui.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  第三方登录帮助类，主要处理QQ or Weibo 登录
 */
public final class ThirdPartyLoginHelper {
    /**
     * Read directly by LoginHandler, LoginTask and LoginResultTask for preferences, dialogs and
     * finishing.
     */
    Activity activity;

    private SsoHandler ssoHandler;

    private AuthInfo authInfo;

    com.tencent.tauth.c tencentApi;
    private String payToken;
    private SuperFragment fragment;
    private int requestCode = 0;
    /**
     * Created with the helper through the no-argument Handler constructor, so its messages and
     * posts run on the thread that built the helper, which must have a Looper.
     */
    Handler handler = new LoginHandler(this);
    private WeiboAuthCallback weiboAuthCallback = new WeiboAuthCallback();
    private RequestListener weiboRequestListener = new WeiboRequestListener(this);

    private static int sPendingCount = 0;

    public interface LoginListener {
        
    }

    public ThirdPartyLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public ThirdPartyLoginHelper(SuperFragment fragment) {
        this.fragment = fragment;
        activity = fragment.getActivity();
    }

    public final void loginQq() {
        try {
            if (tencentApi == null) {
                // The instance created here is also stored in MainActivity, and
                // handleActivityResult and QqAuthCallback fetch it from there whenever this field
                // is null.
                tencentApi = com.tencent.tauth.c.a("YOUR_QQ_APP_ID", activity.getApplicationContext());
                MainActivity.setTencentAuth(tencentApi);
            }
            if (!tencentApi.b()) {
                tencentApi.a();
            }
            tencentApi.a(activity, "all", new QqAuthCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loginWeibo() {
    	try {
                // Set to the same code that handleActivityResult routes to the SSO handler.
                requestCode = 32973;
                if (authInfo == null) {
                    authInfo = MainActivity.getAuthInfo();
                }
                if (authInfo == null) {
                    authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://openapi.baidu.com/social/oauth/2.0/receiver", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    MainActivity.setAuthInfo(authInfo);
                }
                if (ssoHandler == null) {
                    ssoHandler = MainActivity.getSsoHandler();
                }
                // An AuthInfo and SsoHandler already held by MainActivity are reused; otherwise
                // new ones are built and published there for later helpers.
                if (ssoHandler == null && authInfo != null) {
                	ssoHandler = new SsoHandler(activity, authInfo);
                	MainActivity.setSsoHandler(ssoHandler);
                }
                if (ssoHandler != null) {
    				ssoHandler.authorize(weiboAuthCallback);
                } else {
                    LogUtil.e("ThirdPartyLoginHelper", "Please setWeiboAuthInfo(...) for first");
                }
    	} catch (Exception e) {
    		e.printStackTrace();
        }
    }

    /**
     * Hosts must pass their onActivityResult here. It returns true for the two handled codes and
     * false for any other. 10100 only restores tencentApi from MainActivity, while 32973 hands the
     * result to the SSO handler so the SDK can finish the authorize call started in loginWeibo.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean success = true;
        switch (requestCode) {
            case 10100:
                if (tencentApi == null) {
                    tencentApi = MainActivity.getTencentAuth();
                }
                break;
            case 32973:
                if (ssoHandler == null) {
                    ssoHandler = MainActivity.getSsoHandler();
                }
                if (ssoHandler != null) { 
                	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    private final class QqAuthCallback implements com.tencent.tauth.b {
        @Override
        public final void a(Object response) {
            // Anything other than a JSONObject is dropped without a toast. A reply without
            // pay_token throws JSONException, which is caught, so the profile request is skipped.
            if (response == null || !(response instanceof JSONObject)) {
                return;
            }
            JSONObject data = (JSONObject) response;
            try {
                payToken = data.getString("pay_token");
                if (tencentApi == null) {
                    tencentApi = MainActivity.getTencentAuth();
                }
                if (tencentApi != null) {
                    com.tencent.connect.a_2 requestAPI = new com.tencent.connect.a_2(tencentApi.d());
                    requestAPI.a(new QqLoginCallback());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void a(com.tencent.tauth.d e) {
            ToastUtil.show(String.format(activity.getString(R.string.lite_qq_login_cancelled), e.b));
        }

        @Override
        public final void a() {
        }
    }

    private final class QqLoginCallback implements com.tencent.tauth.b {
        @Override
        public final void a(Object obj) {
            // Wrapping the reply in a TYPE_QQ message moves it onto the handler's thread, where
            // LoginHandler builds the LoginInfo.
            Message msg = new Message();
            msg.obj = obj;
            msg.what = LoginInfo.TYPE_QQ;
            handler.sendMessage(msg);
        }

        @Override
        public final void a(com.tencent.tauth.d e) {
            ToastUtil.show(String.format(activity.getString(R.string.lite_qq_login_cancelled), e.b));
        }

        @Override
        public final void a() {
            ToastUtil.show(R.string.lite_qq_login_cancelled);
        }

    }

    private final class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public final void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid or unparsed token ends the flow silently, with no toast.
            if (accessToken != null && accessToken.isSessionValid()) {
                Context context = activity.getApplicationContext();
                if (context != null && accessToken != null) {
                    // The uid, token and expiry are committed synchronously before the profile
                    // request, because LoginHandler reads the uid back from this same preferences
                    // file when the profile arrives.
                    SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("uid", accessToken.getUid());
                    editor.putString("access_token", accessToken.getToken());
                    editor.putLong("expires_in", accessToken.getExpiresTime());
                    editor.commit();
                }
                if (accessToken != null) {
                    // The uid must parse as a long; a non-numeric uid throws NumberFormatException
                    // out of this callback, and no profile is requested.
                    long uid = Long.parseLong(accessToken.getUid());
                    UsersAPI mUsersAPI = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                    mUsersAPI.show(uid, weiboRequestListener);
                }
            }
        }

        @Override
        public final void onWeiboException(WeiboException e) {
            ToastUtil.show(String.format(activity.getString(R.string.lite_weibo_login_failed_format), e.getMessage()));
        }

        @Override
        public final void onCancel() {
            ToastUtil.show(R.string.lite_weibo_login_cancelled);
        }

    }

}
