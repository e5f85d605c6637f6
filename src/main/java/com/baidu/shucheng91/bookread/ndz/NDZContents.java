package com.baidu.shucheng91.bookread.ndz;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;
import java.util.List;

/** The chapter list of an NDZ book ("absolutePath"); a chapter opens in its reader. */
public class NDZContents extends BaseActivity {

	/** True while a chapter list is open (the readers return to it instead of opening another). */
	public static boolean isOpened;

	private String path;
	private List<String> chapters;

	@Override
	public PageType getPageType() {
		return PageType.ndz_chapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("absolutePath");
		NdzFile ndz = NdzFile.open(path);
		if (ndz == null) {
			ToastUtil.show(R.string.fileFormatError);
			finish();
			return;
		}
		chapters = ndz.getChapterNames();
		ndz.close();
		if (chapters.isEmpty()) {
			ToastUtil.show(R.string.no_contents);
			finish();
			return;
		}
		setTitle(R.string.ndz_contents_title);
		List<String> titles = new ArrayList<String>();
		for (String c : chapters) {
			String name = c.substring(c.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf('.');
			titles.add(dot > 0 ? name.substring(0, dot) : name);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NdzOpener.openChapter(NDZContents.this, path, chapters.get(position));
			}
		});
		setContentView(list);
		isOpened = true;
	}

	/** Forgets the open list (the text reader calls this when it leaves an NDZ book). */
	public static void release() {
		isOpened = false;
	}

	@Override
	protected void onDestroy() {
		isOpened = false;
		super.onDestroy();
	}
}
