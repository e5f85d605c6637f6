/*
 * Runs on the main thread once the book is parsed. It looks up the last-read chapter in the
 * reading history, then builds the adapter with a progress label on each chapter and selects the
 * row of the chosen chapter. A failed history lookup is logged and leaves selectedChapter
 * unchanged.
 */
package com.baidu.shucheng91.bookread.epub;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.favorite.HistoryDb;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.util.List;

final class ChapterLoadHandler extends Handler {
	final EpubInfoActivity activity;
	ChapterLoadHandler(EpubInfoActivity info) {
		super();
		activity = info;
	}
	@Override
	public final void handleMessage(Message message) {
		HistoryDb historyDb = null;
		Cursor cursor = null;
		// look up the chapter last read from the reading history
		try {
			historyDb = new HistoryDb();
			historyDb.openDatabase();
			cursor = historyDb.queryHistoryByFileName(activity.book.getBookPath());
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Column 8 is read as the chapter path; only its file name is kept, and it is
				// matched against the end of each chapter title.
				String chapterPath = cursor.getString(8);
				chapterPath = chapterPath.substring(chapterPath.lastIndexOf('/') + 1);
				for (int i = 0; i < activity.book.getChapters().size(); i++) {
					if (activity.book.getChapters().get(i).getTitle().endsWith(chapterPath)) {
						activity.selectedChapter = i;
						break;
					}
				}					
			}											
		} catch (Exception exception) {
			ErrorLogger.e(exception);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (historyDb != null && historyDb.isDatabaseOpen())
				historyDb.closeDatabase();
		}
		activity.adapter = new ChapterListAdapter(activity);
	
		List<EpubChapter> chapterList = activity.book.getChapters();
		
		int chapterCount = chapterList != null ? chapterList.size() : 0;
		
		int k = 0;
		for (int j = 0; j < chapterCount; j++) {

			EpubChapter chapter = chapterList.get(j);
			
			// The label is the chapter's position in reading order, as an integer percentage: with
			// 8 chapters the third shows 37.
			chapter.setPercent(activity.getString(R.string.lite_percent_format, String
					.valueOf((j+1)*100/chapterCount)));
			
			
			// Top-level chapters start collapsed and are the only rows counted, so k seeds
			// visibleCount.
			if (chapter.getLevel() == 1) {
				
				chapter.setExpanded(false);
				k ++;
			}
			
			activity.adapter.addChapter(chapter);
		}
		
		activity.adapter.setVisibleCount(k);

		// This also expands the selected chapter's ancestors, so the list reflects them when it is
		// attached.
		int position = activity.adapter.toListPosition(activity.selectedChapter);
		activity.setAdapter(activity.adapter);
		
		activity.selectItem(position);
	}
	
}
