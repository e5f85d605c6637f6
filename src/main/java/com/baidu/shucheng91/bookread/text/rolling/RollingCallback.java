package com.baidu.shucheng91.bookread.text.rolling;

// 滚屏事件回调
public interface RollingCallback {
	// 滚屏开始
	public void onScrollStart();

	// 滚屏到指定位置
	public void onScrollTo(int page, int offset, boolean skip);

	// 滚屏结束
	public void onScrollEnd();
}
