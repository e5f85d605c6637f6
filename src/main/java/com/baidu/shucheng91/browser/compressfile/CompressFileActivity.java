/*
 * Lists the viewable entries of an archive opened through CompressFileFactory, restores the
 * last-read entry from history, and opens entries on request. A tap or a result from a viewer
 * starts a worker thread that extracts one entry into the shared fields entryName and entryPath
 * and then signals the handler, which launches the matching viewer. currentIndex selects from
 * entries and must be set before each thread starts, because the threads read it only when they
 * run. entryNames and entryIds run parallel to entries and are passed on to the viewers.
 */
package com.baidu.shucheng91.browser.compressfile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.bookread.picture.ViewImage;
import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.browser.adapter.TextListAdapter;
import com.baidu.shucheng91.browser.comparator.PinyinNameComparator;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;
import java.util.Collections;

public class CompressFileActivity extends ContentActivity {
    String entryName;
    CompressFile compressFile = null;
    String compressFilePath = null;
    ArrayList<FileItem> entries = new ArrayList<>();
    String entryPath = null;
    /**
     * -1 means nothing is selected; it stays -1 when no history record matches.
     */
    int currentIndex = -1;
    public ArrayList<String> fileNames = null;
    public ArrayList<String> entryNames = new ArrayList<>();
    /**
     * Each entry's original position in listImagePaths, as a decimal string, kept in the same
     * order as entryNames.
     */
    public ArrayList<String> entryIds = new ArrayList<>();
    private TextListAdapter adapter = null;
    /**
     * A Handler created without a Looper binds to the thread that constructs the activity, so the
     * worker threads can post back to it.
     */
    Handler handler = new CompressFileHandler(this);

