/*
 * Entry point that turns a clicked url or a favorite record into a running NdAction. Each public
 * path builds an ActionRequest and ends in dispatch, which looks up the action class with
 * NdAction.create and executes it without a WebView. The static timer and pendingAction are shared
 * by all dispatcher instances and by CancelTimerTask. Each real dispatch records its request and
 * starts a two-second window, during which an equal request is answered true without running
 * again. Non-ndaction "about:blank?do" urls are handled here directly.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.Locale;
import java.util.Timer;

public final class NdActionDispatcher {
    private static boolean enabled = true;
    /**
     * Shared by every instance; replaced on each dispatch and cleared by cancelTimer.
     */
    private static Timer timer;
    /**
     * Last request actually executed; package-visible so CancelTimerTask can clear it when the
     * window ends.
     */
    static NdAction.ActionRequest pendingAction;
    private Activity activity;

    private NdActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public static NdActionDispatcher of(Activity activity) {
        return new NdActionDispatcher(activity);
    }

    /**
     * Returns true when the url was consumed. An "ndaction:" url goes through dispatch with z as
     * the sync flag. Otherwise only urls starting with "about:blank?do" in any case are handled,
     * smssend being checked before backtoclient; anything else returns false.
     */
    public final boolean handleUrl(String str, boolean z) {
        String sub;
        NdAction sms_send;
        boolean is_executed = false;
        ErrorLogger.debug(str);
        NdAction.ActionRequest requ_ac = NdAction.ActionRequest.of(str);
        if (requ_ac != null) {
            boolean dispatch = dispatch(requ_ac, z);
            is_executed = dispatch;
            return dispatch;
        } else if (!TextUtils.isEmpty(str)) {
            String url = str.toLowerCase(Locale.getDefault()).trim();
            if (!url.startsWith("about:blank?do")) {
                return is_executed;
            }
            if (url.contains("smssend")) {
                int i = url.indexOf("?");
                sub = url.substring(i + 1);
                Activity activity = this.activity;
                // Values are cut from the original str, so spno and text keep their case although
                // the key search ignores it.
                String value = UrlUtils.normalize(extractParam(str, "&spno="));
                String chars = UrlUtils.normalize(extractParam(str, "&text="));
                // This request runs PaySmsSendNdAction directly, skipping NdAction.create and the
                // duplicate window; the values go under the keys phone and conent.
                NdAction.ActionRequest result = new NdAction.ActionRequest(null);
                result.setType("paysmssend");
                result.putParam("phone", value);
                result.putParam("conent", chars);
                (sms_send = new PaySmsSendNdAction()).setActivity(activity);
                sms_send.execute(result);
                is_executed = true;
                return true;
            } else if (!url.contains("backtoclient")) {
                return is_executed;
            } else {
                // backtoclient closes the hosting activity and reports the url as handled.
                this.activity.finish();
                return true;
            }
        } else {
            return is_executed;
        }
    }

    /**
     * The ndaction command is taken from the publisher field. State 0 here and state 1 in
     * handle(FavoriteBook) mark which favorite object the request carries.
     */
    public final boolean handleFavoriteItem(BookDetail bookDetail) {
        boolean is_executed = false;
        String str = bookDetail.getPublisher();
        ErrorLogger.debug(str);
        NdAction.ActionRequest requ_ac = NdAction.ActionRequest.of(str);
        if (requ_ac != null) {
            requ_ac.setFavoriteItem(bookDetail);
            requ_ac.setState(0);
            is_executed = handle(requ_ac);
        }
        return is_executed;
    }

    /**
     * Uses the book's author field as the ndaction command.
     */
    public final boolean handle(FavoriteBook favoriteBook) {
        boolean result = false;
        String str = favoriteBook.getAuthor();
        ErrorLogger.debug(str);
        NdAction.ActionRequest requ_ac = NdAction.ActionRequest.of(str);
        if (requ_ac != null) {
            requ_ac.setFavoriteAction(favoriteBook);
            requ_ac.setState(1);
            result = handle(requ_ac);
        }
        return result;
    }

    public final boolean handle(NdAction.ActionRequest actionRequest) {
        if (actionRequest != null) {
            return dispatch(actionRequest, false);
        }
        return false;
    }

    /**
     * Runs the request unless it repeats the pending one within the window: a "reload" type, no
     * live timer, no pending request, different raw text or a different result all force a run.
     * Example: the same link tapped twice 500 ms apart executes once, and the second call returns
     * true. A run replaces the pending request and restarts the 2000 ms timer before executing, so
     * even a failing action blocks its repeat.
     */
    private boolean dispatch(NdAction.ActionRequest actionRequest, boolean z) {
        if ((actionRequest != null && actionRequest.getType() != null && actionRequest.getType().equals("reload")) || timer == null || pendingAction == null || !pendingAction.equals(actionRequest) || pendingAction.getResult() != actionRequest.getResult()) {
            pendingAction = actionRequest;
            cancelTimer();
            timer = new Timer();
            timer.schedule(new CancelTimerTask(this), 2000L);
            try {
                NdAction nda = NdAction.create(this.activity, actionRequest.getType());
                // True only when create found a class and execute returned 0; any Throwable from
                // create or the action is logged and reported as false.
                boolean z2 = nda != null && nda.execute(null, actionRequest, z) == 0;
                return z2;
            } catch (Throwable e) {
                ErrorLogger.error(e);
            }
            return false;
        }
        // The same action was dispatched within the last two seconds; treat it as handled.
        return true;
    }

    /**
     * Finds str2 in a lowercase copy of str, so str2 must itself be lowercase to match. It returns
     * the trimmed text after str2, up to the next '&' or the end; the result is "" when either
     * argument is empty or str2 is absent. Example: "about:blank?do=smssend&spno=123&text=Hi" with
     * "&text=" gives "Hi".
     */
    private static String extractParam(String str, String str2) {
        String result = "";
        if (!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str)) {
            String str3 = str.toLowerCase(Locale.getDefault());
            int index = str3.indexOf(str2);
            if (index >= 0) {
                int indexEnd = str3.indexOf("&", str2.length() + index);
                if (indexEnd < 0 || indexEnd <= index) {
                    result = str.substring(str2.length() + index).trim();
                } else {
                    result = str.substring(str2.length() + index, indexEnd).trim();
                }
            }
        }
        return result;
    }

    /**
     * Throws NullPointerException for null data. The request is executed directly without a
     * WebView, so it bypasses NdAction.create and the duplicate window.
     */
    public static void startDownload(Activity activity, DownloadData downloadData) {
        NdAction action;
        if (downloadData == null) {
            throw new NullPointerException("DownloadData is null");
        }
        String url = downloadData.getDownloadUrl();
        String name = downloadData.getName();
        int type = downloadData.getType();
        String path = downloadData.getSavePath();
        int flag = downloadData.getFlag();
        (action = new DownloadNdAction()).setActivity(activity);
        // The fourth field of the download request is the book id; the save path is worked out
        // again by the download action.
        action.execute(DownloadNdAction.createDownloadParams(url, name, type, downloadData.getBookId(), flag));
    }

    /**
     * Also called from CancelTimerTask on the timer's own thread. cancel stops future runs, and
     * nulling the field lets the next dispatch see no live timer.
     */
    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
