/*
 * Main-thread handler that builds the reading screen when a message arrives. It hands the page
 * list and bitmaps to the image view, preloads pages and makes that view the content. It then
 * inflates the toolbar and the head and end hint bars and overlays them on top. It calls
 * VipImage.onLayoutInitialized last, so that hook runs only after every view exists.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmemex.zhuishu.R;

/**
 * 初始化布局
 */
final class LayoutInitHandler extends Handler {
    final VipImage owner;

    LayoutInitHandler(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        owner.imageView.setList(owner.pageList);
        owner.imageView.setBitmap(owner.bitmap);
        owner.imageView.setTempBitmap(owner.tempBitmap);
        owner.imageView.preloadPages();
        owner.setContentView(owner.imageView);
        LayoutInflater localLayoutInflater = (LayoutInflater) owner.getSystemService("layout_inflater");
        owner.toolbar = ((RelativeLayout) localLayoutInflater.inflate(R.layout.vipimage_toolbar, null));
        owner.hintHead = localLayoutInflater.inflate(R.layout.hintbar_head, null);
        owner.hintEnd = localLayoutInflater.inflate(R.layout.hintbar_end, null);

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        owner.loaded = false;

        owner.addContentView(owner.toolbar, params);
        owner.addContentView(owner.hintHead, params);
        owner.addContentView(owner.hintEnd, params);
        // 4 is View.INVISIBLE, so the toolbar starts hidden until a tap in the middle of the
        // screen shows it.
        owner.toolbar.setVisibility(4);
        VipImage.onLayoutInitialized(owner);
    }
}
