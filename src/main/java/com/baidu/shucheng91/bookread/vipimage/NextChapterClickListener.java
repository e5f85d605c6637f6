/*
 * Click handler that steps the image viewer forward one item, trying four sources in order: a type
 * 1 remote book, an entry of a .zip or .rar archive, an NDZ file, or the next file on disk. For
 * archives it extracts the next entry under /temp/ and relaunches either VipImage (images) or
 * TextViewerActivity (other entries) with the archive state in the extras, then finishes the
 * current viewer. For plain files it either redraws in place through the viewer's handler or hands
 * off to TransferNextOrPrevImage.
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

final class NextChapterClickListener implements View.OnClickListener {
    final VipImage vipImage;

    NextChapterClickListener(VipImage vipimage) {
        vipImage = vipimage;
    }

    @Override
    public final void onClick(View view) {
        // refreshState runs before any branch is chosen, including the last-item cases that only
        // show a toast.
        vipImage.refreshState();
        // Only remote books of type 1 take the remote-chapter path; other remote books fall
        // through to the archive and file checks.
        if (vipImage.isRemoteBook() && vipImage.type == 1) {
            VipImage.openNextRemoteChapter(vipImage);
        } else if (vipImage.compressFilePath != null && (vipImage.compressFilePath.endsWith(".zip") || vipImage.compressFilePath.endsWith(".rar")))
        {
            VipImage vipimage;
            // filePosition indexes filePathList; with 5 entries, position 4 shows the last-chapter
            // toast and changes nothing, while position 3 advances to 4.
            if (vipImage.filePosition == vipImage.filePathList.size() - 1) {
                ToastUtil.show(R.string.last_chapter);
                return;
            }
            vipimage = vipImage;
            // The position is advanced before extraction, so filePathList, compressEntryIdList and
            // every extra below refer to the new entry, even if RAR extraction then fails.
            vipimage.filePosition = vipimage.filePosition + 1;
            // i stays -1 for .rar archives, which have no entry id; it is still passed on as
            // chapterIndex and as the history index.
            int i = -1;
            String s1 = vipImage.filePathList.get(vipImage.filePosition);
            String s = null;
            if (vipImage.compressFilePath.endsWith(".zip")) {
                // compressEntryIdList runs parallel to filePathList and holds each zip entry id as
                // a decimal string; a non-numeric value throws NumberFormatException here.
                i = Integer.parseInt(vipImage.compressEntryIdList.get(vipImage.filePosition));
                ZipCompressFile zipcompressfile = new ZipCompressFile(vipImage.compressFilePath);
                try {
                    // An IOException is printed and execution continues to the path lookup below.
                    zipcompressfile.extractEntry(s1, i);
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                s = FileResolver.resolvePath((new StringBuilder()).append("/temp/").append(vipImage.filePathList.get(vipImage.filePosition)).toString());
            } else {
                try {
                    CompressFileFactory.createCompressFile(vipImage.compressFilePath).extract(s1, false);
                } catch (Exception exception1) {
                    // The third argument 1 is Toast.LENGTH_LONG; after the toast the viewer closes
                    // without opening anything.
                    Toast.makeText(vipImage, vipImage.getString(R.string.unzip_fail), 1).show();
                    vipImage.finish();
                    return;
                }
                // Backslashes in RAR entry names become the platform separator, so an entry
                // dir\p1.jpg resolves from /temp/dir/p1.jpg.
                s = FileResolver.resolveEntryPath((new StringBuilder()).append("/temp/").append(s1.replace("\\", File.separator)).toString());
            }
            // The extracted path's ending, checked against the fileEndingImage resource array,
            // chooses between the image viewer and the text reader.
            if (CommonUtils.hasSuffixFromResources(s, R.array.fileEndingImage)) {
                // The new viewer gets the current scale and rotation steps as well as the full
                // archive state, so it can keep stepping through the same archive.
                Intent intent = new Intent(vipImage, VipImage.class);
                intent.putStringArrayListExtra("fileList", vipImage.fileList);
                intent.putExtra("absolutePath", s);
                intent.putExtra("scaleStep", vipImage.scaleStep);
                intent.putExtra("rotateSetp", vipImage.rotateStep);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean("isFromHistory", true);
                bundle.putStringArrayList("filePathList", vipImage.filePathList);
                bundle.putStringArrayList("fileList", vipImage.fileList);
                bundle.putStringArrayList("compressEntryIdList", vipImage.compressEntryIdList);
                bundle.putString("compressFileAbsolutePath", vipImage.compressFilePath);
                bundle.putInt("filePosition", vipImage.filePosition);
                intent.putExtras(bundle);
                vipImage.startActivity(intent);
                HistoryDb historydb = new HistoryDb();
                historydb.openDatabase();
                boolean last;
                // Only the last position counts as finished: with 5 entries, position 4 records
                // 100 and positions 0 to 3 record 0.
                if (vipImage.filePosition >= vipImage.filePathList.size() - 1) {
                    last = true;
                } else {
                    last = false;
                }
                // History is written only on the image path, keyed by archive path and entry name,
                // with i as the entry id (-1 for RAR).
                historydb.updateReadProgress(vipImage.compressFilePath, s1, i, last ? 100 : 0);
                historydb.closeDatabase();
            } else {
                // Non-image entries go to TextViewerActivity with the archive itself as
                // absolutePath and the entry name and id as chapterName and chapterIndex.
                Intent intent = new Intent(vipImage, TextViewerActivity.class);
                intent.putStringArrayListExtra("fileList", vipImage.fileList);
                intent.putExtra("absolutePath", vipImage.compressFilePath);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean("isFromHistory", true);
                bundle.putStringArrayList("filePathList", vipImage.filePathList);
                bundle.putStringArrayList("fileList", vipImage.fileList);
                bundle.putStringArrayList("compressEntryIdList", vipImage.compressEntryIdList);
                bundle.putString("compressFileAbsolutePath", vipImage.compressFilePath);
                bundle.putInt("filePosition", vipImage.filePosition);
                bundle.putInt("chapterIndex", i);
                bundle.putString("chapterName", s1);
                intent.putExtras(bundle);
                vipImage.startActivity(intent);
            }
            // Both archive branches end here, leaving only the newly started activity.
            vipImage.finish();
        } else if (vipImage.nextFile == null) {
            // A null nextFile means there is no later file; the toast is shown and the viewer
            // stays open.
            ToastUtil.show(R.string.vipImage_label_lastVipPicAlready);
            return;
        } else if (vipImage.fileType.equals("NDZ")) {
            // NDZ sources open the next file through openNdzFile, then this viewer finishes and
            // releases its resources.
            VipImage.openNdzFile(vipImage, vipImage.nextFile);
            vipImage.finish();
            VipImage.releaseResources(vipImage);
            return;
        } else {
            // absolutePath is overwritten before preloading, so the handler and the transfer
            // intent below both see the new file.
            vipImage.absolutePath = vipImage.nextFile.getAbsolutePath();
            System.gc();
            VipImage.preloadPath(vipImage, vipImage.absolutePath, "");
            // Endings are matched without a dot on the lower-cased path; bmp, jpg and png are
            // redrawn in place through handler message 0 and the activity stays open, while others
            // such as gif go through TransferNextOrPrevImage.
            if (vipImage.absolutePath.toLowerCase(Locale.getDefault()).endsWith("bmp") || vipImage.absolutePath.toLowerCase(Locale.getDefault()).endsWith("jpg") || vipImage.absolutePath.toLowerCase(Locale.getDefault()).endsWith("png")) {
                vipImage.handler.sendEmptyMessage(0);
                VipImage.releaseResources(vipImage);
                return;
            }
            Intent intent_ = new Intent(vipImage, TransferNextOrPrevImage.class);
            Bundle bundle_ = new Bundle();
            // Only directory sources pass their file list on to the transfer activity.
            if (vipImage.fileType.equals("directory")) {
                bundle_.putString("from", "directory");
                bundle_.putStringArrayList("fileList", vipImage.fileList);
            }
            bundle_.putString("absolutePath", vipImage.absolutePath);
            intent_.putExtras(bundle_);
            vipImage.startActivity(intent_);
            vipImage.finish();
            VipImage.releaseResources(vipImage);
            return;
        }
    }
}
