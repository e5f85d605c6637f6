/*
 * Shows the reading-history page: a top bar and a swipe-refresh list whose adapter is filled by a
 * HistoryAsyncTaskLoader through LoaderManager. onCreateView builds the views and wires the click,
 * scroll and top-bar listeners. onActivityCreated then creates the cover loader, the book opener
 * and the adapter and starts the loader, so it relies on the list strip that onCreateView made.
 * The package-visible coverLoader and favoriteHelper are read by the listener classes in this
 * package, and onDestroyView releases the views, clears the adapter and cancels cover loads.
 */
package com.fenlatra.lite.ui.history;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.shucheng91.favorite.HistoryOpener;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.image.BookCoverLoader;
import com.fenlatra.lite.image.DrawableLoader;
import com.fenlatra.lite.ui.NoOpClickListener;
import com.fenlatra.lite.ui.TemplateFragment;
import com.fenlatra.lite.ui.book.BookListAdapter;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.emptyview.NoneStripView;
import com.fenlatra.lite.widget.list.ListStrip;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;
import com.fenlatra.lite.widget.multitype.ItemActionListener;
import com.fenlatra.lite.widget.topbar.TopBar;

import java.util.List;

public class HistoryFragment extends TemplateFragment {
	// Top bar event listener
	private TopBar.TopBarCallback topBarListener = new HistoryTopBarListener(this);
	// Book cover image load
	DrawableLoader coverLoader;
	private SwipeRefreshListStrip listStrip;
	/**
	 * Set to null in onDestroyView, so a load result that arrives later is not applied to a dead
	 * view.
	 */
	private BookListAdapter historyAdapter;
	private TopBar topBar;
	// Book open helper
	HistoryOpener favoriteHelper;

	// ListStrip events listener
	private AdapterView.OnItemClickListener itemClickListener = new HistoryItemClickListener(this);
	private ListStrip.ListStripListener stripListener = new HistoryStripListener(this);
	private ItemActionListener coverCallback = new HistoryCoverListener(this);

	/**
	 * Applies a loaded drawable only while the cover still shows the requested key; the loading
	 * flag is passed on to setShowBookName.
	 */
	final class CoverImageCallback implements DrawableLoader.Callback {
		private BookCover cover;

		public CoverImageCallback(BookCover cover) {
			this.cover = cover;
		}

		@Override
		public final void onLoaded(String key, boolean loading, Drawable drawable) {
			if (cover != null && cover.matchesBookUri(key)) {
				cover.setShowBookName(loading);
				cover.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Creates a HistoryAsyncTaskLoader on demand; when a list arrives, it toggles the empty strip
	 * and hands the items to the adapter.
	 */
	final class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<BookListItem>> {

		@Override
		public final void onLoadFinished(Loader<List<BookListItem>> loader, List<BookListItem> data) {
			List<BookListItem> items = data;
			if (listStrip != null) {
				// A null list and an empty list both show the empty strip, and the adapter still
				// receives the null.
				if (items == null || items.isEmpty()) {
					listStrip.showNoneStrip();
				} else {
					listStrip.hideNoneStrip();
				}
			}
			if (historyAdapter != null) {
				historyAdapter.setItems(items);
				historyAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public final Loader<List<BookListItem>> onCreateLoader(int id, Bundle args) {
			return new HistoryAsyncTaskLoader(getActivity());
		}

		@Override
		public final void onLoaderReset(Loader<List<BookListItem>> loader) {
		}

	}

	/**
	 * The page that opened this one (the Mine tab page); it gets this page's back and refresh
	 * events.
	 */
	public final void setParentFragment(TemplateFragment parent) {
		setListener(parent);
	}

	/**
	 * Has the same effect as setParentFragment, since both hand the parent to setListener.
	 */
	public final void setTemplateFragment(TemplateFragment parent) {
		setListener(parent);
	}

	@Override
	public final void onAlert(String msg) {
	}

	@Override
	public final void onMessage(String msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Create content view, it has the top bar and swipe list strip.
		View fragmentView = inflater.inflate(R.layout.lite_layout_fm_history, container, false);
		// Intercept click events on the root view.
		NoOpClickListener listener = new NoOpClickListener();
		fragmentView.setOnClickListener(listener);
		// Initialize top bar
		View customView = fragmentView.findViewById(R.id.top_bar);
		topBar = new TopBar(customView);
		topBar.setTitle(R.string.lite_history);
		topBar.setCallback(topBarListener);
		// Initialize strip
		listStrip = (SwipeRefreshListStrip) fragmentView.findViewById(R.id.listStrip);
		listStrip.setNoneStrip(new NoneStripView(getActivity(), R.layout.lite_layout_strip_none_history));
		listStrip.setOnItemClickListener(itemClickListener);
		listStrip.setOnListStripListener(stripListener);
		View footer = View.inflate(getActivity(), R.layout.lite_layout_main_space_footer, null);
		// A spacer footer goes under the last row.
		listStrip.addFooterView(footer, -1);
		return wrapView(fragmentView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An existing cover loader is kept; the field is only set to null in onDestroyView.
		if (coverLoader == null) {
			coverLoader = new BookCoverLoader(getActivity());
		}
		favoriteHelper = new HistoryOpener(getActivity());
		historyAdapter = new BookListAdapter(getActivity());
		historyAdapter.setItemActionListener(coverCallback);
		listStrip.setAdapter(historyAdapter);
		// initLoader with id 0 reuses an existing loader when the fragment is recreated,
		// delivering its last result instead of loading again.
		getLoaderManager().initLoader(0, null, new HistoryLoaderCallbacks());
	}

	@Override
	public void onDestroyView() {
		topBar = null;
		if (listStrip != null) {
			// Views are released first, then the adapter is cleared and cover loads are cancelled,
			// and super runs last.
			listStrip.releaseViews();
			listStrip = null;
		}
		if (historyAdapter != null) {
			historyAdapter.setItems(null);
			historyAdapter = null;
		}
		if (coverLoader != null) {
			// Cancelling pending loads stops callbacks from touching covers after the view is
			// gone.
			coverLoader.cancel();
			coverLoader = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
