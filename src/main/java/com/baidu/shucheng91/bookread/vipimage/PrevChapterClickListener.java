/*
 * Click handler that moves the VipImage reader back one item, taking a path that depends on where
 * the book came from. A remote book of type 1 opens the remote chapter. A .zip or .rar archive
 * steps filePosition back, extracts that entry and reopens either VipImage for an image or
 * TextViewerActivity for text. A plain file uses previousFile and sends NDZ files, other formats
 * and bmp, jpg or png images to different handling. The archive lists filePathList, fileList and
 * compressEntryIdList are passed on so that the next screen can step again.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.shucheng91.browser.compressfile.CompressFileFactory;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 上一章或者上一张图片
 */
final class PrevChapterClickListener implements View.OnClickListener {
    final VipImage owner;

    PrevChapterClickListener(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    /**
     * 切换上一章节
     * @param view 控件
     */
    @Override
    public final void onClick(View view) {
                // The toolbar is hidden before any branch runs, including the branches that only
                // show a toast.
                owner.hideToolbar();

        if (owner.isRemoteBook() && owner.type == 1) {
                VipImage.openRemoteChapter(owner);
        } else {
            // Archive navigation applies only when the path ends with .zip or .rar, and the match
            // is case-sensitive.
            if (owner.compressFilePath != null && (owner.compressFilePath.endsWith(".zip") || owner.compressFilePath.endsWith(".rar"))) {
                String filePath, mlabel = null;

                // Position 0 is the first entry, so there is nothing before it and only a toast is
                // shown.
                if (owner.filePosition <= 0) {
                    ToastUtil.show(R.string.first_chapter);
                } else {
                    // filePosition is decremented before the lists are read, so filePathList and
                    // compressEntryIdList must hold an element at the new index; e.g. from
                    // position 3 the entry at index 2 is opened.
                    owner.filePosition--;
                    mlabel = owner.filePathList.get(owner.filePosition);
                    int chapterIndex = -1;
                    if (owner.compressFilePath.endsWith(".zip")) {
                        // Zip entries are located by a numeric id stored as text; an id that is
                        // not numeric throws NumberFormatException.
                        chapterIndex = Integer.parseInt(owner.compressEntryIdList.get(owner.filePosition));
                        ZipCompressFile file = new ZipCompressFile(owner.compressFilePath);
                        try {
                            // An IOException here is only printed, and the code goes on to build
                            // the temp path.
                            file.extractEntry(mlabel, chapterIndex);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Zip entries resolve as a directory path under /temp. Rar entries below
                        // resolve as a file path, with backslashes turned into the platform
                        // separator.
                        filePath = FileResolver.resolveDirPath("/temp/" + owner.filePathList.get(owner.filePosition));
                    } else {
                        try {
                            CompressFileFactory.createCompressFile(owner.compressFilePath).extract(mlabel, false);
                        } catch (Exception e) {
                            Toast.makeText(owner, owner.getString(R.string.unzip_fail), Toast.LENGTH_LONG).show();
                            owner.finish();
                            return;
                        }
                        filePath = FileResolver.resolveFilePath("/temp/" + mlabel.replace("\\", File.separator));
                    }
                    // The extension decides the viewer: names that match the image suffix list
                    // reopen VipImage, and all others go to the text viewer.
                    if (CommonUtils.hasSuffixFromResources(filePath, R.array.fileEndingImage)) {
                        Intent intent = new Intent(owner, VipImage.class);
                        intent.putStringArrayListExtra("fileList", owner.fileList);
                        intent.putExtra("absolutePath", filePath);
                        intent.putExtra("scaleStep", owner.scaleStep);
                        intent.putExtra("rotateSetp", owner.rotateStep);

                        Bundle bundle = new Bundle();
                        bundle.putString("from", "RARBrowser");
                        bundle.putBoolean("isFromHistory", true);
                        bundle.putStringArrayList("filePathList", owner.filePathList);
                        bundle.putStringArrayList("fileList", owner.fileList);
                        bundle.putStringArrayList("compressEntryIdList", owner.compressEntryIdList);
                        bundle.putString("compressFileAbsolutePath", owner.compressFilePath);
                        bundle.putInt("filePosition", owner.filePosition);

                        intent.putExtras(bundle);
                        owner.startActivity(intent);

                        HistoryDb historyDb = new HistoryDb();
                        historyDb.openDatabase();
                        // Only the image branch records progress here, saving the archive path,
                        // the entry label and chapterIndex, which is still -1 for rar.
                        historyDb.updateReadProgress(owner.compressFilePath, mlabel, chapterIndex, 0);
                        historyDb.closeDatabase();
                    } else {
                        Intent intent = new Intent(owner, TextViewerActivity.class);
                        intent.putStringArrayListExtra("fileList", owner.fileList);
                        // The text viewer gets the archive path itself, with chapterIndex and
                        // chapterName telling it which entry to show.
                        intent.putExtra("absolutePath", owner.compressFilePath);

                        Bundle bundle = new Bundle();
                        bundle.putString("from", "RARBrowser");
                        bundle.putBoolean("isFromHistory", true);
                        bundle.putStringArrayList("filePathList", owner.filePathList);
                        bundle.putStringArrayList("fileList", owner.fileList);
                        bundle.putStringArrayList("compressEntryIdList", owner.compressEntryIdList);
                        bundle.putString("compressFileAbsolutePath", owner.compressFilePath);
                        bundle.putInt("filePosition", owner.filePosition);
                        bundle.putInt("chapterIndex", chapterIndex);
                        bundle.putString("chapterName", mlabel);

                        intent.putExtras(bundle);
                        owner.startActivity(intent);
                    }
                    // Both archive branches reach this line, so the current reader closes after
                    // the new screen starts.
                    owner.finish();
                }
                return;
            }

            // previousFile is null at the first file, so only a toast is shown.
            if (owner.previousFile == null) {
                ToastUtil.show(R.string.vipImage_label_firstVipPicAlready);
            } else {
                // NDZ files are opened through openNdzFile, and resources are released after this
                // activity is finished.
                if (owner.fileType.equals("NDZ")) {
                    VipImage.openNdzFile(owner, owner.previousFile);
                owner.finish();
                VipImage.releaseResources(owner);
                return;
            }

                owner.currentPath = owner.previousFile.getAbsolutePath();
                VipImage.preloadPath(owner, owner.currentPath, "");
                // The check ignores case; e.g. PHOTO.JPG counts as jpg, while a .gif path leaves
                // for TransferNextOrPrevImage.
                if (!owner.currentPath.toLowerCase(Locale.getDefault()).endsWith("bmp")
                        && !owner.currentPath.toLowerCase(Locale.getDefault()).endsWith("jpg")
                        && !owner.currentPath.toLowerCase(Locale.getDefault()).endsWith("png")) {
                    Intent intent = new Intent(owner, TransferNextOrPrevImage.class);
                    Bundle bundle = new Bundle();
                    // Only directory browsing passes the file list; other sources send just the
                    // path.
                    if (owner.fileType.equals("directory")) {
                        bundle.putString("from", "directory");
                        bundle.putStringArrayList("fileList", owner.fileList);
                    }

                    bundle.putString("absolutePath", owner.currentPath);
                    intent.putExtras(bundle);
                    owner.startActivity(intent);
                    owner.finish();
                    VipImage.releaseResources(owner);
                    return;
                }
                // bmp, jpg and png files stay in this flow: owner.handler gets message 0 and
                // resources are released without finishing here.
                owner.handler.sendEmptyMessage(0);
                VipImage.releaseResources(owner);
                return;
            }
        }
    }
}
