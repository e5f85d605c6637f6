/*
 * Applies a recommendation response to the slots after dismissing the waiting dialog. A non-empty
 * book list fills the slots in order. Slots past the list's end are blanked and removed from the
 * latest-book map, so any cover still loading for them is dropped. A null result shows a server
 * error, and other result types or an empty list show their message.
 */
package com.fenlatra.lite.ui.read;

import android.text.TextUtils;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.response.BookInfo;

final class RecommendDisplayTask implements Runnable
{
    final RecommendLoader loader;
    private final BookInfo.ParseResult result;

    RecommendDisplayTask(RecommendLoader loader, BookInfo.ParseResult result)
    {
        this.loader = loader;
        this.result = result;
    }

    @Override
    public final void run()
    {
        loader.activity.dismissDialog();

        if (this.result != null) {
            BookInfo.ParseResult result = this.result;

            if (result instanceof BookInfo.BookListResult) {
                BookInfo.BookListResult pr = (BookInfo.BookListResult) result;
                if (pr.books != null && !pr.books.isEmpty()) {
                    EndRecommendActivity act = loader.activity;

                    // Replaced only for a non-empty list, so a failed reload keeps the earlier
                    // books clickable.
                    act.recommendBooks = pr.books;
                    int length = Math.min(pr.books.size(), act.itemViews.size());

                    for (int index = 0; index < act.itemViews.size(); ++index) {
                        EndRecommendActivity.RecommendItem holder = act.itemHolders.get(index);

                        if (pr.books.size() > index) {
                            BookInfo.BookItem book = pr.books.get(index);
                            // A slot whose book is null or unnamed is skipped. It keeps its
                            // earlier title, cover and latest-book entry.
                            if (holder == null || book == null || TextUtils.isEmpty(book.name)) {
                                continue;
                            }

                            act.runOnUiThread(new TitleUpdateTask(act, holder, book));
                            // Starts one thread per book. CoverLoadTask's constructor records the
                            // book for this holder before the fetch begins.
                            new Thread(new CoverLoadTask(act, book, holder)).start();
                        } else {
                            // For example, with 4 books, slots 4 and 5 are cleared here.
                            holder.nameView.setText("");
                            holder.coverView.setImageBitmap(null);
                            CoverLoadTask.latestBooks.remove(holder);
                        }
                    }
                } else {
                    ToastUtil.show(pr.message);
                }
            } else {
                String errorMessage = this.result.message;
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtil.show(errorMessage);
                }
            }
        } else {
            ToastUtil.showResource(R.string.lite_server_exception);
        }
    }
}
