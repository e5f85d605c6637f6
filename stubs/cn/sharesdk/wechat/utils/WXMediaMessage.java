/*
 * Stand-in for the WeChat message model shipped in ShareSDK's wechat parts (vendor SDK, not on a
 * registry): title, description and the media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** Marker for the media objects a message can carry. */
	public interface IMediaObject {
	}
}
