/*
 * Schedules a LoadingDialog through a main-looper handler. show records the id as pending and
 * posts showTask with a delay, showNow reposts it at once, and showTask builds the dialog only if
 * the request is still pending. State is guarded by the object's lock, and dismissal is posted to
 * the main thread so that callers on other threads never touch the window themselves. A back-key
 * cancel clears the dialog reference and runs the stored cancel action.
 */
package com.baidu.shucheng91.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.fenlatra.lite.dialog.LoadingDialog;
import com.melmemex.zhuishu.R;

/**
 * The wait dialog of a screen. show(id) shows it after a short delay (so quick work does not
 * flash it), showNow() shows a pending one at once, dismiss() closes it or drops the pending show.
 * Dialog id 1 reads "please wait", any other id "loading". Safe to call from any thread.
 */
public final class DialogHelper {

    static final long SHOW_DELAY = 300L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog dialog;
    private boolean cancelable = true;
    private boolean pending;
    private int pendingId;
    /**
     * Set by setRunnable and cleared by prepare; read under the lock when the user cancels the
     * dialog.
     */
    private Runnable cancelAction;

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            // A dismiss before the delay ends clears pending, so a task that still runs afterwards
            // shows nothing.
            if (pending) {
                pending = false;
                showDialog(pendingId);
            }
        }
    };

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /** True while the dialog shows or is about to. */
    public synchronized boolean isShowing() {
        return pending || (dialog != null && dialog.isShowing());
    }

    /** Whether the back key may close the next dialog. */
    public synchronized DialogHelper setCancelable(boolean value) {
        cancelable = value;
        return this;
    }

    /** Starts over: any showing or pending dialog is closed and the cancel action dropped. */
    public synchronized DialogHelper prepare() {
        cancelAction = null;
        // The action is cleared before the dismiss, so the next dialog starts without an action
        // from an earlier one.
        dismiss();
        return this;
    }

    /** Run when the user closes the dialog with the back key. */
    public synchronized void setRunnable(Runnable action) {
        cancelAction = action;
    }

    public synchronized void show(int dialogId) {
        pendingId = dialogId;
        pending = true;
        // Removing the earlier post restarts the delay: a second show within 300 ms pushes the
        // dialog later and uses the newest id.
        handler.removeCallbacks(showTask);
        handler.postDelayed(showTask, SHOW_DELAY);
    }

    /** Shows the pending dialog without waiting. */
    public synchronized void showNow() {
        // Has an effect only when a show is pending; with nothing pending the task runs and
        // returns.
        handler.removeCallbacks(showTask);
        handler.post(showTask);
    }

    public synchronized void dismiss() {
        pending = false;
        handler.removeCallbacks(showTask);
        // The field is cleared under the lock, and the old dialog is closed later on the main
        // thread, where window calls belong.
        final LoadingDialog current = dialog;
        dialog = null;
        if (current != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        current.dismiss();
                    } catch (RuntimeException e) {
                        // The window is already gone with its activity.
                    }
                }
            });
        }
    }

    private synchronized void showDialog(int dialogId) {
        // A finishing activity cannot host a new window, so the request is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Keeps to a single dialog: a show while one is visible does not stack a second one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LoadingDialog d = new LoadingDialog(activity);
        d.setMessage(activity.getString(dialogId == 1 ? R.string.common_message_waiting
                : R.string.common_message_isLoading));
        d.setIndeterminate(true);
        // cancelable is read when the dialog is built, so setCancelable affects only dialogs
        // created afterwards.
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(false);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                Runnable action;
                // The action is copied under the lock but run outside it, so it can call back into
                // this helper without the lock being held.
                synchronized (DialogHelper.this) {
                    action = cancelAction;
                    dialog = null;
                }
                if (action != null) {
                    action.run();
                }
            }
        });
        // Stored before show(), so isShowing and dismiss can see the dialog as soon as it appears.
        dialog = d;
        d.show();
    }
}
