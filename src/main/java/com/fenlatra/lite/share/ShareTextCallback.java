/*
 * For the SinaWeibo and ShortMessage platforms only, replaces the outgoing text with the stored
 * string, a space and the app's share text. Other platforms keep their parameters.
 */
package com.fenlatra.lite.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;

import com.melmemex.zhuishu.R;

public final class ShareTextCallback implements ShareContentCustomizeCallback {
	
	private String shareText;
	
	public ShareTextCallback(String shareText) {
		this.shareText = shareText;
	}
	
	@Override
	public final void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if ((SinaWeibo.NAME.equals(platform.getName()))
				|| (ShortMessage.NAME.equals(platform.getName()))) {
			String text = platform.getContext().getString(
					R.string.lite_share_text);
			// For example, a stored "abc" gives "abc " followed by the share text string.
			paramsToShare.setText(new StringBuilder(String.valueOf(this.shareText))
					.append(" ").append(text).toString());
		}
	}
	
	
}
