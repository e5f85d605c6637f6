package com.baidu.shucheng91.zone.novelzone;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.common.content.ContentActivity;

public class ROChapterActivity extends ContentActivity {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        logBack();
    }
}
