/*
 * Stand-in for the Tencent Open SDK listener interface (IUiListener), obfuscated as
 * com.tencent.tauth.b in the vendor jar: a(Object) = onComplete, a(d) = onError, a() = onCancel.
 */
package com.tencent.tauth;

public interface b {
	void a(Object response);

	void a(d error);

	void a();
}
