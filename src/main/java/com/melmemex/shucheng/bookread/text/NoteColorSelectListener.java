/*
 * Applies the color picked in the note color dialog. The choice index is stored in the current
 * note's read count and saved, and it becomes the settings' note color index even when no note is
 * current. Notes are then reloaded before the relayout and redraw. Finally the editing flag, the
 * current favorite and the popup-showing flag are cleared, the same cleanup the cancel path does.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.DialogInterface;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.favorite.model.ReadRecord;

final class NoteColorSelectListener implements android.content.DialogInterface.OnClickListener {

    final NoteColorClickListener parent;

    NoteColorSelectListener(NoteColorClickListener colorListener) {
        parent = colorListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReadRecord readRecord = parent.handler.activity.textDraw.getCurrentNote();
        if (readRecord != null) {
            readRecord.setReadCount(which);
            TextViewerActivity.saveNoteColor(readRecord);
        }
        parent.handler.activity.settings.setNoteColorIndex(which);
        parent.handler.activity.textDraw.setBookNotes();
        parent.handler.activity.textDraw.refreshLayout();
        parent.handler.activity.textDraw.invalidate();
        parent.handler.activity.textDraw.setNoteEditing(false);
        ApplicationInit.setCurrentFavorite(null);
        dialog.dismiss();
        parent.handler.activity.textDraw.setPopWndShowing(false);
        System.gc();
    }

}
