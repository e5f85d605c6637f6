/*
 * Stand-in for the Sina Weibo Android SDK's exception type (vendor SDK, not on a registry).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
