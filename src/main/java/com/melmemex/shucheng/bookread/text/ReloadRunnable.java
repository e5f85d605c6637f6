/*
 * Runnable that opens the chapter screen through the activity and prints any Exception instead of
 * letting it propagate.
 */
package com.melmemex.shucheng.bookread.text;

/**
 * 在子线程中打开章节，异常时打印堆栈
 */
final class ReloadRunnable implements Runnable {

    final TextViewerActivity activity;

    ReloadRunnable(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Catching here keeps an Exception from ending the thread that runs this task.
        try {
            activity.openChapterActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
