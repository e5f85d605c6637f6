/*
 * Carries out a chapter jump for a ChapterJumpTask in one of two ways: it turns the page inside
 * the current text view, or it reopens TextViewerActivity on another chapter file. The flags
 * autoLoad, autoPlay, autoPlaybook and pageIndex all come from the owning task, and the new
 * chapter's metadata travels as intent extras.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.shucheng91.bookread.text.textpanel.PanelState;
import com.fenlatra.lite.storage.Chapter;

final class ChapterJumpRunnable implements Runnable {
    final TextViewerActivity.ChapterJumpTask owner;
    private final Chapter chapter;
    private final String path;
    ChapterJumpRunnable(TextViewerActivity.ChapterJumpTask task, Chapter chapter, String chapterPath) {
        owner = task;
        this.chapter = chapter;
        path = chapterPath;
    }

    @Override
    public final void run() {
        // Turns the page in place only when all four conditions hold. A fresh PanelState carries
        // the auto-play flags to the page that is drawn next.
        if (!owner.activity.canOpenInTextViewer(owner.autoPlaybook) && owner.activity.textDraw != null && owner.activity.textDraw.canTurnPage() && owner.autoLoad) {
            owner.activity.pageMarker = new PanelState(null);
            owner.activity.pageMarker.setAutoPlaybook(owner.autoPlaybook);
            owner.activity.pageMarker.setAutoPlay(owner.autoPlay);
            // A pageIndex of -2 turns with argument 2 and -1 turns with argument 1. Any other
            // value turns no page but still returns.
            switch (owner.pageIndex) {
                case -2:
                    owner.activity.textDraw.turnPage(2);
                    break;
                case -1:
                    owner.activity.textDraw.turnPage(1);
                default:
            }
            return;
        }
        if (owner.activity.loadSequence != null) {
            // A -2 jump that reloads increments the shared load counter before the reload begins.
            if (owner.pageIndex == -2) {
                owner.activity.loadSequence.getAndIncrement();
            }
        }
        // With no chapter or an empty path nothing is reopened, although the counter may already
        // have moved.
        if (chapter == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent i = new Intent(owner.activity, TextViewerActivity.class);
        i.putExtra("markFromBDLChapter", true);
        i.putExtra("markBookName", owner.activity.getBookName());
        i.putExtra("chapterName", chapter.getName());
        i.putExtra("absolutePath", path);
        i.putExtra("chapterIndex", chapter.getIndex());
        i.putExtra("chapterSourceUrl", owner.activity.getChapterSourceUrl());
        i.putExtra("markSiteId", owner.activity.getSiteId());
        i.putExtra("markBookId", owner.activity.getBookId());
        i.putExtra("key_auto_scroll", owner.autoPlay);
        i.putExtra("key_auto_playbook", owner.autoPlaybook);
        i.putExtra("key_jump_state", owner.pageIndex);
        owner.activity.reloadWithIntent(null, i);
    }
}
