/*
 * Stand-in for the Tencent Open SDK error holder (UiError), obfuscated as com.tencent.tauth.d:
 * b = error message.
 */
package com.tencent.tauth;

public class d {
	public String b;

	public d(String message) {
		b = message;
	}
}