    @Override // com.baidu.shucheng91.common.content.ContentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.compressFilePath = getIntent().getStringExtra("compressfilepath");
        getIntent().putExtra("filepath", this.compressFilePath);
        if (this.compressFilePath != null) {
            // The factory yields null for a missing file, an unrecognised header or an invalid
            // zip, which leaves entries empty.
            this.compressFile = CompressFileFactory.createCompressFile(this.compressFilePath);
        }
        if (this.compressFile != null) {
            this.fileNames = this.compressFile.listFileNames();
            ArrayList<String> listImagePaths = this.compressFile.listImagePaths();
            // The base class returns null from listImagePaths, so an archive type that does not
            // override it produces no entries.
            if (this.fileNames != null && listImagePaths != null) {
                Collections.sort(this.fileNames, new PinyinNameComparator(this));
                // Position i records where the name sat in listImagePaths before sorting. Names
                // matching none of the seven suffix groups are skipped, so positions can have
                // gaps: if the second of three names matches no group, the entries carry positions
                // 0 and 2.
                for (int i = 0; i < listImagePaths.size(); i++) {
                    String name = listImagePaths.get(i);
                    Drawable drawable = null;
                    if (CommonUtils.hasSuffixFromResources(name, R.array.fileEndingPNG)) {
                        drawable = getResources().getDrawable(R.drawable.png);
                    } else if (CommonUtils.hasSuffixFromResources(name, R.array.fileEndingGIF)) {
                        drawable = getResources().getDrawable(R.drawable.gif);
                    } else if (CommonUtils.hasSuffixFromResources(name, R.array.fileEndingJPG)) {
                        drawable = getResources().getDrawable(R.drawable.jpg);
                    } else if (CommonUtils.hasSuffixFromResources(name, R.array.fileEndingBMP)) {
                        drawable = getResources().getDrawable(R.drawable.bmp);
                    } else if (CommonUtils.hasSuffixFromResources(name, R.array.fileEndingText)) {
                        drawable = getResources().getDrawable(R.drawable.text);
                    } else if (CommonUtils.hasSuffixFromResources(name, R.array.fileEndingHTML)) {
                        drawable = getResources().getDrawable(R.drawable.html);
                    } else if (CommonUtils.hasSuffixFromResources(name, R.array.fileEndingPDF)) {
                        drawable = getResources().getDrawable(R.drawable.pdf);
                    }
                    if (drawable != null) {
                        FileItem fileItem = new FileItem(drawable, name, name);
                        fileItem.setPosition(i);
                        this.entries.add(fileItem);
                    }
                }
                // After this sort a list index no longer equals the entry's position, which is why
                // positions are stored separately.
                Collections.sort(this.entries, new PinyinNameComparator(this));
            }
        }
        for (int i = 0; i < this.entries.size(); i++) {
            this.entryNames.add(this.entries.get(i).getName());
            this.entryIds.add(Integer.toString(this.entries.get(i).getPosition()));
        }
        HistoryDb historyDb = new HistoryDb();
        try {
            historyDb.openDatabase();
            BookDetail historyRecord = historyDb.getHistoryRecord(this.compressFilePath);
            // Also guards against a null compressFile, because fileNames stays null in that case.
            if (historyRecord != null && this.fileNames != null) {
                // The factory sets type 2 for zip archives, and for them the saved status is
                // compared with each entry's position. Other types compare the saved cover name
                // with fileNames, so there currentIndex becomes an index into the sorted
                // fileNames.
                if (this.compressFile.getType() == 2) {
                    int status = historyRecord.getStatus();
                    int size = this.entries.size();
                    int i = 0;
                    while (true) {
                        if (i >= size) {
                            break;
                        } else if (this.entries.get(i).getPosition() == status) {
                            this.currentIndex = i;
                            break;
                        } else {
                            i++;
                        }
                    }
                } else {
                    int size = this.fileNames.size();
                    int i = 0;
                    while (true) {
                        if (i >= size) {
                            break;
                        } else if (!this.fileNames.get(i).equals(historyRecord.getCover())) {
                            i++;
                        } else {
                            this.currentIndex = i;
                            break;
                        }
                    }
                }
            }
            this.adapter = new TextListAdapter(this);
            ArrayList<FileItem> arrayList = new ArrayList<>();
            for (int i = 0; i < this.entries.size(); i++) {
                arrayList.add(this.entries.get(i));
            }
            this.adapter.setItems(arrayList);
            setAdapter(this.adapter);
            selectItem(this.currentIndex);
        } catch (Exception e) {
            ErrorLogger.reportError(e);
        } finally {
            historyDb.closeDatabase();
        }
    }

    @Override // com.baidu.shucheng91.common.content.ContentActivity
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        logBack();
        // The adapter holds entries in the same order, so the clicked position indexes entries
        // directly.
        this.currentIndex = position;
        int index = this.currentIndex;
        showLoading(true, 0);
        // Extraction runs off the UI thread, and the handler calls dismissDialog when it finishes.
        new EntryOpenThread(this, index).start();
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 moves to the next entry and 1002 to the previous one; at either end a toast is
        // shown and currentIndex is left unchanged.
        if (resultCode == 1001) {
            if (this.currentIndex == this.entries.size() - 1) {
                ToastUtil.show(R.string.last_chapter);
                return;
            }
            // Incremented before the thread starts, because NextEntryThread reads currentIndex
            // when it runs.
            this.currentIndex++;
            showLoading(true, 0);
            new NextEntryThread(this).start();
        } else if (resultCode == 1002) {
            if (this.currentIndex <= 0) {
                ToastUtil.show(R.string.first_chapter);
                return;
            }
            this.currentIndex--;
            showLoading(true, 0);
            new PreviousEntryThread(this).start();
        } else if (resultCode == 1003) {
            // 1003 extracts the current entry on this thread without overwriting and reopens it in
            // ViewImage with the same lists and index.
            this.entryName = this.entries.get(this.currentIndex).getName();
            this.entryPath = this.compressFile.extractEntry(this.entryName, false);
            Intent intent = new Intent(this, ViewImage.class);
            intent.putExtra("filepath", this.entryPath);
            intent.putExtra("from", "compressFile");
            intent.putExtra("compressFileAbsolutePath", this.compressFilePath);
            intent.putExtra("filePathList", this.entryNames);
            intent.putExtra("filePosition", this.currentIndex);
            intent.putExtra("fileList", this.fileNames);
            intent.putExtra("compressEntryIdList", this.entryIds);
            startActivityForResult(intent, 1000);
        }
    }
}
