/*
 * Backs the user page's JavaScript bridge. It reads and updates the cached user record and handles
 * the avatar change, login, phone binding and password setting. Profile reads and writes go
 * through RecordCacheOps. The record is copied, patched with the non-null fields sent from the
 * page, and saved back. Actions that open screens are posted to the SuperFragment or the activity
 * as runnables that hold this object. The avatar callback is registered in the constructor, and
 * destroy nulls every reference.
 */
package com.fenlatra.lite.js.ptl;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.JavascriptInterface;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.avatar.AvatarHelper;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.dialog.DialogBuilder;
import com.fenlatra.lite.login.ThirdPartyLoginHelper;
import com.fenlatra.lite.storage.UserInfo;
import com.fenlatra.lite.webkit.impl.WebStrip;
import com.fenlatra.lite.webkit.js.UserAccess;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//来自网页的js调用此类对应的本地功能
public class PtlUserAccess extends UserAccess {

	SuperFragment mSuperFragment;

	Activity mActivity;

	WebStrip mWebStrip;

	AvatarHelper mAvatarHelper;

	private ThirdPartyLoginHelper mLoginHelper;

    public PtlUserAccess(SuperFragment superFragment, WebStrip webstrip,
            AvatarHelper avatarHelper, ThirdPartyLoginHelper loginHelper) {
        mSuperFragment = superFragment;
        // The activity is captured once at construction time, so a fragment that is not yet
        // attached leaves it null and the login and avatar paths then return early.
        mActivity = superFragment.getActivity();
        mWebStrip = webstrip;
        mAvatarHelper = avatarHelper;
        mLoginHelper = loginHelper;
        // mOnAvatarListener is a field initializer, so it already exists when this constructor
        // body runs and registers it.
        if (mAvatarHelper != null) {
            mAvatarHelper.setCallback(mOnAvatarListener);
        }
	}

	@Override
	@JavascriptInterface
	public String getuserinfo() {
		UserInfo userinfo = RecordCacheOps.getRecord();
		String userinfoobj = null;
		// Returns null, not an empty JSON object, when no record is cached.
		if (userinfo != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("UserAccount", userinfo.getUserAccount());
            params.put("LoginToken", userinfo.getLoginToken());
            params.put("NickName", userinfo.getNickName());
            params.put("SessionID", userinfo.getSessionId());
            params.put("ImagePath", userinfo.getImagePath());
            params.put("Sexy", userinfo.getSexy());
            params.put("PushEnable", userinfo.getPushEnable());
            // "duomengscore" and "TotalPoint" both carry getTotalPoint, while "Point" carries
            // getPoint.
            params.put("duomengscore", String.valueOf(userinfo.getTotalPoint()));
            params.put("Point", String.valueOf(userinfo.getPoint()));
            params.put("TotalPoint", String.valueOf(userinfo.getTotalPoint()));
            // 添加protocol版本
            params.put("Ver", String.valueOf(DeviceInfo.getInstance().getProtocolVersion()));
            // 添加版本号
            params.put("ClientVer", DeviceInfo.getInstance().getVersionName());
            // 添加是否启用Domob icon
            AppSettings setting = AppSettings.load();
            // Both flags are sent as strings: "1" or "0" here, and "true" or "false" for
            // HasSetPsw.
            params.put("DomobIcon", setting.isDomobIconEnabled() ? "1" : "0");
            // A null or empty phone is sent as "".
            params.put("MobilePhone", TextUtils.isEmpty(userinfo.getMobilePhone()) ? "" : userinfo.getMobilePhone());
            params.put("HasSetPsw", String.valueOf(userinfo.isPasswordSet()));
            JSONObject jd = new JSONObject(params);
            userinfoobj = jd.toString();
		}
		return userinfoobj;
	}

