/*
 * Stand-in for ShareSDK OnekeyShare's per-platform content hook (vendor SDK, not on a registry).
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
