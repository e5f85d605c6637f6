package com.baidu.shucheng91.browser.filebrowser;

import com.baidu.shucheng91.bookshelf.BookShelfCache;
import com.baidu.shucheng91.browser.adapter.FileItem;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

final class DeleteFileThread extends Thread {
    final DeleteFileListener listener;

    DeleteFileThread(DeleteFileListener deleteFileListener) {
        listener = deleteFileListener;
    }

    @Override
    public final void run() {
        // Works on path strings, and the queue belongs to this run only.
        Queue linkedBlockingQueue = new LinkedBlockingQueue();
        // Whole-search items carry full paths, while otherwise the item name is joined onto
        // currentDir.
        String path = listener.browser.wholeSearch ? listener.browser.displayItems.get(listener.browser.selectedItem).getPath() : listener.browser.currentDir + "/" + listener.browser.displayItems.get(listener.browser.selectedItem).getName();
        linkedBlockingQueue.add(path);
        // Walk the tree breadth-first, queueing each directory again after its children
        while (!linkedBlockingQueue.isEmpty() && !listener.browser.autoSelect) {
            int length;
            String str = (String) linkedBlockingQueue.remove();
            File file = new File(str);
            BookShelfCache.forget(path);
            if (file.isDirectory()) {
                String[] list = file.list();
                if (list == null) {
                    length = 0;
                } else {
                    length = list.length;
                }
                // Empty or unlistable directories, where list() returns null, are not requeued,
                // which lets the queue drain.
                if (length != 0) {
                    for (String str2 : list) {
                        linkedBlockingQueue.add(new StringBuilder(String.valueOf(file.getAbsolutePath())).append("/").append(str2).toString());
                    }
                    linkedBlockingQueue.add(file.getAbsolutePath());
                    continue;
                }
            }
            // A file, or a folder whose entries are gone, is deleted now. The walk stops at the
            // first entry that cannot be deleted, so its folder is not requeued forever.
            if (!file.delete() && file.exists()) {
                break;
            }
        }
        // The listing is reloaded through 7030 whether or not the walk finished.
        listener.browser.handler.sendEmptyMessage(7030);
    }
}
