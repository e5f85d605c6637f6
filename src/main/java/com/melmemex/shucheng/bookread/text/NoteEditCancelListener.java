/*
 * Runs when the note color dialog is cancelled rather than answered: it clears note editing, the
 * current favorite and the popup-showing flag, and saves no color.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.DialogInterface;

import com.baidu.shucheng91.ApplicationInit;

final class NoteEditCancelListener implements android.content.DialogInterface.OnCancelListener {

    final NoteColorClickListener parent;

    NoteEditCancelListener(NoteColorClickListener colorListener) {
        parent = colorListener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        parent.handler.activity.textDraw.setNoteEditing(false);
        ApplicationInit.setCurrentFavorite(null);
        dialog.dismiss();
        parent.handler.activity.textDraw.setPopWndShowing(false);
        System.gc();
    }

}
