/*
 * Shows two chained dialogs. The first lists, by name, every BookItem held in the fragment's
 * shelfBooks. Picking one dismisses it and opens a second dialog for that book with two options.
 * Open goes through ShelfBookActions.openBook, and restore clears the book's tallow flag through
 * ShelfBookActions.setTallow.
 */
package com.fenlatra.lite.ui.follow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.book.BookListItem;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the books moved to the tallow area. A picked book can be opened or moved back to the shelf.
 */
final class TallowListDialog {

    private TallowListDialog() {
    }

    static void show(final FollowFragment fragment) {
        final Activity activity = fragment.getActivity();
        // No activity, or a missing or empty shelf list, means no dialog at all.
        if (activity == null || fragment.shelfBooks == null || fragment.shelfBooks.size() == 0) {
            return;
        }
        final List<BookItem> books = new ArrayList<BookItem>();
        for (BookListItem item : fragment.shelfBooks.getItems()) {
            // Entries that are null or wrap something other than a BookItem are left out, so the
            // names built below line up with books by index.
            if (item != null && item.getItem() instanceof BookItem) {
                books.add((BookItem) item.getItem());
            }
        }
        String[] names = new String[books.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = books.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.lite_tallow_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the picked row's position and the same position in books, e.g.
                        // the third name picks books.get(2).
                        showBookOptions(fragment, books.get(which));
                    }
                })
                .setNegativeButton(R.string.lite_cancel, null)
                .show();
    }

    static void showBookOptions(final FollowFragment fragment, final BookItem book) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The order of the two options fixes which below: 0 opens, 1 restores.
        String[] options = {activity.getString(R.string.lite_tallow_open),
                activity.getString(R.string.lite_tallow_restore)};
        new AlertDialog.Builder(activity)
                .setTitle(book.getName())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            ShelfBookActions.openBook(fragment, book);
                        } else {
                            // The activity serves as the context for the broadcast that setTallow
                            // sends.
                            ShelfBookActions.setTallow(activity, book.getPath(), false);
                        }
                    }
                })
                .show();
    }
}
