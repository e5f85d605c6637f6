/*
 * Answers a pull-down refresh on the detail page's web strip by only showing the network-off tip
 * toast; nothing is reloaded or fetched.
 */
package com.fenlatra.lite.ui.shop;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.webkit.impl.SwipeRefreshWebStrip;

final class NetworkOffTipListener implements SwipeRefreshWebStrip.RefreshCallback
{
    final ShopDetailWebSetupRunnable parent;
    
    NetworkOffTipListener(final ShopDetailWebSetupRunnable parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onRefresh() {
        ToastUtil.show(R.string.lite_strip_error_network_off_tips);
    }
}
