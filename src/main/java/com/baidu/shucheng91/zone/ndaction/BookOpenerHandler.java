/*
 * Acts on the messages posted to a BookOpener's uiHandler, using its activity: 0 dismisses the
 * dialog, 1 shows a download-index failure toast, 2 starts the intent's screen, and 3 returns the
 * intent as the activity result. Each visible action is skipped while BookOpener.silent is true.
 * Every message, known or not, still marks the opener finished, so its waitForLoad stops.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

final class BookOpenerHandler extends Handler {
    final BookOpener owner;

    BookOpenerHandler(BookOpener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // For what 2 and 3, listen-online requests opened with autoScroll get
        // key_auto_playbook_from_bookshop set to 1 before the intent is used.
        switch (msg.what) {
            case 0: {
                Activity activity = owner.activity;
                if (activity != null
                        && activity instanceof BaseActivity
                        && !BookOpener.silent) {
                    ((BaseActivity) activity).dismissDialog();
                }
                break;
            }
            case 1: {
                if (!BookOpener.silent) {
                    ToastUtil.show(R.string.toast_msg_download_index_fail);
                }
                break;
            }
            case 2: {
                if (msg.obj != null && msg.obj instanceof Intent) {
                    Intent intent = (Intent) msg.obj;
                    if (owner.autoScroll
                            && owner.taskParams.getType().equals("listenonline")) {
                        intent.putExtra("key_auto_playbook_from_bookshop", 1);
                    }
                    if (!BookOpener.silent) {
                        owner.activity.startActivity(intent);
                        // The caller is finished after the start only when it is a
                        // TextViewerActivity or a ROChapterActivity.
                        if (owner.activity instanceof TextViewerActivity
                                || owner.activity instanceof ROChapterActivity) {
                            owner.activity.finish();
                        }
                    }
                }
                break;
            }
            case 3: {
                if (msg.obj != null && msg.obj instanceof Intent) {
                    Intent intent = (Intent) msg.obj;
                    if (owner.autoScroll
                            && owner.taskParams.getType().equals("listenonline")) {
                        intent.putExtra("key_auto_playbook_from_bookshop", 1);
                    }
                    if (!BookOpener.silent) {
                        // -1 is Activity.RESULT_OK.
                        owner.activity.setResult(-1, intent);
                        owner.activity.finish();
                    }
                }
                break;
            }
            default: {
                super.handleMessage(msg);
                break;
            }
        }
        // Runs after every case, including the default one.
        owner.finished = true;
    }
}
