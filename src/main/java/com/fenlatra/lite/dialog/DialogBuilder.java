/*
 * Pairs the app's plain dialog class with its builder. AlertDialogBuilder passes the context to
 * AbstractDialogBuilder, and its newDialog makes a DialogBuilder, which LoadingDialog extends.
 */
package com.fenlatra.lite.dialog;

import android.content.Context;

/**
 * The dialog made by DialogBuilder.AlertDialogBuilder (title, message or view, items, buttons).
 * It is a LiteDialog, so dismiss, cancel, isShowing and setOnDismissListener are the dialog's own.
 */
public class DialogBuilder extends LiteDialog {

    public static class AlertDialogBuilder extends AbstractDialogBuilder<AlertDialogBuilder, DialogBuilder> {
        public AlertDialogBuilder(Context context) {
            super(context);
        }

        @Override
        protected DialogBuilder newDialog(Context context) {
            return new DialogBuilder(context);
        }
    }

    public DialogBuilder(Context context) {
        super(context);
    }
}
