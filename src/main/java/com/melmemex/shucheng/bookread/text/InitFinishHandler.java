/*
 * Runs on the reader's main thread as the TextDraw init-finish handler that openBook installs. It
 * reads and writes TextViewerActivity's package-private fields directly. The chapter message
 * refreshes chapterIndex, filePath and chapterName from bookmarkStore. Every other message
 * finishes setup: it clears the waiting state, builds the menu and settings panel, and syncs the
 * banner and bookmark icon. It then either reloads for a pending orientation change or starts
 * auto-play, and finally schedules a delayed refresh or shows the wizard.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.baidu.shucheng91.common.popup.WizardManager;
import com.melmemex.zhuishu.R;

/**
 * Main-thread handler for the reader activity. One message code records the chapter just opened;
 * any other code finishes page setup.
 */
final class InitFinishHandler extends Handler {

    final TextViewerActivity activity;

    InitFinishHandler(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Once handlerDisabled is set, every message is dropped without touching the views.
        synchronized (activity.handlerDisabled) {
            if (activity.handlerDisabled)
                return;
        }
        // arg1 carries the chapter index, and lastChapterIndex is kept equal to it.
        if (msg.what == 60634) {
            activity.chapterIndex = msg.arg1;
            activity.lastChapterIndex = activity.chapterIndex;
            // Path and title come from the page provider's current chapter info, not from the
            // message, and the name label is then set to that title.
            activity.filePath = activity.bookmarkStore.getChapterInfo().getPath();
            activity.chapterName = activity.bookmarkStore.getChapterInfo().getTitle();
            TextView textView = (TextView) activity.findViewById(R.id.name_label);
            textView.setText(activity.chapterName);
        }
        else {
            // Redraw first, so the finished layout is on screen before the menus below are built.
            activity.textDraw.invalidate();
            // The setup steps run under this lock, after isTtsMode is set to true.
            synchronized (activity.isTtsMode) {
                activity.isTtsMode = true;

                // The loading dialog and TextDraw's waiting state were turned on by
                // dispatchMessage case 4; both are cleared only while the dialog is still showing.
                if (activity.getDialogHelper().isShowing()) {
                    activity.dismissDialog();
                    if (activity.textDraw != null)
                        activity.textDraw.setWaiting(false);
                }

                // initReadMenu returns at once when the toolbar already exists, so a repeated init
                // message does not build a second menu.
                activity.loadAdjacentChapters();
                activity.initReadMenu();
                activity.initSettingsPanel();
                TextViewerActivity.syncReadState(activity);

                // A pending orientation change reloads and redraws the chapter instead of starting
                // auto-scroll.
                if (activity.orientationPending) {
                    TextViewerActivity.loadCurrentChapter(activity);
                    TextViewerActivity.refreshPageView(activity);
                } else if (activity.autoPlayBook != 0) {
                    // autoPlayBook is nonzero after a key_auto_playbook launch, or after openBook
                    // turned key_auto_scroll into 1. AutoPlayHandler later decides between
                    // read-aloud (2) and scrolling.
                    TextViewerActivity.startAutoScroll(activity);
                    activity.retainedKeepState = false;

                    // The auto-play handler gets its first message 500 ms after scrolling starts.
                    activity.autoPlayHandler.sendEmptyMessageDelayed(0, 500L);
                }
            }
            // With delayed refresh, the display refreshes 100 ms later. Otherwise the text viewer
            // wizard is shown.
            if (activity.useDelayedRefresh) {
                // DelayedRefreshHandler wraps this handler, and scheduleRedraw adds a second
                // refresh through refreshHandler 200 ms later.
                new DelayedRefreshHandler(this).sendEmptyMessageDelayed(0, 100L);
                TextViewerActivity.scheduleRedraw(activity);
            } else {
                WizardManager.show(activity, WizardManager.WizardType.text_viewer, activity.wizardCallback);
            }
            if (activity.markStrip != null) {
                // markStrip is the toolbar once initReadMenu has run; its icon follows whether the
                // current page range holds a saved bookmark.
                activity.markStrip.setMarkSelected(activity.hasSavedBookmark());
            }
        }
    }


}
