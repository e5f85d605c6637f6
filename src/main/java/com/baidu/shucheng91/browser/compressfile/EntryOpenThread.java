/*
 * Worker thread that extracts the entry at a fixed index into the activity's sorted entries. It
 * stores entryName and entryPath on the activity and then sends an empty message so the handler
 * opens a viewer.
 */
package com.baidu.shucheng91.browser.compressfile;

final class EntryOpenThread extends Thread {
    final CompressFileActivity activity;
    private final int position;

    EntryOpenThread(CompressFileActivity compressFileActivity, int i) {
        this.activity = compressFileActivity;
        this.position = i;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        this.activity.entryName = this.activity.entries.get(this.position).getName();
        // Zip archives are extracted by name plus the entry's recorded position; other types call
        // extractEntry without overwriting.
        if (this.activity.compressFile instanceof ZipCompressFile) {
            this.activity.entryPath = ((ZipCompressFile) this.activity.compressFile).extractEntryById(this.activity.entryName, this.activity.entries.get(this.position).getPosition());
        } else {
            this.activity.entryPath = this.activity.compressFile.extractEntry(this.activity.entryName, false);
        }
        this.activity.handler.sendEmptyMessage(0);
    }
}
