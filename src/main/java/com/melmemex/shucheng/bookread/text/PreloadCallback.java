/*
 * Reacts to a preread item being chosen. When preread is ready, it selects the item in the
 * activity. Otherwise a toast says that the preread failed if the network is up, or that the
 * network is off.
 */
package com.melmemex.shucheng.bookread.text;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.preread.menu.PrereadPanel;
import com.melmemex.zhuishu.R;

final class PreloadCallback implements PrereadPanel.PrereadListener {
    final TextViewerActivity activity;

    PreloadCallback(TextViewerActivity textViewerActivity) {
        this.activity = textViewerActivity;
    }

    @Override
    public final void onSelected(int preloadId) {
        if (DownloadFileNames.isPrereadReady()) {
            TextViewerActivity.selectPrereadItem(this.activity, preloadId);
        } else if (DownloadFileNames.isNetworkAvailable()) {
            ToastUtil.show(R.string.lite_tips_preread_fail);
        } else {
            ToastUtil.show(R.string.lite_network_off);
        }
    }
}
