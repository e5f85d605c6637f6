/*
 * Runs on the activity's thread after a worker thread has extracted an entry, and turns the
 * extracted path into the matching viewer. Text and HTML entries open in TextViewerActivity, image
 * entries in VipImage and PDF entries through PdfViewActivity, each after touching the reading
 * history. The browser activity finishes once the viewer is launched. It reads the shared fields
 * entryName, entryPath and currentIndex that the threads and the activity set, so those must be
 * consistent before the message is sent.
 */
package com.baidu.shucheng91.browser.compressfile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.bookread.pdf.view.PdfViewActivity;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

final class CompressFileHandler extends Handler {
    final CompressFileActivity activity;

    CompressFileHandler(CompressFileActivity compressFileActivity) {
        this.activity = compressFileActivity;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        // A null entryPath, as when extraction returned nothing, opens no viewer and only
        // dismisses the dialog.
        if (this.activity.entryPath != null) {
            // Suffix groups are tested in order, so a path matching several groups takes the first
            // matching branch.
            if (CommonUtils.hasSuffixFromResources(this.activity.entryPath, R.array.fileEndingText)) {
                Intent intent = new Intent(this.activity, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putString("absolutePath", this.activity.compressFilePath);
                bundle.putString("chapterName", this.activity.entryName);
                if (this.activity.entryName != null) {
                    HistoryDb historyDb = new HistoryDb();
                    historyDb.openDatabase();
                    // A matching chapter record supplies the saved reading position: columns 2, 3
                    // and 15 become location, sectOffset and actualOffset. With no record these
                    // extras are left out.
                    Cursor queryChapterHistory = historyDb.queryChapterHistory(this.activity.compressFilePath, this.activity.entryName);
                    if (queryChapterHistory == null || queryChapterHistory.getCount() <= 0) {
                        if (queryChapterHistory != null) {
                            queryChapterHistory.close();
                        }
                    } else {
                        queryChapterHistory.moveToFirst();
                        bundle.putLong("location", queryChapterHistory.getLong(2));
                        bundle.putInt("sectOffset", queryChapterHistory.getInt(3));
                        bundle.putInt("actualOffset", queryChapterHistory.getInt(15));
                        queryChapterHistory.close();
                    }
                    historyDb.closeDatabase();
                }
                bundle.putStringArrayList("filePathList", this.activity.entryNames);
                // filePosition is the index in the sorted entries, while chapterIndex below is the
                // entry's original position in the archive listing.
                bundle.putInt("filePosition", this.activity.currentIndex);
                bundle.putString("compressFileAbsolutePath", this.activity.compressFilePath);
                bundle.putStringArrayList("fileList", this.activity.fileNames);
                bundle.putStringArrayList("compressEntryIdList", this.activity.entryIds);
                bundle.putInt("chapterIndex", this.activity.entries.get(this.activity.currentIndex).getPosition());
                bundle.putString("chapterName", this.activity.entries.get(this.activity.currentIndex).getName());
                intent.putExtras(bundle);
                // Request code 1000 matches the code the activity uses when it opens ViewImage.
                this.activity.startActivityForResult(intent, 1000);
                this.activity.finish();
            } else if (CommonUtils.hasSuffixFromResources(this.activity.entryPath, R.array.fileEndingHTML)) {
                Intent intent = new Intent(this.activity, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putString("absolutePath", this.activity.compressFilePath);
                bundle.putString("chapterName", this.activity.entryName);
                if (this.activity.entryName != null) {
                    HistoryDb historyDb = new HistoryDb();
                    try {
                        historyDb.openDatabase();
                        historyDb.replaceHistory(this.activity.compressFilePath, "", 0, this.activity.entryName);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    } finally {
                        historyDb.closeDatabase();
                    }
                }
                bundle.putStringArrayList("filePathList", this.activity.entryNames);
                bundle.putInt("filePosition", this.activity.currentIndex);
                bundle.putString("compressFileAbsolutePath", this.activity.compressFilePath);
                bundle.putStringArrayList("fileList", this.activity.fileNames);
                bundle.putStringArrayList("compressEntryIdList", this.activity.entryIds);
                bundle.putInt("chapterIndex", this.activity.entries.get(this.activity.currentIndex).getPosition());
                bundle.putString("chapterName", this.activity.entries.get(this.activity.currentIndex).getName());
                intent.putExtras(bundle);
                this.activity.startActivityForResult(intent, 1000);
                this.activity.finish();
            } else if (CommonUtils.hasSuffixFromResources(this.activity.entryPath, R.array.fileEndingImage)) {
                HistoryDb historyDb = new HistoryDb();
                historyDb.openDatabase();
                // The archive's earlier history is flagged as deleted before a fresh record is
                // written for the current entry.
                historyDb.markHistoryDeleted(this.activity.compressFilePath);
                // Progress is 100 when the current entry is the last one and 0 otherwise: with 5
                // entries, index 4 gives 4 >= 4 and so 100, while index 3 gives 0.
                historyDb.replaceHistoryWithProgress(this.activity.compressFilePath, this.activity.entryName, System.currentTimeMillis(), this.activity.currentIndex >= this.activity.entryNames.size() + (-1) ? 100 : 0, this.activity.entries.get(this.activity.currentIndex).getPosition(), this.activity.entries.get(this.activity.currentIndex).getName());
                historyDb.closeDatabase();
                Bundle bundle = new Bundle();
                // Unlike the other branches, this one passes the base context to the Intent.
                Intent intent = new Intent(this.activity.getBaseContext(), VipImage.class);
                // The image viewer gets the extracted file path, not the archive path, as
                // absolutePath.
                bundle.putString("absolutePath", this.activity.entryPath);
                bundle.putString("from", "compressFile");
                bundle.putStringArrayList("filePathList", this.activity.entryNames);
                bundle.putInt("filePosition", this.activity.currentIndex);
                bundle.putString("compressFileAbsolutePath", this.activity.compressFilePath);
                bundle.putStringArrayList("compressEntryIdList", this.activity.entryIds);
                bundle.putStringArrayList("fileList", this.activity.fileNames);
                intent.putExtras(bundle);
                this.activity.startActivityForResult(intent, 1000);
                this.activity.finish();
            } else if (CommonUtils.hasSuffixFromResources(this.activity.entryPath, R.array.fileEndingPDF)) {
                HistoryDb historyDb = null;
                try {
                    historyDb = new HistoryDb();
                    historyDb.openDatabase();
                    String absolutePath = FileResolver.getAbsolutePath(this.activity.entryPath);
                    // The history row for the extracted PDF is looked up by its resolved absolute
                    // path. Any exception from the lookup is logged, and the PDF still opens.
                    Cursor rawQuery = historyDb.database.rawQuery("select * from histroy where deleteFlag = 0 And AbsoluteFileName=?", new String[]{absolutePath});
                    if (rawQuery != null) {
                        rawQuery.moveToFirst();
                        rawQuery.getInt(9);
                        rawQuery.close();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    if (historyDb != null) {
                        historyDb.closeDatabase();
                    }
                }
                CompressFileActivity compressFileActivity = this.activity;
                String entryPath = this.activity.entryPath;
                PdfViewActivity.open(compressFileActivity, entryPath);
                this.activity.finish();
            }
        }
        // Runs for every branch, including a null path or an unrecognised suffix.
        this.activity.dismissDialog();
    }
}
