/*
 * A LiteDialog subclass whose nested Builder's newDialog returns a LiteAlertDialog, so create()
 * and show() give this type; it adds no behaviour of its own.
 */
package com.fenlatra.lite.dialog;

import android.content.Context;

/** An alert dialog of the app, built with LiteAlertDialog.Builder; see LiteDialog. */
public class LiteAlertDialog extends LiteDialog {

    public static class Builder extends AbstractDialogBuilder<Builder, LiteAlertDialog> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected LiteAlertDialog newDialog(Context context) {
            return new LiteAlertDialog(context);
        }
    }

    public LiteAlertDialog(Context context) {
        super(context);
    }
}
