/*
 * Stand-in for the Tencent Open SDK error holder (UiError), obfuscated as com.tencent.tauth.d:
 * a = error code, b = error message, c = error detail.
 */
package com.tencent.tauth;

public class d {
	public int a;
	public String b;
	public String c;

	public d(int code, String message, String detail) {
		a = code;
		b = message;
		c = detail;
	}
}
