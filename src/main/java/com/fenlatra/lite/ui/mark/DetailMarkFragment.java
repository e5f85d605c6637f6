/*
 * Shows a book's bookmarks in a swipe-refresh list and lets the user delete one after confirming.
 * onActivityCreated sets up the adapter and starts loader 0 with the fragment's arguments; the
 * callbacks create a DetailMarkAsyncTaskLoader, then push each result into the adapter and toggle
 * the empty-state strip. Deleting a mark removes it from the read-mark store and tells loader 0
 * its content changed, so the list is loaded again.
 */
package com.fenlatra.lite.ui.mark;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.shucheng91.BaseFragment;
import com.baidu.shucheng91.favorite.FavoriteOpener;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.common.DialogBuilder;
import com.fenlatra.lite.widget.strip.NoneStripView;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;

import java.util.List;

public class DetailMarkFragment extends BaseFragment {
    /**
     * Created in onActivityCreated and cleared in onDestroyView; results arriving after that are
     * not shown.
     */
    MarkAdapter adapter;
    FavoriteOpener opener;
    private SwipeRefreshListStrip listStrip;

    private AdapterView.OnItemClickListener itemClickListener = new MarkItemClickListener(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new MarkItemLongClickListener(this);


    /**
     * 书签细节界面布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lite_layout_fm_bookmark, container, false);
        listStrip = ((SwipeRefreshListStrip) rootView.findViewById(R.id.listStrip));

        // Empty-state view shown when the loader returns no items.
        NoneStripView noneStrip = new NoneStripView(getActivity(), R.layout.lite_layout_strip_none_note);
        listStrip.setNoneStrip(noneStrip);

        listStrip.setOnItemClickListener(itemClickListener);
        listStrip.setOnItemLongClickListener(itemLongClickListener);

        if (listStrip != null) {
            listStrip.setBackgroundColor(listStrip.getResources().getColor(R.color.lite_catalog_background));
        }
        return rootView;
    }

    /**
     * 弹出删除书签确认框
     */
    static void showDeleteDialog(DetailMarkFragment fragment, FavoriteBook markBook) {
        // The positive button hands the fragment and the mark to MarkDeleteListener; the negative
        // button gets only the fragment.
        DialogBuilder builder = new DialogBuilder(fragment.getActivity());
        builder.setMessage(R.string.lite_bookmark_tips_delete);
        builder.setPositiveButton(R.string.lite_opt_delete, new MarkDeleteListener(fragment, markBook));
        builder.setNegativeButton(R.string.lite_cancel, new MarkCancelListener(fragment));
        builder.show();
    }

    /**
     * 长按书签：确认后删除
     */
    final void onBookmarkLongClick(FavoriteBook markBook) {
        showDeleteDialog(this, markBook);
    }

    /**
     * 删除书签
     */
    public final void deleteBookmark(FavoriteBook markBook) {
        // A store is opened just for this delete and closed afterwards.
        ReadMarkStore markStore = null;
        try {
            markStore = new ReadMarkStore();
            markStore.openDatabase();
            if (markBook != null) {
                String filePath = markBook.getCoverUrl();
                markBook.getLastChapter();
                // The row is matched by path plus sort order, extra, update time, unread count and
                // progress; a null mark skips the delete.
                markStore.deleteChapterMark(filePath, markBook.getSortOrder(), markBook.getExtra(), markBook.getUpdateTime(), markBook.getUnreadCount(), markBook.getProgress());
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            // Closing is guarded by isOpen, because an exception may have occurred before or while
            // opening.
            if ((markStore != null) && (markStore.isOpen())) {
                markStore.close();
            }
            // Runs in finally, so loader 0 is told to reload even when the delete failed or the
            // mark was null.
            getLoaderManager().getLoader(0).onContentChanged();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.opener = new FavoriteOpener(getActivity());

        this.adapter = new MarkAdapter(getActivity());
        this.listStrip.setAdapter(this.adapter);

        LoaderManager supportLoaderManager = getLoaderManager();
        android.os.Bundle args = getArguments();
        // Loader id 0 must match the id used in deleteBookmark; the fragment's arguments carry
        // type, filePath, bookId and url for the loader.
        supportLoaderManager.initLoader(0, args, new BookmarkLoaderCallbacks());
    }

    @Override
    public void onDestroyView() {
        // Views are released before the adapter is dropped; onLoadFinished checks both for null,
        // so a late result touches neither.
        if (this.listStrip != null) {
            this.listStrip.releaseViews();
            this.listStrip = null;
        }
        this.adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    final class BookmarkLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public final Loader<List<MarkListItem>> onCreateLoader(int id, Bundle args) {
            DetailMarkAsyncTaskLoader loader = new DetailMarkAsyncTaskLoader(getActivity());
            loader.setArguments(args);
            return loader;
        }


        @Override
        public final void onLoadFinished(Loader loader, Object o) {
            // A null or empty list shows the empty-state strip; otherwise the strip is hidden.
            List list = (List) o;
            if (listStrip != null) {
                if ((list != null) && (!list.isEmpty())) {
                    DetailMarkFragment.this. listStrip.hideNoneStrip();
                } else {
                    DetailMarkFragment.this.listStrip.showNoneStrip();
                }
            }

            // The adapter gets the list as is, null included.
            if (adapter != null) {
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }
        }


        public BookmarkLoaderCallbacks() {
        }

        /**
         * Nothing is released on reset; the adapter keeps its last items.
         */
        @Override
        public final void onLoaderReset(Loader loader) {
        }
    }
}
