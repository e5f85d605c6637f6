/*
 * Shows the table of contents of a CHM book and passes the chosen entry on. onCreate reads the
 * book path and current chapter from the launching Intent, gets the list adapter from
 * ChmIndexCache and selects the current chapter. A tap either starts the text viewer directly,
 * when the activity was launched with isFromExternal, or returns the path and list position to the
 * caller as the result; both paths finish the activity.
 */
package com.baidu.shucheng91.bookread.chm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.chm.cache.ChmIndexCache;
import com.baidu.shucheng91.bookread.chm.adapter.ChmIndexAdapter;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.nd.android.pandareaderlib.parser.chm.ChmFile;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

public class CHMIndex2Activity extends ContentActivity {

	private int chapterIndex = -1;
	private String bookPath;
	@Override
	public BaseActivity.PageType getPageType() {
		return BaseActivity.PageType.chm_index2;
	}
	
	private ChmIndexAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookPath = getIntent().getStringExtra("absolutePath");
		chapterIndex = getIntent().getIntExtra("chapterIndex", -1);		
		// getAdapter returns null when ChmFile.open gives null or building the index fails, so
		// setAdapter can receive null here.
		adapter = ChmIndexCache.getAdapter(ChmFile.open(bookPath));
		setAdapter(adapter);
		selectItem(chapterIndex);
	}
	
	@Override
	protected void onDestroy() {
		// ChmIndexCache keeps the adapter only through a soft reference, so dropping this
		// reference lets the collector reclaim it.
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		logBack();
		if(getIntent().getBooleanExtra("isFromExternal", false)){
			Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtra("absolutePath", bookPath);
			intent.putExtra("chapterIndex", position);
			intent.putExtra("from", "filebrowser");
			intent.putExtra("sectOffset", 0);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.putExtra("absolutePath", bookPath);
			intent.putExtra("chapterIndex", position);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
