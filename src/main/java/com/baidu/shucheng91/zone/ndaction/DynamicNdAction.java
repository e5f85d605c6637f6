/*
 * Fetches the text behind a request URL and acts on it. A reply that begins with "msg" carries
 * text to show and, after "$$", an optional action string; a reply that begins with "action" is
 * itself the action string. With message text, message 4501 goes to a DynamicHandler on the main
 * looper and the action waits for handleConfirm; without it, dispatchAction runs at once.
 * dispatchAction always executes on the handler's looper, parses the action string and runs the
 * NdAction created for its type.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.download.NetRequest;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

public class DynamicNdAction extends NdAction {
    /**
     * "msg" plus one following character; "msg:Hi$$action:x" gives msgText "Hi" and actionText
     * "action:x".
     */
    private static final int MSG_PREFIX_LENGTH = 4;
    /**
     * The length of "$$".
     */
    private static final int SEPARATOR_LENGTH = 2;
    private String actionText;
    private Handler handler;
    String msgText;
    WebView webView;

    public DynamicNdAction() {
        this.msgText = null;
        this.actionText = null;
        this.handler = new DynamicHandler(this, Looper.getMainLooper());
    }

    @Override
    protected final int handle(WebView sender, ActionRequest request, NdActionHandler handler) {
        // Stays -1 only for a null or empty reply; any other reply returns 0, even one that
        // matches neither prefix.
        int result = -1;
        super.handle(sender, request, handler);
        this.webView = sender;
        String info = DownloadFileNames.forMethod(NetRequest.Method.get).fetch(request.getUrl());
        if (!TextUtils.isEmpty(info)) {
            if (info.startsWith("msg")) {
                int lastIndex = info.indexOf("$$");
                // A "$$" before index 4, as in "msg$$x", leaves no message text, so only a toast
                // is shown and neither field is set.
                if (lastIndex < 0) {
                    this.msgText = info.substring(MSG_PREFIX_LENGTH);
                } else if (lastIndex >= MSG_PREFIX_LENGTH) {
                    this.msgText = info.substring(MSG_PREFIX_LENGTH, lastIndex);
                    this.actionText = info.substring(lastIndex + SEPARATOR_LENGTH);
                } else {
                    ToastUtil.show(R.string.msg_error);
                }
            } else if (info.startsWith("action")) {
                this.actionText = info;
            }
            // msgText and actionText are only ever assigned, never reset, so a second call on the
            // same instance can see values from the first.
            if (TextUtils.isEmpty(this.msgText)) {
                dispatchAction(sender);
            } else {
                this.handler.sendEmptyMessage(4501);
            }
            result = 0;
        }
        return result;
    }

    /**
     * Without a page (the dispatcher's path) the reply is fetched on a worker thread; the message
     * dialog or the action it names then runs on the main thread.
     */
    @Override
    protected final int handle(final ActionRequest request, final NdActionHandler handler, boolean sync) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                handle((WebView) null, request, handler);
            }
        }, "DynamicNdAction").start();
        // 0 is returned before the reply is known, so a failed fetch never reaches the caller.
        return 0;
    }

    /** The confirm button of the message dialog: runs the action the reply named. */
    static void handleConfirm(DynamicNdAction action, WebView sender) {
        action.dispatchAction(sender);
    }

    private void dispatchAction(final WebView sender) {
        // Called from another thread, it reposts itself to the handler's looper and returns; the
        // reposted call then passes this test.
        if (Looper.myLooper() != this.handler.getLooper()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchAction(sender);
                }
            });
            return;
        }
        if (TextUtils.isEmpty(this.actionText)) {
            return;
        }
        try {
            ActionRequest actionRequest = ActionRequest.parse(this.actionText, "action:");
            if (actionRequest != null) {
                // The new action gets this action's activity and runs on the same page; any error
                // from parsing or running is logged, not thrown.
                NdAction nd = NdAction.create(getActivity(), actionRequest.getType());
                if (nd != null) {
                    nd.setActivity(getActivity());
                    nd.execute(sender, actionRequest, false);
                }
            }
        } catch (Throwable th) {
            ErrorLogger.e(th);
        }
    }
}
