/*
 * Holds what one chapter-list load produced: the reading record from the last item, the update
 * info and the built chapters.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.data.ReadRecord;
import com.fenlatra.lite.storage.UpdateInfo;

import java.util.ArrayList;

public final class ChapterLoadResult {

    /**
     * progress holds the ReadRecord and record holds the UpdateInfo; getProgress and getRecord
     * return them in that pairing.
     */
    private ReadRecord progress;
    private UpdateInfo record;
    private ArrayList<Chapter> chapters;

    public ChapterLoadResult(ReadRecord readRecord, UpdateInfo updateInfo, ArrayList<Chapter> arrayList) {
        progress = readRecord;
        record = updateInfo;
        chapters = arrayList;
    }

    public final ReadRecord getProgress() {
        return progress;
    }

    public final UpdateInfo getRecord() {
        return record;
    }

    public final ArrayList<Chapter> getChapters() {
        return chapters;
    }
}
