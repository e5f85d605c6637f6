/*
 * Lists the chapters of a UMD book and opens the chosen one in a text or comic viewer. onCreate
 * parses the file named by the "absolutePath" extra and stores its chapter offsets and chapters in
 * static fields. When launched from the file browser, it also opens the matching viewer straight
 * away and calls finish; the text viewer starts at the position saved in history. The list is
 * built by posting through UmdStartThread to messageHandler, whose showChapters call selects the
 * chapter matching the intent's offsets. The static lookup methods read that shared data, so they
 * depend on an earlier parse.
 */
package com.baidu.shucheng91.bookread.umd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.ComicActivity;
import com.baidu.shucheng91.browser.adapter.ChapterListAdapter;
import com.baidu.shucheng91.browser.adapter.NameItem;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.parser.umd.UmdBookInfo;
import com.nd.android.pandareaderlib.parser.umd.UmdChapterList;
import com.nd.android.pandareaderlib.parser.umd.UmdLoader;
import com.nd.android.pandareaderlib.parser.umd.UmdParser;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UMDContents extends ContentActivity {
	
	
	private int fileType 		= 0;		// 文件类型 1,文本 2，图片	
	private UmdBookInfo bookParser = new UmdBookInfo();	
	private String filePath 	= null;
	private boolean noChapters  = false;	
	private boolean threadStarted;
	private boolean finishWithResult = false;
	private String source = null;
	private ChapterListAdapter chapterAdapter = null;
	private int currentChapter = -1;
	/**
	 * Static so findChapterIndex, seekOffset and getChapterTitle work without an instance; every
	 * successful parse overwrites them, so they describe the book parsed most recently.
	 */
	private static UmdChapterList chapters;	
	private static int[] chapterOffsets;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    Bundle bundle = this.getIntent().getExtras();
	    filePath = new String(bundle.getString("absolutePath"));
		source = bundle.getString("from");
		// A parse failure is logged and closes this screen.
		try {
			UmdParser umdParser = new UmdParser(filePath);
			umdParser.parse();
			// Any other returned type skips the file-browser shortcut below and only shows the
			// list.
			fileType = UmdLoader.load(filePath, bookParser);		
			chapterOffsets = bookParser.chapterOffsets;
			chapters =  bookParser.getChapters();
		} catch (Exception e) {
			ErrorLogger.error(e);
			this.finish();
			return;
		}
		if (source != null && source.equals("FileBrowser")) {
			if (fileType == 1) {
				HistoryDb id = new HistoryDb();
				id.openDatabase();	
				BookDetail detail = id.getHistoryRecord(filePath);
				// Without a history record, the text viewer opens at position 0.
				long location = 0;
				int actualOffset = 0;
				int sectOffset = 0;
				if(detail!= null){
					// getHistoryRecord puts MarkExcursion, SectOffset and offset in these fields.
					location = detail.getLastRead();
					sectOffset = detail.getChapterCount();
					actualOffset = detail.getScore();
				}
				id.closeDatabase();
				
				Intent intent = new Intent(UMDContents.this, TextViewerActivity.class);
				intent.putExtra("from", source);
				intent.putExtra("absolutePath", filePath);
				intent.putExtra("location", location);
				intent.putExtra("sectOffset", sectOffset);
				intent.putExtra("actualOffset", actualOffset);
				startActivityForResult(intent, 1001);
				
				this.finish();				
			}else if (fileType == 2){
		        Intent i = new Intent();
		        i.setData(Uri.fromFile(new File(this.filePath)));
		        i.setClass(getBaseContext(), ComicActivity.class);
		        super.startActivity(i);
		        this.finish();
			}
		}	
			
		// The list is filled later, when messageHandler handles the thread's message, not during
		// onCreate itself.
		this.threadStarted = false;	
		if(!threadStarted){
			new UmdStartThread(this).start();
		}
	}
	
	Handler messageHandler = new UmdContentsHandler(this);
	
    /**
     * Adds one row per chapter title and selects curChapter. A book without chapters gets a single
     * placeholder row and sets noChapters, which makes onItemClick open the book at location 0.
     */
    final void showChapters(int curChapter){
    
		currentChapter = curChapter;
		List<NameItem> items = new ArrayList<NameItem>();
        int chapterCount = chapters.size();
		if(!chapters.isEmpty()){
			for(int i = 0; i < chapterCount; i++){
				items.add(new NameItem(chapters.get(i).getTitle()));
			}
		}else{
			this.noChapters = true;
			items.add(new NameItem(this.getString(R.string.no_chapter)));
		}

		chapterAdapter = new ChapterListAdapter(this);
		chapterAdapter.setItems(items);
		this.setAdapter(chapterAdapter);
		this.selectItem(currentChapter);
    	
    }
		
	/**
	 * For text books, the chosen row opens a fresh text viewer after any text viewer already on
	 * ActivityStack is finished, and this list closes; when finishWithResult is set, it only
	 * returns result 3. Image books reopen the comic viewer and keep the list open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		if(fileType == 1){
			logBack();	
			
			// 是否对返回结果进行操作
			if (finishWithResult) {
				setResult(3);
			}
			else {
				
				ActivityStack.getInstance();
				BaseActivity activity = ActivityStack.findActivity(new TextViewActivityFilter(this));
				if (activity != null) {
					activity.finish();
				}
			
				Intent intent = new Intent(UMDContents.this, TextViewerActivity.class);
	            Bundle bundle = new Bundle();
	    		if(!noChapters)
	    			bundle.putLong("location", bookParser.getChapterLocation(position));
	    		else
	    			bundle.putLong("location", 0);
				bundle.putInt("sectOffset", 0);
				bundle.putString("absolutePath", filePath);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 1001);
			}
			this.finish();
		}	 
		if(fileType == 2){
	        Intent i = new Intent();
	        i.setData(Uri.fromFile(new File(this.filePath)));
	        i.setClass(getBaseContext(), ComicActivity.class);
	        super.startActivityForResult(i, 1001);
		}
		        
	}	
	
	@Override
	protected void onActivityResult( 	
            int requestCode,	//子Activity的代号，来判断是谁返回的	
            int resultCode,		//子Activity中setResult传递过来的代号	
            Intent data){		//子Activity中Intent传递过来的数据	
		// Result 1000 carries the viewer's current position, so the list is redrawn with that
		// chapter selected; any other result from request 1001 closes the list.
		if (requestCode == 1001){
			switch(resultCode){
			case 1000:
				showChapters(findChapterIndex(data.getLongExtra("totalOffset", 0), data.getIntExtra("offset", 0)));
				break;
			default:
				this.finish();    
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the last chapter whose start offset is at or below totalOffset plus actOffset,
	 * assuming chapterOffsets ascends. A position before the first start maps to 0, and -1 comes
	 * back only for an empty array. With offsets {0, 100, 250}: 120 stops at index 2 and gives 1,
	 * exactly 100 gives 1, and 300 passes the last start and gives 2.
	 */
	static int findChapterIndex(long totalOffset, int actOffset){
		int curChapter = -1;
		
		// 当前字节偏移
		totalOffset = totalOffset + actOffset;	
		int last = chapterOffsets.length - 1;
		for(int i = 0; i < chapterOffsets.length; i++){
			if(totalOffset > chapterOffsets[i] ){
				if(i == last && totalOffset >= chapterOffsets[last]) {
					curChapter = last;	
					break;
				}
				
			}
			else{
				if(totalOffset == chapterOffsets[i] || i == 0)
					curChapter = i;				
				else
					curChapter = i - 1;
				return curChapter;
			}
		}
		if(actOffset ==1 && last >= 0 && totalOffset >= chapterOffsets[last])
			curChapter = last;			
		return curChapter;
	}
		
	/**
	 * act 1 yields the start offset of the chapter before the current one, and act 2 that of the
	 * next one; the result is -1 at either end or for any other act. act is also added to the
	 * offset inside findChapterIndex. With offsets {0, 100, 250} and 120, act 2 looks up 122 in
	 * chapter 1 and returns 250; act 1 returns 0.
	 */
	public static int seekOffset(long totalOffset, int act) {
		int targetOffset = -1;
		
		int chapter = findChapterIndex(totalOffset,act);
		if(chapter != -1){
			switch(act){
			case 1:	
				if (chapter > 0)
					targetOffset = chapterOffsets[chapter - 1];
				else 
					targetOffset = -1;
				
				break;
			case 2:				
				if(chapter < chapterOffsets.length){
					chapter++;
					if(chapter < chapterOffsets.length)
						targetOffset = chapterOffsets[chapter];
					else
						targetOffset = -1;
				}
				else		
					targetOffset = -1;
				break;
			}	
		}
		
		return targetOffset;
	}
	
	/**
	 * Returns an empty string when no chapter matches, when the index is beyond the title list, or
	 * when reading the title throws.
	 */
	public static String getChapterTitle(long totalOffset)
	{
		String title = "";
		
		int chapter = findChapterIndex(totalOffset, 0);
		if (chapter != -1) {
			try {
				if(chapter < chapters.size())
					title = chapters.get(chapter).getTitle();
			}catch (Exception e) {
				ErrorLogger.error(e);
				return "";
			}
		}		
		return title;
		
	}

}
