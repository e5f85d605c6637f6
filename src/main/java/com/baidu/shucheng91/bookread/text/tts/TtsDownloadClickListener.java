/*
 * Click handler for the TTS download screen: the download button runs the activity's
 * onActionClick, the back button finishes the activity, and any other view is ignored.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.view.View;

import com.melmemex.zhuishu.R;

final class TtsDownloadClickListener implements View.OnClickListener {
    final TtsDownloadActivity activity;

    TtsDownloadClickListener(final TtsDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.download:
                activity.onActionClick();
                break;
            case R.id.back:
                activity.finishActivity();
                break;
            default:
                break;
        }
    }
}
