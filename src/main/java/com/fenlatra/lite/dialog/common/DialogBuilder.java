/*
 * Adds nothing to its parent builder; chained setters return the parent type, not this class.
 */
package com.fenlatra.lite.dialog.common;

import android.content.Context;

/** The alert builder as imported from dialog.common; see com.fenlatra.lite.dialog.DialogBuilder. */
public class DialogBuilder extends com.fenlatra.lite.dialog.DialogBuilder.AlertDialogBuilder {

    public DialogBuilder(Context context) {
        super(context);
    }
}
