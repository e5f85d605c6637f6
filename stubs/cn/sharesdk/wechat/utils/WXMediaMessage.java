/*
 * Stand-in for the WeChat message model shipped in ShareSDK's wechat parts (vendor SDK, not on a
 * registry): the media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public IMediaObject mediaObject;

	/** Marker for the media objects a message can carry. */
	public interface IMediaObject {
	}
}
