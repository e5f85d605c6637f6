/*
 * Shows a book's chapter list and opens the chosen chapter in the text viewer. After post-creation
 * a delayed message goes to a handler built with this activity, and static helpers take the
 * activity to build the adapter and chapter store, label the whole-book download button and start
 * a catalog loader thread. The loader fills the list either from a replacement catalog or from all
 * stored chapters; in the latter case a second thread then appends more chapters. Each result is
 * posted back with runOnUiThread. chapterManager and chapters are shared across these threads, and
 * onDestroy clears the store and nulls the field, so workers that read it later do nothing.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.config.LiteConfig;
import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.store.ChapterIndexStore;
import com.fenlatra.lite.util.SizeFormatter;

import java.util.ArrayList;

/**
 * 书籍章节目录界面
 *
 */
public class BdlContentActivity extends ContentActivity
{
	/**
	 * Intent extra name. When true, the loader uses replaceChapters, and a click saves the loaded
	 * list and always opens the tapped chapter.
	 */
	public static String replaceCatalogKey = "replace_catalog";
	ChapterListAdapter chapterAdapter;
	BdlChapterStore chapterManager;
	Handler handler = new ContentHandler(this);
	/**
	 * Created on the first whole-book download click and reused afterwards.
	 */
	ChapterAdvancer chapterPanel;

	private ChapterAdvancer.AdvanceListener viewListener = new ActivityDownloadListener(this);

	/* *
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
	 *            null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Message 0 is sent to ContentHandler 5 ms after post-creation completes.
		handler.sendEmptyMessageDelayed(0, 5);
	}

	static void onLoadStart()
	{
	}

	static void initChapterAdapter(BdlContentActivity activity)
	{
		activity.chapterAdapter = new ChapterListAdapter(activity, activity.getBookId());
	}

	/**
	 * 创建章节数据，更新整本下载按钮，并在后台加载目录
	 */
	static void initChapterStore(BdlContentActivity activity)
	{
		// The store is keyed by book id and site id, and its total count feeds the button label
		// below.
		activity.chapterManager = new BdlChapterStore(activity.getBookId(), activity.getSiteId());
		if (activity.downloadButton != null)
		{
			// If the file path is already in the chapter index, the whole book counts as
			// downloaded and the button is disabled. Otherwise the label shows average chapter
			// size times chapter count; for example, 20,000 with 300 chapters passes 6,000,000 to
			// the formatter.
			if (ChapterIndexStore.getInstance().contains(activity.getFilePath()))
			{
				activity.downloadButton.setText(R.string.lite_downloaded_whole_book);
				activity.downloadButton.setEnabled(false);
			} else
			{
				activity.downloadButton.setText(activity.getString(R.string.lite_download_whole_book) + " "
						+ SizeFormatter.format(LiteConfig.getInstance().getAverageChapterSize() * activity.chapterManager.getTotalCount()));
			}
		}
		// The catalog loads on a separate thread; the list appears once ChapterListAdapterUpdate
		// runs on the UI thread.
		new Thread(activity.new ChapterCatalogLoader()).start();
	}

