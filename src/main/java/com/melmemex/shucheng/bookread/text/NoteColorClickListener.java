package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.DialogBuilder;

/**
 * Color button of the edit-note popup. It closes the popup and offers a single-choice color list,
 * preselecting the current note's color index (kept as its read count, as the notes are loaded).
 */
final class NoteColorClickListener implements android.view.View.OnClickListener {

    final ReaderMessageHandler handler;

    NoteColorClickListener(ReaderMessageHandler messageHandler) {
        handler = messageHandler;
    }

    @Override
    public final void onClick(View v) {
        handler.activity.popupWindowOne.dismiss();
        (new DialogBuilder.AlertDialogBuilder(handler.activity)).setTitle(R.string.note_color).setSingleChoiceItems(R.array.list_note_color_label, handler.activity.textDraw.getCurrentNote().getReadCount(), new NoteColorSelectListener(this)).setOnCancelListener(new NoteEditCancelListener(this)).setNegativeButton(R.string.cancel, new DialogDismissListener(this)).create().show();
    }
}
