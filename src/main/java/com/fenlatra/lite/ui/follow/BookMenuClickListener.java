/*
 * Handles a tap on one option row of the book menu. It reads the selected book and the activity
 * from FollowFragment, closes the menu first, then picks a ShelfBookActions call by the tapped
 * view's id. Delete opens a confirmation dialog instead, whose buttons choose between deleting the
 * file and only taking the book off the shelf. Whichever option ran, the selected book is cleared
 * at the end.
 */
package com.fenlatra.lite.ui.follow;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.fenlatra.lite.dialog.LiteDialog;
import com.fenlatra.lite.ui.book.BookItem;
import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * Options of the book menu shown by FollowFragment.showBookMenu: stick, remind, shortcut, tallow
 * and delete, all on FollowFragment.selectedBook.
 */
final class BookMenuClickListener implements View.OnClickListener {
    final FollowFragment fragment;

    BookMenuClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final BookItem book = fragment.selectedBook;
        final Context context = fragment.getActivity();
        // The menu is dismissed even when the book or activity is gone, so a stale tap never
        // leaves it open.
        if (fragment.optionsDialog != null) {
            fragment.optionsDialog.dismiss();
            fragment.optionsDialog = null;
        }
        if (book == null || context == null) {
            return;
        }
        Object source = book.getSource();
        // Prefers the absolute path of the book's file on disk; when getSource returned the tag,
        // the raw getPath value is used.
        String path = source instanceof File ? ((File) source).getAbsolutePath() : book.getPath();
        int id = v.getId();
        if (id == R.id.opt_stick) {
            ShelfBookActions.toggleStick(context, book);
        } else if (id == R.id.opt_remind) {
            // Passes the opposite of the fragment's current reminder state, so this option
            // toggles.
            ShelfBookActions.setRemind(context, path, !fragment.remindOn);
        } else if (id == R.id.opt_shortcut) {
            ShelfBookActions.addShortcut(context, book);
        } else if (id == R.id.opt_tallow) {
            ShelfBookActions.setTallow(context, path, true);
            fragment.showTallowTip();
        } else if (id == R.id.opt_delete) {
            // The dialog's callbacks capture book and context, so clearing selectedBook below does
            // not affect a later button press.
            LiteDialog.Builder builder = new LiteDialog.Builder(context);
            builder.setTitle(context.getString(R.string.lite_delete_book_title));
            builder.setMessage(context.getString(R.string.lite_delete_book_message, book.getName()));
            // "Delete" also deletes the book's file; "Remove" only takes it off the shelf.
            builder.setPositiveButton(R.string.lite_delete_book_file, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShelfBookActions.deleteBook(context, book, true);
                }
            });
            builder.setNeutralButton(R.string.lite_remove_book, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShelfBookActions.deleteBook(context, book, false);
                }
            });
            builder.setNegativeButton(R.string.lite_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        fragment.selectedBook = null;
    }
}
