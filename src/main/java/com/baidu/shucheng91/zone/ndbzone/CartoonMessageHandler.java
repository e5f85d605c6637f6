package com.baidu.shucheng91.zone.ndbzone;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.melmemex.zhuishu.R;

/**
 * Handles load results for the online cartoon reader. Codes other than 10000, 10002 and 10003 go
 * to the parent handler.
 */
final class CartoonMessageHandler extends ChapterLoader {
    final CartoonOnlineActivity activity;

    CartoonMessageHandler(CartoonOnlineActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        Context c = activity;
        int num;
        switch (msg.what) {
            case 10000:
                // Mode -1 makes the next 10002 message take the first branch instead of placing a
                // page into a view.
                activity.pageMode = -1;
                CartoonOnlineActivity.access$3900(activity);
                break;
            case 10002:
                // msg.obj must be an Integer page number, or this cast throws.
                num = ((Integer) msg.obj).intValue();
                if (activity.pageMode == -1) {
                    CartoonOnlineActivity.access$4000(activity);
                } else if (activity.pageMode == 2) {
                    CartoonOnlineActivity.access$4600(activity, num);
                } else if (activity.pageMode == 1) {
                    CartoonOnlineActivity.access$4700(activity, num);
                } else if (activity.pageMode == 4 || activity.pageMode == 3 || activity.pageMode == 5) {
                    // put the loaded page into the view that shows it: current, next or previous
                    if (num == activity.currentPage) {
                        CartoonOnlineActivity.access$4500(activity, num, activity.currentView);
                    } else if (num == activity.currentPage + 1) {
                        CartoonOnlineActivity.access$4500(activity, num, activity.nextView);
                    } else if (num == activity.currentPage - 1) {
                        CartoonOnlineActivity.access$4500(activity, num, activity.prevView);
                    }
                }
                // Loading is hidden after every 10002, even when the page matched none of the
                // three views.
                activity.hideLoading();
                break;
            case 10003:
                activity.hideLoading();
                Toast.makeText(c, R.string.network_slow, 0).show();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
