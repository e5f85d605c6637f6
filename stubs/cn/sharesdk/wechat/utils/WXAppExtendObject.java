/*
 * Stand-in for the WeChat "app extend" media object in ShareSDK's wechat parts (vendor SDK): the
 * custom info an app message carries.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;

	public WXAppExtendObject(String extInfo) {
		this.extInfo = extInfo;
	}
}
