package com.baidu.shucheng91.browser.filebrowser;

import com.baidu.shucheng91.bookshelf.BookShelfCache;
import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * Renames the file chosen in the rename dialog (paths set by the listener that queued it), then
 * reloads the listing.
 */
final class RenameRunnable implements Runnable {
    final RenameConfirmListener renameListener;

    RenameRunnable(RenameConfirmListener renameConfirmListener) {
        this.renameListener = renameConfirmListener;
    }

    @Override
    public final void run() {
        FileBrowser browser = renameListener.browser;
        File from = new File(renameListener.renameFrom);
        File to = new File(renameListener.renameTo);
        if (from.renameTo(to)) {
            BookShelfCache.forget(from.getAbsolutePath());
            browser.handler.sendEmptyMessage(7020);
        } else {
            ToastUtil.showError(R.string.operation_error);
        }
        browser.handler.sendEmptyMessage(7030);
    }
}
