/*
 * Runs one chapter split for SmartSplitChapter. It unpacks the chapter from a zip when needed,
 * splits the text file into chapter entries, saves them in one database transaction and reports
 * progress through setProgress. The static cancelled flag and the service's finished flag are
 * checked after splitting and after each saved row, so cancelSplit or pauseSplit can stop the
 * work. It ends with onSplitCancelled, or, if not finished, with progress 100 and onSplitSuccess.
 * An empty tempPath or an exception returns with neither.
 */
package com.melmemex.shucheng.bookread.text;

import android.text.TextUtils;

import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;
import com.nd.android.pandareaderlib.io.RandomFile;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.TextCheckUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

final class SplitWorkerThread extends Thread {
    final SmartSplitChapter service;

    SplitWorkerThread(SmartSplitChapter smartSplitChapter) {
        super();
        service = smartSplitChapter;
    }

    @Override
    public final void run() {
        // Clears a cancel left over from an earlier split; a cancel that arrives later still stops
        // this one.
        SmartSplitChapter.cancelled = false;
        try {
            // Unzips only when the book is a .zip and the temp file does not exist yet. An unzip
            // failure is logged and the split still tries to read tempPath.
            if(!TextUtils.isEmpty(service.bookPath)
                    && !TextCheckUtils.isEmpty(service.tempPath)
                    && !(new File(service.tempPath)).exists()
                    && service.bookPath.toLowerCase(Locale.getDefault()).endsWith(
                            ".zip")) {
                ZipCompressFile zip = new ZipCompressFile(
                        service.bookPath);
                try {
                    zip.unzip(
                            service.chapterName,
                            service.chapterName);
                } catch(Exception e) {
                    ErrorLogger.error(e);
                }
            }
            if(!TextCheckUtils.isEmpty(service.tempPath)) {
                boolean stopped = false;
                service.reader = new RandomFile(service.tempPath,
                        "r");
                int maxInCode = service.querySplitState();
                // Assigned to the static splitter shared with SplitCallbackStub, so a cancel or
                // pause reaches this split.
                service.splitter = new ChapterSplitter(
                        service.reader, service.code);
                service.splitter.setHandler(service.splitHandler);
                ArrayList chapters = service.splitter.split();
                // A null list, a cancel or a finish marks the run stopped. That skips the save,
                // but the split state is still recorded.
                if(SmartSplitChapter.cancelled || service.finished
                        || chapters == null) {
                    stopped = true;
                }
                if(!stopped && chapters != null
                        && chapters.size() > 0) {
                    try {
                        service.dbHelper.open(service);
                        service.dbHelper.beginTransaction();
                        // Old chapters of the book are removed inside the same transaction as the
                        // inserts.
                        service.dbHelper.deleteChapters(
                                service.bookPath);
                        int size = chapters.size();
                        for(int i = 0; i < size; i++) {
                            // The check comes before each row, so the row during which a stop is
                            // noticed is still inserted before the loop ends.
                            if(stopped) {
                                break;
                            }
                            // Position as a whole percent of the file length, e.g. offset 2500 in
                            // a length of 10000 gives 25.
                            int percent = (int) (100.0 * ((double) ((ChapterSplitter.Entry) chapters.get(i)).offset
                                    / service.reader.length()));
                            service.dbHelper
                                    .insertChapter(
                                            service.bookPath,
                                            ((ChapterSplitter.Entry) chapters.get(i)).title,
                                            ((ChapterSplitter.Entry) chapters.get(i)).offset,
                                            service.chapterName,
                                            percent);
                            if(SmartSplitChapter.cancelled
                                    || service.finished) {
                                stopped = true;
                            }
                            // saving the chapters covers progress 78 to 96
                            int currentProgress = (int) (78.0F
                                    + (float) i / size * 18.0F);
                            // With 10 chapters, row 5 reports 78 + 5/10 × 18 = 87 and the last row
                            // reports 94; 96 follows after the loop.
                            SmartSplitChapter.setProgress(service,
                                    currentProgress);
                        }
                        SmartSplitChapter.setProgress(service, 96);
                        // Only a run that was never stopped is marked successful, and
                        // endTransaction in finally runs in every case.
                        if(!stopped) {
                            service.dbHelper.setTransactionSuccessful();
                        }
                    } catch(Exception e) {
                        ErrorLogger.error(e);
                        stopped = true;
                    } finally {
                        service.dbHelper.endTransaction();
                        service.dbHelper.close();
                    }
                }
                SmartSplitChapter.splitter = null;
                // 98 is reported only while the run is neither cancelled nor finished.
                if(!SmartSplitChapter.cancelled && !service.finished) {
                    SmartSplitChapter.setProgress(service, 98);
                }
                // Stores the split state: success with the chapter count, or failure.
                SmartSplitChapter.updateSplitState(service, !stopped,
                        chapters == null ? 0 : chapters.size());
            } else {
                return;
            }
        } catch(Exception e) {
            ErrorLogger.error(e);
            return;
        }
        // A run that is finished but not cancelled reaches neither callback.
        if(SmartSplitChapter.cancelled) {
            SmartSplitChapter.onSplitCancelled(service);
        } else {
            if(!service.finished) {
                SmartSplitChapter.setProgress(service, 100);
                SmartSplitChapter.onSplitSuccess(service);
            }
            return;
        }
        return;
    }
}
