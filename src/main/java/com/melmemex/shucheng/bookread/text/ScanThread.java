/*
 * Runs the owner activity's resolveReadPath on a separate thread instead of the thread that starts
 * it.
 */
package com.melmemex.shucheng.bookread.text;

final class ScanThread extends Thread {
    final ViewerActivity.MessageHandler owner;
    ScanThread(ViewerActivity.MessageHandler handler) {
        super();
        owner = handler;
    }

    @Override
    public final void run() {
        owner.activity.resolveReadPath();
    }
}