	/*
	 * Called when an item in the list is clicked.
	 *
	 * @see
	 * com.baidu.shucheng91.common.content.ContentActivity#onItemClick(android.widget.AdapterView,
	 * android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		logBack();
		// In replace-catalog mode the loaded chapters are saved before opening, so the chosen
		// chapter's path comes from the replaced list.
		if (hasReplaceCatalogExtra())
		{
			if (chapters != null)
			{
				chapterManager.saveChapters(chapters);
			}
			Chapter curChapter = chapterAdapter.getItem(position);
			new Thread(new ChapterOpener(curChapter)).start();
		} else if (position == getChapterIndex() && !getIntent().getBooleanExtra("fromBDLDetail", false))
		{
			returnToReading();
		} else
		{
			Chapter curChapter = chapterAdapter.getItem(position);
			new Thread(new ChapterOpener(curChapter)).start();
		}
	}

	/**
	 * 是否以替换目录的方式打开
	 * @return
	 */
	private boolean hasReplaceCatalogExtra()
	{
		return getIntent().getBooleanExtra(replaceCatalogKey, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * Called at the end of the activity's life cycle.
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// Clearing and nulling the store makes later ChapterOpener and loader runs skip their
		// work.
		if (chapterManager != null)
		{
			chapterManager.clear();
			chapterManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected final void onDownloadWholeBookClick()
	{
		super.onDownloadWholeBookClick();
		// On first use the advancer gets the download listener, is stopped, and has its shared
		// stats reset before any advance starts.
		if (chapterPanel == null) {
			chapterPanel = new ChapterAdvancer(getBookId(), getSiteId());
			chapterPanel.setListener(viewListener);
			chapterPanel.stop();
			ChapterAdvancer.resetStats();
		}
		if (chapterPanel != null) {
			// Network use is switched off before advancing.
			chapterPanel.setNetworkAllowed(false);
			// The advancer starts after startIndex, so -1 makes the whole book begin at chapter 0.
			chapterPanel.startAdvance(4, -1, 1);
		}
		// Recording the chapter count under the file path is what makes initChapterStore later
		// show the book as downloaded.
		ChapterIndexStore.getInstance().put(getFilePath(), (int) chapterManager.getTotalCount());
	}

	final class ChapterOpener implements Runnable
	{
		private Chapter chapter;

		public ChapterOpener(Chapter curChapter)
		{
			chapter = curChapter;
		}

		@Override
		public final void run()
		{
			showLoading();
			BdlChapterStore manager = chapterManager;
			if (manager != null && chapter != null) {
				// An empty path means the chapter text is unavailable. The toast then reports a
				// network error if the network is up, or that it is off otherwise.
				String absolutePath = manager.getChapterPath(chapter);
				hideLoading();
				if (!TextUtils.isEmpty(absolutePath)) {
					Intent intent = new Intent(BdlContentActivity.this, TextViewerActivity.class);
					intent.putExtra("markFromBDLChapter", true);
					intent.putExtra("markBookName", getBookName());
					intent.putExtra("chapterName", chapter.getName());
					intent.putExtra("absolutePath", absolutePath);
					intent.putExtra("chapterIndex", chapter.getIndex());
					intent.putExtra("chapterSourceUrl", chapter.getSourceUrl());
					intent.putExtra("markSiteId", getSiteId());
					intent.putExtra("markBookId", getBookId());
					startActivity(intent);
					// Finishing after launching the viewer removes this list from the back stack.
					finish();
				} else {
					if (com.baidu.shucheng91.download.DownloadFileNames.isNetworkAvailable()) {
						ToastUtil.show(R.string.lite_network_error);
					} else {
						ToastUtil.show(R.string.lite_network_off);
					}
				}
			}
		}
	}

	/**
	 * Written by ChapterCatalogLoader on its thread and read by onItemClick; it stays null until
	 * the loader assigns it.
	 */
	private ArrayList<Chapter> chapters;

	final class ChapterCatalogLoader implements Runnable
	{
		@Override
		public final void run()
		{
			showLoading();
			BdlChapterStore manager = chapterManager;
			if (manager != null) {
				if (hasReplaceCatalogExtra()) {
					manager.getTotalCount();
					chapters = manager.replaceChapters();
					runOnUiThread(new ChapterListAdapterUpdate(chapters));
				} else {
					chapters = manager.getAllChapters();
					runOnUiThread(new ChapterListAdapterUpdate(chapters));
					// In normal mode further chapters are fetched on another thread only after the
					// first list is posted.
					new Thread(new ChapterListLoader()).start();
				}
			}
			// Runs even when the store is already gone, so the loading indicator is always hidden.
			hideLoading();
		}
	}

	final class ChapterListAdapterUpdate implements Runnable
	{
		private ArrayList<Chapter> chapters;

		public ChapterListAdapterUpdate(ArrayList<Chapter> chapters)
		{
			this.chapters = chapters;
		}

		@Override
		public final void run()
		{
			if (chapterAdapter != null)
			{
				
				// Replaces the rows, reattaches the adapter and selects the chapter currently
				// being read.
				chapterAdapter.setData(chapters);
				chapterAdapter.notifyDataSetChanged();
				setAdapter(chapterAdapter);
                selectItem(getChapterIndex());
			}
		}
	}

	final class ChapterListLoader implements Runnable
	{
		@Override
		public final void run()
		{
			BdlChapterStore manager = chapterManager;
			if (manager != null) {
				ArrayList<Chapter> chapters = manager.appendChapters();
				// Only a non-empty appended list is posted; null or empty results leave the list
				// unchanged.
				if (chapters != null && !chapters.isEmpty())
				{
					runOnUiThread(new ChapterAdapterRefresh(chapters));
				}
			}
		}
	}

	final class ChapterAdapterRefresh implements Runnable
	{
		private ArrayList<Chapter> chapters;

		public ChapterAdapterRefresh(ArrayList<Chapter> chapters)
		{
			this.chapters = chapters;
		}

		@Override
		public final void run()
		{
			if (chapterAdapter != null)
			{
				// Appends to the existing rows instead of replacing them, keeping the first batch
				// in place.
				chapterAdapter.addData(chapters);
				chapterAdapter.notifyDataSetChanged();
			}
		}
	}


}
