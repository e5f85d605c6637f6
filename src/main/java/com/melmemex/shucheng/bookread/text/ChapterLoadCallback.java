/*
 * Once the book has been added through PtlBookAccess, opens the stored chapter path in the owning
 * listener's activity through the static TextViewerActivity.openChapterFromPath.
 */
package com.melmemex.shucheng.bookread.text;

import com.fenlatra.lite.js.ptl.PtlBookAccess;

final class ChapterLoadCallback implements PtlBookAccess.BookAddCallback {
    final TextViewerActivity.MenuActionListener owner;
    private final String chapterPath;
    ChapterLoadCallback(TextViewerActivity.MenuActionListener listener, String path) {
        owner = listener;
        chapterPath = path;
    }

    @Override
    public final void onFinished() {
        TextViewerActivity.openChapterFromPath(owner.activity, chapterPath);
    }
}
