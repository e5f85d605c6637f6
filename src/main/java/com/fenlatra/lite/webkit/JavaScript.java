package com.fenlatra.lite.webkit;

/**
 * 封装JavaScript JAVASCRIPT_FORMAT = "javascript:%1$s('%2$s')"
 */
public interface JavaScript
{
	/**
	 * Javascript 调用的方法名称(包括javascript:)
	 */
	public static final String JAVASCRIPT_FORMAT = "javascript:%1$s('%2$s')";

	/**
	 * 销毁
	 */
	public void destroy();
}
