/*
 * Handler that, on any message, opens the ViewImage screen for owner.currentPath and closes the
 * VipImage reader. It copies the archive and list state along with the zoom and rotation steps so
 * the image viewer can keep navigating. It also passes the current app brightness under
 * _brightness.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.bookread.picture.ViewImage;
import com.baidu.shucheng91.setting.AppSettings;

/**
 * 打开图片浏览界面
 */
final class ViewImageHandler extends Handler {
    final VipImage owner;

    ViewImageHandler(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        // The message content is ignored, so any message triggers the same screen switch.
        Intent intent = new Intent(owner, ViewImage.class);
        intent.putStringArrayListExtra("fileList", owner.fileList);
        intent.putExtra("filepath", owner.currentPath);
        intent.putExtra("compressFileAbsolutePath", owner.compressFilePath);
        intent.putExtra("scaleStep", owner.scaleStep);
        intent.putExtra("rotateSetp", owner.rotateStep);

        Bundle bundle = new Bundle();
        // The bundle marks the source as the archive browser and as opened from history, as the
        // previous-chapter handler does.
        bundle.putString("from", "RARBrowser");
        bundle.putBoolean("isFromHistory", true);
        bundle.putStringArrayList("filePathList", owner.filePathList);
        bundle.putStringArrayList("fileList", owner.fileList);
        bundle.putStringArrayList("compressEntryIdList", owner.compressEntryIdList);
        bundle.putInt("filePosition", owner.filePosition);
        bundle.putInt("chapterIndex", owner.chapterIndex);
        bundle.putInt("_brightness", AppSettings.getInstance().getBrightness());

        intent.putExtras(bundle);
        owner.startActivity(intent);
        owner.finish();
    }
}
