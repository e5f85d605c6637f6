/*
 * Shows the chapter list of an NDB file and opens the chosen chapter in TextViewerActivity.
 * onCreate opens the file and, if it is valid and authorized, stores its chapter offsets and list
 * in static fields. From the file browser it hands off straight to the reader at the saved history
 * position; otherwise it starts a ChapterLoadThread. When the reader returns result 1002, its
 * position is mapped back to a chapter index and the list is shown again. The static helpers read
 * those static fields, and findChapterIndex dereferences chapterOffsets, so a file must be loaded
 * before they are used.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.util.MessageHelper;
import com.baidu.shucheng91.browser.adapter.ChapterListAdapter;
import com.baidu.shucheng91.browser.adapter.NameItem;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.favorite.BookHistoryHelper;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbFile;
import com.nd.android.pandareaderlib.parser.ndb.model.ChapterCatalog;
import com.nd.android.pandareaderlib.parser.ndb.model.ChapterEntry;
import com.nd.android.pandareaderlib.parser.ndb.model.ChapterList;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;
import java.util.List;

public class NdbType1Activity extends ContentActivity {
	/**
	 * Path of the file whose data the static chapter fields hold. Together with those fields it
	 * forms the state that isCurrentFile checks, shared by every instance and by the static
	 * helpers.
	 */
	private static String ndbFilePath = null;
	/**
	 * 批画计算的chapterList
	 */
	private static int[] chapterOffsets = null;
	/**
	 * 目录里显示的chapterList
	 */
	private static ChapterList chapterList = null;
	private NdbFile ndbFile = null;
	/**
	 * Catalog of the opened file; it stays null when the file could not be opened or was not
	 * authorized, and a null catalog makes showChapterList finish the activity.
	 */
	private ChapterCatalog reader;
	/**
	 * Set when the catalog has no chapters, so the placeholder row is shown and item clicks are
	 * ignored.
	 */
	private boolean noChapters = false;
	/**
	 * The intent's "from" extra: "FileBrowser" sends onCreate straight to the reader, and any
	 * non-null value makes chapter clicks report FileBrowser.
	 */
	private String from = null;
	private ChapterListAdapter chapterAdapter = null;
	/**
	 * 当前请求的章节索引
	 */
	private int selectedIndex = -1;// index start with 0

	/**
	 * True once onCreate has handed off to the reader, which keeps the chapter load thread from
	 * starting.
	 */
	private boolean handledByHistory;

	Handler handler = new ChapterListHandler(this);

	@Override
	public final BaseActivity.PageType getPageType() {
		return BaseActivity.PageType.ndbtype1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		from=getIntent().getStringExtra("from");
		ndbFilePath = getIntent().getStringExtra("ndbtype1filepath");
		boolean canContinue=true;
		ndbFile = NdbFile.open(ndbFilePath);
		if (ndbFile != null && ndbFile.isValid()) {
			if(!ndbFile.isAuthorized(this)){//判断是否为正版，如不是，则提示
				MessageHelper.show(this, getString(R.string.ndb_not_authorized));
				// The activity stays open here with reader left null, so no chapter data is taken
				// from this file.
				canContinue=false;
			}
			else{
				reader = ndbFile.getCatalog();
				// Stored in the static fields, so the static helpers work on this file afterwards.
				chapterOffsets = reader.getChapterOffsets();
				chapterList =reader.getChapterList();
			}
		} else {
			// A file that cannot be opened, or is not valid, finishes the activity and shows an
			// error naming the path; canContinue skips all further setup.
			finish();
			canContinue=false;
			MessageHelper.show(this, getString(R.string.can_not_open_ndb), ndbFilePath);
		}
		
		if(canContinue){
			handledByHistory=false;
			// From the file browser, the reader resumes at the saved history entry. All three
			// position values stay 0 when the book has no history, the reader starts with request
			// 1100, and this activity finishes at once.
			if(from!=null&&from.equals("FileBrowser")){
				BookHistoryHelper bookHelper = new BookHistoryHelper();
				long pos = 0;
				int sectOffset = 0;
				int actualOffset = 0;
				bookHelper.open();
				BookDetail bookInfo = bookHelper.findBook(ndbFilePath);
				if (bookInfo != null) {
					// getHistoryRecord puts MarkExcursion, SectOffset and offset in these fields.
					pos = bookInfo.getLastRead();
					sectOffset = bookInfo.getChapterCount();
					actualOffset=bookInfo.getScore();
				}
				bookHelper.close();
				Intent intent = new Intent(this, TextViewerActivity.class);
				intent.putExtra("from","FileBrowser");
				intent.putExtra("absolutePath", ndbFilePath);
				intent.putExtra("location", pos);
				intent.putExtra("sectOffset", sectOffset);
				intent.putExtra("actualOffset", actualOffset);
				startActivityForResult(intent, 1100);
				finish();
				handledByHistory=true;
			}
			if(!handledByHistory){
				new ChapterLoadThread(this).start();
			}
		}
	}
	
	/**
	 * Builds one row per chapter title, or a single no-chapter row when the list is empty, then
	 * selects selectedIndex; a missing reader finishes the activity instead. selectedIndex can be
	 * -1, which findChapterIndex returns for a position before the first chapter.
	 */
	final void showChapterList(int selectedIndex) {
		if (reader == null) {
			finish();
		} else {
			this.selectedIndex=selectedIndex;
			// This local list is read fresh from reader and hides the static field of the same
			// name.
			ChapterList chapterList = reader.getChapterList();
			List<NameItem> items = new ArrayList<NameItem>();
			if (!chapterList.isEmpty()) {
				for (int idx = 0, size = chapterList.size(); idx < size; idx++) {
					String name = chapterList.get(idx).getTitle();
					items.add(new NameItem(name));
				}
			} else {
				noChapters = true;
				items.add(new NameItem(getString(R.string.no_chapter)));
			}

			chapterAdapter = new ChapterListAdapter(this);
			chapterAdapter.setItems(items);
			setAdapter(chapterAdapter);
			selectItem(this.selectedIndex);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Clicks do nothing while only the placeholder row is shown.
		if (!noChapters) {
			logBack();
			// Any running activity that matches ReaderActivityMatcher is finished before the new
			// reader is started.
			BaseActivity activity = ActivityStack.getInstance().findActivity(
					new ReaderActivityMatcher(this));
			if (CommonUtils.isActivityAlive(activity)) {
				activity.finish();
			}
			// position indexes the offsets array directly, so the rows must keep the same order as
			// the offsets; the chapter is opened at section offset 0.
			long location = reader.getChapterOffsets()[position];
			Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtra("absolutePath", ndbFilePath);
			intent.putExtra("location", location);
			intent.putExtra("sectOffset", 0);
			// Any non-null from value, not only FileBrowser, is reported as FileBrowser.
			if (from != null) {
				intent.putExtra("from", "FileBrowser");
			} else {
				intent.putExtra("from", "chapterlist");
			}
			startActivityForResult(intent, 1100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1002 keeps this activity open: totalOffset plus offset is located as a
		// chapter and the list is shown again with that row selected. For example, with offsets
		// {0, 500, 1200}, 480 + 30 gives 510, which is row 1. Any other result finishes the
		// activity.
		switch (requestCode) {
		case 1100:
			if (resultCode == 1002) {
				long location = data.getLongExtra("totalOffset", 0);
				int sectOffset = data.getIntExtra("offset", 0);
				showChapterList(findChapterIndex(location, sectOffset));
			}
			else {
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only when the static data came from exactly this path: the stored path is non-empty and
	 * equal to filepath, and both the offsets and the list are set.
	 */
	public static boolean isCurrentFile(String filepath) {
		return ndbFilePath != null && ndbFilePath.length() != 0
				&& ndbFilePath.equals(filepath) && chapterOffsets != null
				&& chapterList != null;
	}

	/** The reader's name for {@link #isCurrentFile(String)}. */
	public static boolean isBookOpened(String filepath) {
		return isCurrentFile(filepath);
	}

	/** The reader's name for {@link #loadFile(String)}. */
	public static void openBook(String filepath) {
		loadFile(filepath);
	}

	/** The reader's name for {@link #getChapterTitle(long)}. */
	public static String getChapterName(long locationInBook) {
		return getChapterTitle(locationInBook);
	}

	/**
	 * Loads chapter data into the static fields only when this path is not already current; if the
	 * open fails, the earlier file's data stays. Unlike onCreate, it does not call isValid or
	 * isAuthorized. The path is stored last, after the offsets and the list.
	 */
	public static void loadFile(String filepath) {
		if (!isCurrentFile(filepath)) {
			NdbFile ndbFile = NdbFile.open(filepath);
			if (ndbFile != null) {
				ChapterCatalog reader = ndbFile.getCatalog();
				chapterOffsets = reader.getChapterOffsets();
				chapterList = reader.getChapterList();
				ndbFilePath = filepath;
			}
		}
	}

	/**
	 * 获取上一章或下一章的起始位置
	 * 
	 * @param location
	 *            当前位置
	 * @param direction
	 *            方向，1为上一章，2为下一章
	 * @return 章节起始位置，没有时返回-1
	 */
	public static int getAdjacentOffset(long location, int direction) {
		int offset = -1;
		// Returns -1 when no file is loaded, the location lies before the first chapter, there is
		// no chapter in that direction, or direction is not 1 or 2. With offsets {0, 500, 1200},
		// location 700 is chapter 1, so direction 1 gives 0 and direction 2 gives 1200; at 1300,
		// direction 2 gives -1.
		if (NdbType1Activity.isCurrentFile(ndbFilePath)) {
			int index = findChapterIndex(location, 0);
			if (index != -1) {
				switch (direction) {
				case 1: { // 上一章
					if (index > 0) {
						offset = chapterOffsets[index - 1];
					}
				}
					break;
				case 2: // 下一章
					if (index < chapterOffsets.length - 1) {
						offset = chapterOffsets[index + 1];
					}
					break;
				default:
					break;
				}
			}
		}
		return offset;
	}

	/**
	 * Returns the title of the chapter that holds the location, or an empty string when the
	 * location lies before the first chapter, the index is past the list, or reading the list
	 * throws. chapterOffsets must be loaded, because findChapterIndex runs outside the try.
	 */
	public static String getChapterTitle(long locationInBook) {
		int index = findChapterIndex(locationInBook, 0);
		if (index != -1) {
			try {
				int size = chapterList.size();
				if (index < size) {
					ChapterEntry chapter = chapterList.get(index);
					return chapter.getTitle();
				}
			} catch (Exception e) {
				LogUtil.error(e);
				return "";
			}
		}
		return "";
	}

	/**
	 * Returns the index of the last chapter whose start offset is at or before location +
	 * actualOffset, scanning the offsets as if ascending. A target before the first offset gives
	 * -1, a target past every offset gives the last index, and an empty array gives -1. With {0,
	 * 500, 1200}: 500 gives 1, 499 gives 0, 5000 gives 2.
	 */
	static int findChapterIndex(long location, int actualOffset) {
		long targetLocation = location;
		// The sum is kept as a long, and each int offset is widened for the comparison.
		targetLocation += actualOffset;

		for (int idx = 0; idx < chapterOffsets.length; idx++) {
			if (targetLocation > chapterOffsets[idx]) {
				continue;
			} else if (targetLocation == chapterOffsets[idx]) {
				return idx;
			} else {
				return idx - 1;
			}
		}
		// 如果在最后一章
		return chapterOffsets.length - 1;
	}

}
