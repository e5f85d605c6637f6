package com.baidu.shucheng91.zone.novelzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.baidu.shucheng91.common.content.ContentActivity;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

/**
 * The chapter list of the online book being read: the catalogue page that ChapterLoader last
 * loaded (20 chapters). The reader starts it for a result; tapping a chapter returns its index
 * in the whole book as extra "chapterIndex" (RESULT_OK).
 */
public class ROChapterActivity extends ContentActivity {

    private BookInfo[] chapters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChapterLoader loader = ChapterLoader.getInstance();
        chapters = loader != null ? loader.getChapters() : null;
        if (chapters == null || chapters.length == 0) {
            showEmptyState(R.string.no_catalog);
            return;
        }
        ArrayList<String> titles = new ArrayList<String>(chapters.length);
        int selected = 0;
        for (int i = 0; i < chapters.length; i++) {
            titles.add(chapters[i].getCoverUrl());
            if (chapters[i].getFileSize() == getChapterIndex()) {
                selected = i;
            }
        }
        setAdapter(new ArrayAdapter<String>(this, R.layout.lite_layout_chapteritem_lite, R.id.chaptername, titles));
        selectItem(selected);
    }

    /** Kept open while a bookmark picked in its Bookmarks tab loads (FavoriteOpener). */
    @Override
    public PageType getPageType() {
        return PageType.ro_chapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        logBack();
        if (chapters != null && i >= 0 && i < chapters.length) {
            Intent result = new Intent();
            result.putExtra("chapterIndex", chapters[i].getFileSize());
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }
}
