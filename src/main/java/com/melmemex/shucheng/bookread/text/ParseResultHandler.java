/*
 * Reports a failed book parse in ViewerActivity and then closes it. The codes -1, -2 and -3 in
 * msg.what select the unzip, EPUB or CHM failure toast.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melmemex.zhuishu.R;

final class ParseResultHandler extends Handler {
    final ViewerActivity activity;
    ParseResultHandler(ViewerActivity viewerActivity) {
        super();
        activity = viewerActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case -1:
            Toast.makeText(activity, R.string.unzip_fail, Toast.LENGTH_LONG)
                    .show();
            break;
        case -2:
            Toast.makeText(activity, R.string.epub_parser_fail,
                    Toast.LENGTH_LONG).show();
            break;
        case -3:
            Toast.makeText(activity, R.string.chm_parser_fail, Toast.LENGTH_LONG)
                    .show();
            break;

        // Other codes show no toast but still go on to hide the progress and finish the activity,
        // so every message ends the viewer.
        default:
            break;
        }
        activity.hideProgress();
        activity.finish();
        return;

    }
}
