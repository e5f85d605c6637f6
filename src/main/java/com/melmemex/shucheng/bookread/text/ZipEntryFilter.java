/*
 * Accepts an archive entry when the viewer's isTextFile approves its name exactly as stored in the
 * archive, with no case change applied here.
 */
package com.melmemex.shucheng.bookread.text;

import com.baidu.shucheng91.file.zip.EntryFilter;

final class ZipEntryFilter implements EntryFilter {
    final ViewerActivity activity;
    ZipEntryFilter(ViewerActivity viewerActivity) {
        super();
        activity = viewerActivity;
    }
    
    @Override
    public final boolean accept(lib.archive.zip.entry.ZipEntryInfo entry) {
        String name = entry.getName();
        return activity.isTextFile(name);
    }
}
