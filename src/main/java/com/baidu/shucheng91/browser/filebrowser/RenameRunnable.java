package com.baidu.shucheng91.browser.filebrowser;

/**
 * Holds the listener that queued it through postRunnable.
 */
final class RenameRunnable implements Runnable {
    final RenameConfirmListener renameListener;

    RenameRunnable(RenameConfirmListener renameConfirmListener) {
        this.renameListener = renameConfirmListener;
    }

    @Override
    public final void run() {
    }
}