	@Override
	@JavascriptInterface
	public void setuserinfo(String userinfostr) {
		try {
			// An empty string or a missing record leaves the stored record untouched.
			if (TextUtils.isEmpty(userinfostr)) {
				return;
			}
			UserInfo userinfo = RecordCacheOps.getRecord();
			if (userinfo == null) {
				return;
			}
			// The copy is edited, so the cached record only changes at saveRecord and is not left
			// half-updated when parsing fails.
			userinfo = userinfo.copy();
			JSONObject jsonObject = new JSONObject(userinfostr);
			// Fields that are absent or JSON null keep their current values. UserAccount, points
			// and phone cannot be changed from here.
			if (!(jsonObject.isNull("LoginToken"))) {
                String token = jsonObject.getString("LoginToken");
                userinfo.setLoginToken(token);
			}
			if (!(jsonObject.isNull("NickName"))) {
                String name = jsonObject.getString("NickName");
                userinfo.setNickName(name);
			}
			if (!(jsonObject.isNull("SessionID"))) {
                String sessionId = jsonObject.getString("SessionID");
                userinfo.setSessionId(sessionId);
			}
			if (!(jsonObject.isNull("ImagePath"))) {
                String imagePath = jsonObject.getString("ImagePath");
                userinfo.setImagePath(imagePath);
			}
			if (!(jsonObject.isNull("Sexy"))) {
                String sexy = jsonObject.getString("Sexy");
                userinfo.setSexy(sexy);
			}
			if (!(jsonObject.isNull("PushEnable"))) {
                String pushEnable = jsonObject.getString("PushEnable");
                userinfo.setPushEnable(pushEnable);
			}

			// A JSONException before this line means nothing is saved.
			RecordCacheOps.saveRecord(userinfo);
			
		} catch (JSONException e) {
			ErrorLogger.logError(e);
		}
	}

	@Override
	@JavascriptInterface
    public void editimg() {
        if (mActivity == null || !(mActivity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) mActivity).postAction(new AvatarRefreshRunnable(this));
	}

	@Override
	public void destroy() {
		mSuperFragment = null;
		mActivity = null;
		mWebStrip = null;
		mAvatarHelper = null;
		mLoginHelper = null;
	}

	@Override
    @JavascriptInterface
	public void login() {
        if (mActivity == null) {
            return;
        }

        final String url = RecordCacheOps.getUrl();
        final UserInfo record = RecordCacheOps.getRecord();
        // Without a stored user there is no nickname to greet: go straight to the login screen.
        if (!TextUtils.isEmpty(url) || record == null || TextUtils.isEmpty(record.getNickName())) {
            doLogin();
        } else {
            DialogBuilder.AlertDialogBuilder dialog = new DialogBuilder.AlertDialogBuilder(mActivity);
            String nickName = record.getNickName();
            String template = mActivity.getString(R.string.lite_login_alert);
            String tip = String.format(template, nickName);
            // indexOf finds the first occurrence of the nickname, so if the template text itself
            // contains the nickname, the colour goes on that earlier match. Example: a nickname of
            // 4 characters at index 6 colours characters 6 to 9.
            int nickStartIndex = tip.indexOf(nickName);
            SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
            //设置昵称的前景色为橙色
            ssb.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.lite_orange)), nickStartIndex,
                    nickStartIndex+nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setMessage(ssb);
            // Confirming continues with doLogin through LoginClickListener. The other button goes
            // to phone binding.
            dialog.setPositiveButton(R.string.lite_login_alert_ok, new LoginClickListener(this));
            dialog.setNegativeButton(R.string.lite_bind_phone, new BindPhoneClickListener(this));
            dialog.show();
        }
	}

    final void doLogin() {
        // A delay of 0 still queues the runnable on the fragment, so login runs after this bridge
        // call returns.
        mSuperFragment.postDelayed(new LoginRunnable(this), 0);
    }

    @Override
    @JavascriptInterface
    public void bindphone() {
        // Like doLogin, this posts to the fragment with no delay.
        mSuperFragment.postDelayed(new BindPhoneRunnable(this), 0);
    }

    @Override
    @JavascriptInterface
    public void setpsw() {
        mSuperFragment.postDelayed(new SetPasswordRunnable(this), 0);
    }

    /**
     * Created with this object so the callback can reach the fragment and strip when the avatar
     * changes.
     */
    private AvatarHelper.AvatarCallback mOnAvatarListener = new AvatarCallback(this);

    private ThirdPartyLoginHelper.LoginListener mOnLoginListener = new UserStateListener(this);

}
