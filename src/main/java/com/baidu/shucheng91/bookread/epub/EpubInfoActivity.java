/*
 * Shows an EPUB's chapter tree. onCreate reads the book path and preselected chapter from the
 * intent and starts BookLoadThread, whose message makes ChapterLoadHandler build the adapter.
 * Tapping a row either toggles a chapter's subtree or opens the chapter: the text viewer is
 * launched when the screen was started externally, and otherwise the chapter index and path are
 * returned as the result.
 */
package com.baidu.shucheng91.bookread.epub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

public class EpubInfoActivity extends ContentActivity {

	EpubBook book = null;
	ChapterListAdapter adapter = null;
	String bookPath = null;
	/**
	 * Stays -1 when the intent names no chapter; the history lookup may replace it.
	 */
	int selectedChapter = -1;
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there even though the
	 * load thread sends the message.
	 */
	Handler handler = new ChapterLoadHandler(this);
 
	@Override
	public final BaseActivity.PageType getPageType() {
		return BaseActivity.PageType.epub_info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		bookPath = getIntent().getStringExtra("absolutePath");
		selectedChapter = getIntent().getIntExtra("chapterIndex", -1);
		
		(new BookLoadThread(this)).start();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// A false toggle means the row is a collapsed chapter that cannot expand, so it is opened
		// instead.
		if (adapter.toggleItem(position) == false) {
	
			logBack();
			
			int chapterId = adapter.toChapterIndex(position);
			if (getIntent().getBooleanExtra("isFromExternal", false)) {
				Intent intent = new Intent(this, TextViewerActivity.class);
				intent.putExtra("chapterIndex", chapterId);
				intent.putExtra("absolutePath", bookPath);
				intent.putExtra("from", "filebrowser");
				intent.putExtra("sectOffset", 0);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("chapterIndex", chapterId);
				intent.putExtra("absolutePath", bookPath);
				setResult(RESULT_OK, intent);
			}
			
			finish();
		}
	
	}

	@Override
	public void onDestroy() {
		book = null;
		adapter = null;
		
		super.onDestroy();
	}

}
