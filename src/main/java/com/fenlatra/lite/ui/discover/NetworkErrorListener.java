/*
 * Drag-down refresh handler installed on each discover web strip; each refresh only shows the
 * network-off tip as a toast and starts no reload.
 */
package com.fenlatra.lite.ui.discover;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.webkit.impl.SwipeRefreshWebStrip;

final class NetworkErrorListener implements SwipeRefreshWebStrip.RefreshCallback {
    final DiscoverPagerAdapter adapter;

    NetworkErrorListener(DiscoverPagerAdapter owner) {
        adapter = owner;
    }

    @Override
    public final void onRefresh() {
        ToastUtil.show(R.string.lite_strip_error_network_off_tips);
    }
}
