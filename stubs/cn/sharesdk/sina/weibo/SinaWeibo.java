/*
 * Stand-in for ShareSDK's Sina Weibo platform (vendor SDK, not on a registry): its name only.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
