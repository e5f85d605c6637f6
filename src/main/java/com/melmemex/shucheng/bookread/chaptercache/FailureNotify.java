/*
 * Runs on the UI thread after a download stops: it marks the download button as failed and shows
 * the preread-failure toast.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

final class FailureNotify implements Runnable {
    final ActivityDownloadListener listener;

    FailureNotify(ActivityDownloadListener listener2) {
        this.listener = listener2;
    }

    @Override
    public final void run() {
        listener.activity.downloadButton.setText(R.string.lite_cache_failed);
        ToastUtil.show(R.string.lite_tips_preread_fail);
    }
}
