/*
 * Handles the confirm button of a text-input dialog: the trimmed text is passed with the keyword,
 * ratio and type to the activity's saveReadProgress, and the outcome is reported through an
 * optional ValueHolder.
 */
package com.baidu.shucheng91;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class InputDialogClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    private final EditText input;
    private final String keyword;
    /**
     * Always 0, since the constructor takes no offset.
     */
    private final long startOffset;
    private final float ratio;
    private final int type;
    private final ValueHolder callback;

    InputDialogClickListener(BaseActivity activity, EditText input, String keyword,
                             float ratio, int type, ValueHolder callback) {
        this.activity = activity;
        this.input = input;
        this.keyword = keyword;
        startOffset = 0L;
        this.ratio = ratio;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString().trim();
        // Input such as "  " trims to empty and returns without saving or touching the callback.
        if (value.length() == 0) {
            return;
        }
        int result = activity.saveReadProgress(keyword, value, startOffset, ratio, type);
        // A result of 1 stores 1 in the holder, -1 resets it, and any other result leaves it
        // unchanged; a null holder skips reporting.
        if (callback != null) {
            if (result == 1) {
                callback.setValue(Integer.valueOf(1));
            } else if (result == -1) {
                callback.reset();
            }
        }
    }
}
