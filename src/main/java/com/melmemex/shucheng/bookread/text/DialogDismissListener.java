/*
 * Negative button of the note color dialog: it only dismisses the dialog, leaving the note, its
 * color and every editing flag as they were.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener {

    final NoteColorClickListener parent;

    DialogDismissListener(NoteColorClickListener colorListener) {
        parent = colorListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
