/*
 * Worker thread that extracts the entry at the activity's currentIndex, which onActivityResult has
 * already advanced. It stores entryName and entryPath on the activity before signalling its
 * handler.
 */
package com.baidu.shucheng91.browser.compressfile;

final class NextEntryThread extends Thread {
    final CompressFileActivity activity;

    NextEntryThread(CompressFileActivity compressFileActivity) {
        this.activity = compressFileActivity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        this.activity.entryName = this.activity.entries.get(this.activity.currentIndex).getName();
        if (this.activity.compressFile instanceof ZipCompressFile) {
            this.activity.entryPath = ((ZipCompressFile) this.activity.compressFile).extractEntryById(this.activity.entryName, this.activity.entries.get(this.activity.currentIndex).getPosition());
        } else {
            this.activity.entryPath = this.activity.compressFile.extractEntry(this.activity.entryName, false);
        }
        // The handler reads entryPath only after this message, so both fields must be written
        // first.
        this.activity.handler.sendEmptyMessage(0);
    }
}
