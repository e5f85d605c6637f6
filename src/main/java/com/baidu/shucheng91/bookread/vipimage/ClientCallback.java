/*
 * Receives settings pushed from the remote connection service and stores each value in static
 * fields of VipImage, so every VipImage instance reads the same shared background, status,
 * progress and file-list state. The service calls these methods in a fixed order, both when the
 * client registers and on every later push: offset, page, path, status, progress, then file list.
 */
package com.baidu.shucheng91.bookread.vipimage;

import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * 默认实现的一个客服端控制接口类，包涵修改背景设置、路径信息、状态信息、进度信息等几个方法
 */
final class ClientCallback extends IVipImageClient.Stub {
    final VipImage owner;

    ClientCallback(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    /**
     * 设置背景颜色
     * @param offset 背景颜色值
     */
    @Override
    public void onOffsetChanged(int offset) {
        // The offset value is stored unchanged as the background color.
        VipImage.backgroundColor = offset;
        ErrorLogger.log("setBackgroundcolor = " + offset);
    }

    /**
     * 设置背景图片序号
     * @param page 背景图片序号
     */
    @Override
    public void onPageChanged(int page) {
        VipImage.backgroundPicIndex = page;
        ErrorLogger.log("setBackgroundpic_index = " + VipImage.backgroundPicIndex);
    }

    /**
     * 设置背景图片路径
     * @param path 路径地址
     */
    @Override
    public void onPathChanged(String path) {
        VipImage.backgroundPath = path;
        ErrorLogger.log("setBgn = " + path);
    }

    /**
     * 修改状态信息
     * @param status 状态信息
     */
    @Override
    public void onStatusChanged(int status) {
        VipImage.status = status;
    }

    /**
     * 修改进度信息
     * @param progress 进度信息
     */
    @Override
    public void onProgressChanged(int progress) {
        VipImage.progress = progress;
    }

    @Override
    public void onFileListChanged(String list) {
        // Receives an empty string when the service's file-list mode is not 1.
        VipImage.fileListPath = list;
    }
}
