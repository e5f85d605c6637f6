/*
 * Cache policy a Request reports through getPriority; CacheMetadata maps it to expiry and refresh
 * rules.
 */
package com.fenlatra.lite.request2;

//请求的优先级，只对缓存进行优先级的判定
public enum Priority {
	
	// 使用服务器失效时间，在有效期内重复请求使用缓存
	DEFAULT(0),
	// 针对DEFAULT进行优化，无论服务器如何设置，一直使用缓存
	ALIVEALWAYS(1),
	// 针对DEFAULT进行优化，无论服务器如何设置，一直请求网络
	REFRESHALWAYS(2);

	private Priority(int value) {
		this.value = value;
	}

	private final int value;

	public final int getValue() {
		return value;
	}

	/**
	 * Any value other than 0, 1 or 2, such as -1 or 7, falls back to DEFAULT.
	 */
	public static Priority fromValue(int value) {
		Priority priority;
		switch (value) {
		case 0:
			priority = DEFAULT;
			break;

		case 1:
			priority = ALIVEALWAYS;
			break;

		case 2:
			priority = REFRESHALWAYS;
			break;

		default:
			priority = DEFAULT;
			break;
		}
		return priority;
	}
}
