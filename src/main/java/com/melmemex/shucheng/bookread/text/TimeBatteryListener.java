/*
 * Receives time and battery callbacks and forwards them to the reader's banner; battery levels
 * also go to the ReadInfoPainter singleton. Both events are dropped while bannerView is null.
 */
package com.melmemex.shucheng.bookread.text;

import com.baidu.shucheng91.bookread.text.textpanel.ReadInfoPainter;
import com.baidu.shucheng91.bookread.text.textpanel.TimeBatteryReceiver;

/**
 * 时间与电量改变监听.
 * <p>
 * (BannerView内的的时间与电量发生改变的监听者)
 * </p>
 * 
 */
final class TimeBatteryListener implements TimeBatteryReceiver.TimeBatteryCallback {
    // 文本视图
    final TextViewerActivity activity;

    /**
     * 构建一个时间与电量改变监听.
     * 
     * @param activity 当前文本视图
     */
    TimeBatteryListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged() {
        // When there is no banner the event is dropped.
        if (activity.bannerView != null) {
            activity.bannerView.setToNow();
        }
    }

    @Override
    public void onBatteryChanged(float battery) {
        if (activity.bannerView != null) {
            activity.bannerView.setBattery(battery);
            // ReadInfoPainter is updated only when a banner exists, so without one it keeps its
            // last battery level.
            ReadInfoPainter.getInstance().setBatteryLevel(battery);
        }
    }

}
