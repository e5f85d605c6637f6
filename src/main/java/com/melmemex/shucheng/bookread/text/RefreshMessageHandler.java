package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新消息处理者.
 * <p>
 * 在主线程中, 刷新消息的处理者
 * </p>
 * 
 */
final class RefreshMessageHandler extends Handler {

    // 文本视图
    final TextViewerActivity activity;
    
    /**
     * 构建一个刷新消息处理者.
     * <p>
     * 处理在主线程接收主线程的刷新消息
     * </p>
     * 
     * @param activity 当前文本视图
     */
    RefreshMessageHandler(TextViewerActivity activity) {
        this.activity = activity;
    }
    
    /**
     * 处理消息.
     * 
     * @param msg 接收消息
     */
    @Override
    public void handleMessage(Message msg) {
        // msg.what and obj are ignored. Each message redraws the whole page once.
        activity.redrawPage();
    }
    
}
