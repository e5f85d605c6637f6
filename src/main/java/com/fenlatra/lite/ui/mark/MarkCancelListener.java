/*
 * Dialog click listener holding a DetailMarkFragment; its onClick body is empty, so a press runs
 * no code here.
 */
package com.fenlatra.lite.ui.mark;

import android.content.DialogInterface;

final class MarkCancelListener implements DialogInterface.OnClickListener {

    final DetailMarkFragment fragment;

    MarkCancelListener(DetailMarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
