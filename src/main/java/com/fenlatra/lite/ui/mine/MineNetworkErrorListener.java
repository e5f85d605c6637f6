/*
 * Handles drag-down refresh on the fragment's web strip without reloading anything. Each pull only
 * shows the network-off toast from resources.
 */
package com.fenlatra.lite.ui.mine;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.webkit.impl.SwipeRefreshWebStrip;

final class MineNetworkErrorListener implements SwipeRefreshWebStrip.RefreshCallback {
    final MineWebSetupTask task;

    MineNetworkErrorListener(MineWebSetupTask task) {
        this.task = task;
    }


    @Override
    public void onRefresh() {
        ToastUtil.show(R.string.lite_strip_error_network_off_tips);
    }
}
