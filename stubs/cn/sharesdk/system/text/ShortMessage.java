/*
 * Stand-in for ShareSDK's system text (SMS) platform (vendor SDK, not on a registry). OnekeyShare's
 * stand-in shares through it, i.e. through the system's text share sheet.
 */
package cn.sharesdk.system.text;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
	public static final String NAME = "ShortMessage";

	public ShortMessage(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
