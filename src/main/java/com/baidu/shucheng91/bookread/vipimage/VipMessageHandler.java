/*
 * Handles the results of background work for VipImage on the main thread. Every message first
 * hides the progress indicator, and then its what code picks a toast, a page jump, a dialog, or
 * opening a chapter.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.zone.novelzone.ChapterLoader;
import com.melmemex.zhuishu.R;

final class VipMessageHandler extends Handler {
    final VipImage owner;

    VipMessageHandler(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Runs for every code, including unknown ones, so the progress display is cleared even
        // when nothing else happens.
        owner.hideProgress();
        switch (msg.what) {
            default:
                return;

            case 3:
                ToastUtil.show(R.string.toast_msg_download_index_fail);
                return;

            case 6:
                //网络加载进行操作失败
                ToastUtil.show(R.string.network_error);
                return;

            case 4:
                // Code 4 carries the page number as a String; e.g. "12" jumps to page 12.
                owner.gotoPage(Integer.parseInt((String) msg.obj));
                return;

            case 2:
                DownloadResult dr = (DownloadResult) msg.obj;
                // Code 2 carries a DownloadResult; its content is set from its dialog listener's
                // text before the dialog is shown.
                dr.setContent(String.valueOf(dr.getDialogListener().getText()));
                dr.getDialog().show();
                return;

            case 1:
                String url = (String) msg.obj;
                String primevalUrl = owner.getIntent().getStringExtra("key_primeval_url");
                // Code 1 carries a chapter url. The chapter is opened with the book's current
                // index, id, name and type plus the original url from the intent, and this reader
                // then finishes.
                ChapterLoader.openBookIfAvailable(owner, url, owner.chapterIndex, owner.bookId, owner.bookName, owner.fileType, primevalUrl, false, 0, 0);
                owner.finish();
                return;

            case 5:
                //超出章节范围
                ToastUtil.show(R.string.last_chapter);
                return;

            case 7:
                //显示自定义消息
                ToastUtil.show((String) msg.obj);
                return;
        }
    }
}
