/*
 * Reacts to loader messages for the cartoon reader activity. When the catalogue arrives it sets
 * loadDirection to -1 and reloads the current page. When a page is ready it picks how to show it
 * from activity.loadDirection, which the page-turn listeners set, then hides the loading
 * indicator. Failures and timeouts hide the indicator and show a short toast.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.melmemex.zhuishu.R;

/**
 * Handles load results for the online cartoon reader. Codes other than 10000-10003 go
 * to the parent handler.
 */
final class CartoonMessageHandler extends ChapterLoader {
    final CartoonOnlineActivity activity;

    CartoonMessageHandler(CartoonOnlineActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The activity itself serves as the toast context.
        Context c = activity;
        int num;
        switch (msg.what) {
            case MSG_CATALOG_LOADED:
                // -1 makes the next ready page go through showCurrentPage instead of a next,
                // previous or placement path.
                activity.loadDirection = -1;
                CartoonOnlineActivity.reloadCurrentPage(activity);
                break;
            case MSG_READY:
                // msg.obj must carry the page number as an Integer, or the cast throws
                // ClassCastException.
                num = ((Integer) msg.obj).intValue();
                if (activity.loadDirection == -1) {
                    CartoonOnlineActivity.showCurrentPage(activity);
                } else if (activity.loadDirection == 2) {
                    // Direction 2 shows the ready page as the next page, and direction 1 below
                    // shows it as the previous one.
                    CartoonOnlineActivity.showNextPage(activity, num);
                } else if (activity.loadDirection == 1) {
                    CartoonOnlineActivity.showPreviousPage(activity, num);
                } else if (activity.loadDirection == 4 || activity.loadDirection == 3 || activity.loadDirection == 5) {
                    // put the loaded page into the view that shows it: current, next or previous
                    if (num == activity.pageIndex) {
                        // In modes 3 to 5 a page goes into the view for its slot. For example,
                        // with pageIndex 5, page 6 goes to rightImage and page 4 to leftImage. Any
                        // page more than one away from pageIndex is not shown.
                        CartoonOnlineActivity.loadPageInto(activity, num, activity.centerImage);
                    } else if (num == activity.pageIndex + 1) {
                        CartoonOnlineActivity.loadPageInto(activity, num, activity.rightImage);
                    } else if (num == activity.pageIndex - 1) {
                        CartoonOnlineActivity.loadPageInto(activity, num, activity.leftImage);
                    }
                }
                // Runs for every ready message, whatever the direction.
                activity.hideLoading();
                break;
            case MSG_FAILED:
                activity.hideLoading();
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(c, R.string.toast_msg_download_index_fail, 0).show();
                break;
            case MSG_TIMEOUT:
                activity.hideLoading();
                Toast.makeText(c, R.string.network_slow, 0).show();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
