/*
 * Handles loader messages for the magazine activity. When the catalogue arrives, it stores the
 * page types and page count. It then goes to the catalogue page if the "showdir" intent extra asks
 * for it and such a page exists, or else to the current page. A ready message hands the chapter to
 * onPageLoaded. Failures and timeouts show toasts, and other codes go to the parent loader.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.IOException;

final class MagazineMessageHandler extends ChapterLoader {
    final MagazineOnlineActivity activity;

    MagazineMessageHandler(MagazineOnlineActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Toasts here use the application context.
        Context c = activity.getApplicationContext();
        switch (msg.what) {
            case MSG_CATALOG_LOADED:
                // pageCount takes the larger of the reported count and the type array length, so it
                // never falls below the pages actually listed.
                activity.pageTypes = getPageTypes();
                // For example, a reported count of 12 with 14 listed types gives a pageCount of
                // 14.
                activity.pageCount = Math.max(getPageCount(), activity.pageTypes.length);
                if (activity.getIntent().getBooleanExtra("showdir", false)) {
                    // A negative result means no catalogue page exists, so control falls through
                    // to currentPage.
                    int page = activity.findCatalogPage();
                    if (page >= 0) {
                        activity.goToPage(page);
                        // This break leaves the switch, so the jump to currentPage is skipped.
                        break;
                    }
                }
                activity.goToPage(activity.currentPage);
                break;
            case MSG_FAILED:
                Toast.makeText(c, R.string.toast_msg_download_index_fail, 0).show();
                break;
            case MSG_READY: {
                // msg.obj must be an Integer holding the chapter number.
                int chapter = ((Integer) msg.obj).intValue();
                try {
                    // never runs; lets the IOException handler below compile
                    if (false) {
                        throw (IOException) null;
                    }
                    activity.onPageLoaded(chapter);
                    // Every path in this block breaks, so a ready message never falls into the
                    // timeout case.
                    break;
                } catch (IOException e) {
                    Toast.makeText(c, R.string.file_not_exist, 0).show();
                    ErrorLogger.e(e);
                    break;
                } catch (Exception e2) {
                    // Any other failure in onPageLoaded shows the is-loading toast and is logged.
                    Toast.makeText(c, R.string.common_message_isLoading, 0).show();
                    ErrorLogger.e(e2);
                    break;
                }
            }
            case MSG_TIMEOUT:
                Toast.makeText(c, R.string.network_slow, 0).show();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
