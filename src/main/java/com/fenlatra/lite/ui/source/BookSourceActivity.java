/*
 * Shows the alternative sources for one chapter of a book. onCreate builds the top bar, the list
 * strip and a SourceAdapter, and wires in the helper listeners held in fields. onPostCreate then
 * shows the wait strip and starts loader 0, whose callbacks take the book id, site id, chapter
 * name and mixed chapter id from the launching intent. When BookSourceAsyncTaskLoader finishes,
 * its rows go to the adapter, or the secondary strip appears if the load failed. onDestroy nulls
 * the views, the adapter and the image loader, so callbacks and listeners null-check them.
 */
package com.fenlatra.lite.ui.source;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.preread.menu.NightResourceResolver;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.image.DrawableLoader;
import com.fenlatra.lite.image.SiteImageLoader;
import com.fenlatra.lite.widget.list.ListStrip;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;
import com.fenlatra.lite.widget.multitype.ItemActionListener;

public class BookSourceActivity extends BaseActivity {

	private SwipeRefreshListStrip listStrip;
	private View topBar;
	private SourceAdapter adapter;

	/**
	 * Package-visible so CoverLoadListener can load covers through it. onCreate creates it only
	 * when it is unset, and onDestroy sets it back to null.
	 */
	DrawableLoader imageLoader;

	/**
	 * Each listener is built at field initialization and only stores this activity, so it can be
	 * attached once onCreate has the views.
	 */
	private View.OnClickListener backClickListener = new BackClickListener(this);

	private ItemActionListener coverListener = new CoverLoadListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(
			this);

	private ListStrip.ListStripListener listStripListener = new SourceStripListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(applyBackground(
				View.inflate(this, R.layout.lite_layout_source, null),
				R.color.lite_catalog_background));
		CommonUtils.hideNavigationBar(getWindow().getDecorView());

		if (imageLoader == null)
			imageLoader = new SiteImageLoader(this);

		// The night-aware colour resource id is resolved first and then turned into a colour value
		// for the top bar.
		int actionbarColor = NightResourceResolver.resolveNightResource(this,
				R.color.lite_menu_background, true);

		topBar = findViewById(R.id.top_bar);
		topBar.setBackgroundColor(getResources().getColor(actionbarColor));

		ImageView back = (ImageView) topBar.findViewById(R.id.back);
		back.setImageResource(NightResourceResolver.resolveNightResource(this,
				R.drawable.lite_icon_back_selector, true));
		back.setOnClickListener(backClickListener);

		findViewById(R.id.right).setVisibility(View.GONE);

		listStrip = (SwipeRefreshListStrip) findViewById(R.id.listStrip);
		listStrip.setOnItemClickListener(itemClickListener);
		listStrip.setOnListStripListener(listStripListener);
		adapter = new SourceAdapter(this);
		listStrip.setAdapter(adapter);
		listStrip.setPrimaryWaitStripBackgroungColor(R.color.lite_catalog_background);

		adapter.setItemActionListener(coverListener);
	}

	/**
	 * Keeps the intent values so onCreateLoader can hand them to a new loader whenever the
	 * LoaderManager asks for one.
	 */
	final class SourceLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<SourceLoadResult> {

		private String bookId;
		private String siteId;
		private String chapterName;
		private int mixedChapterId;

		@Override
		public final Loader<SourceLoadResult> onCreateLoader(int id,
				Bundle args) {
			return new BookSourceAsyncTaskLoader(BookSourceActivity.this,
					bookId, siteId, chapterName, mixedChapterId);
		}

		@Override
		public final void onLoadFinished(Loader<SourceLoadResult> loader,
				SourceLoadResult result) {
			// These fields are null once onDestroy has run, so each access is guarded.
			if (listStrip != null) {
				listStrip.hideSecondaryStrip();
				listStrip.hidePrimaryWaitStrip();
			}

			// A null or failed result leaves the adapter's existing rows untouched and only shows
			// the secondary strip.
			if (result == null || !result.isSuccess()) {
				if (listStrip != null) {
					listStrip.showSecondaryStrip();
				}
			} else {
				if (adapter != null) {
					adapter.setItems(result.getItems());
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public final void onLoaderReset(Loader<SourceLoadResult> loader) {
		}

		public SourceLoaderCallbacks(String bookId, String siteId,
				String chapterName, int mixedChapterId) {
			this.bookId = bookId;
			this.siteId = siteId;
			this.chapterName = chapterName;
			this.mixedChapterId = mixedChapterId;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The wait strip shows here before the load starts, and onLoadFinished hides it again.
		if(listStrip!=null){
			listStrip.showPrimaryWaitStrip();
		}

		// SourceStripListener also looks up loader id 0 on refresh, so the two ids must change
		// together. A missing mixedChapterId extra defaults to 0.
		getSupportLoaderManager().initLoader(0, null,
				new SourceLoaderCallbacks(getIntent().getStringExtra("markBookId"),
						getSiteId(), getIntent().getStringExtra("chapterName"),getIntent().getIntExtra("mixedChapterId", 0)));
	}

	final String getSiteId() {
		return getIntent().getStringExtra("markSiteId");
	}

	/**
	 * Returns -1 when the intent has no chapterIndex.
	 */
	protected final int getChapterIndex() {
		return getIntent().getIntExtra("chapterIndex", -1);
	}

	protected final String getBookName() {
		return getIntent().getStringExtra("markBookName");
	}

	@Override
	protected void onDestroy() {
		topBar = null;
		if (listStrip != null) {
			listStrip.releaseViews();
			listStrip = null;
		}
		adapter = null;
		if (imageLoader != null) {
			imageLoader.cancel();
			imageLoader = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ItemClickListener uses request code 1000 to open ShopDetailActivity. A RESULT_OK from
		// that screen closes this one as well.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			finish();
		}
	}

}
