/*
 * Adds nothing to DialogBuilder.AlertDialogBuilder; chained setters return that parent type, not
 * this class.
 */
package com.fenlatra.lite.dialog.alert;

import android.content.Context;

import com.fenlatra.lite.dialog.DialogBuilder;

/** The alert builder as imported from dialog.alert; see DialogBuilder.AlertDialogBuilder. */
public class AlertDialogBuilder extends DialogBuilder.AlertDialogBuilder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
