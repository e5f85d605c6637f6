/*
 * Extends the platform AlertDialog so that every button gets a click listener. It nests the
 * Builder that makes plain LiteDialog instances through AbstractDialogBuilder.
 */
package com.fenlatra.lite.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog. Build it with LiteDialog.Builder, or fill it directly (setTitle,
 * setView, setButton) before show().
 */
public class LiteDialog extends AlertDialog {

    public static class Builder extends AbstractDialogBuilder<Builder, LiteDialog> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected LiteDialog newDialog(Context context) {
            return new LiteDialog(context);
        }
    }

    public LiteDialog(Context context) {
        super(context);
    }

    /** A button that only closes the dialog when listener is null. */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        super.setButton(whichButton, text, listener != null ? listener : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
