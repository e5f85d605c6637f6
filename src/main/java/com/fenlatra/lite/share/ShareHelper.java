/*
 * Starts ShareSDK and opens its one-key share panel with fixed share text, the given title and an
 * optional image and link. It then attaches the per-platform text change and the completion
 * listener.
 */
package com.fenlatra.lite.share;

import android.app.Activity;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melmemex.zhuishu.R;

/*
 * 进行第三方分享
 */
public final class ShareHelper {
	
	public static void share(Activity activity, String text, String iconPath, String webUrl, String imageUrl) {
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		oks.setText(activity.getString(R.string.lite_share_text));
		// Null or empty arguments are skipped, so a missing image, icon or link leaves that field
		// unset.
		if(!TextUtils.isEmpty(imageUrl)) {
			oks.setImageUrl(imageUrl);
		}
		if(!TextUtils.isEmpty(iconPath)) {
			oks.setImagePath(iconPath);
		}
		if(!TextUtils.isEmpty(webUrl)) {
			oks.setUrl(webUrl);
			oks.setTitleUrl(webUrl);
			oks.setSiteUrl(webUrl);
		}
		oks.setTitle(text);
		// The web URL, not the text argument, is what ShareTextCallback puts before the message
		// for the Weibo and short-message platforms.
		oks.setShareContentCustomizeCallback(new ShareTextCallback(webUrl));
		oks.setCallback(new ShareActionListener(activity));
		oks.show(activity);
	}
}
