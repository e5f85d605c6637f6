/*
 * Cancel handler for the book menu that dismisses the dialog and clears the fragment's dialog and
 * selected-book fields, so a later menu starts with no stale book.
 */
package com.fenlatra.lite.ui.follow;

import android.content.DialogInterface;

/**
 * Cancel button of the book menu.
 */
final class BookMenuCancelListener implements DialogInterface.OnClickListener {
    final FollowFragment fragment;

    BookMenuCancelListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        fragment.optionsDialog = null;
        fragment.selectedBook = null;
    }
}
