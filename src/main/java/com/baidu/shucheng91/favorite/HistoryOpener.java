/*
 * Chooses a viewer for a saved reading entry and starts it from the held activity. open picks one
 * of three routes. For a local file it branches on the lowercased extension, and most branches
 * pass the path, the saved location and two offsets as extras under fixed keys. Zip archives take
 * the most work: the entry list is rebuilt and sorted, the remembered entry is found by id, and an
 * image, text or HTML viewer is picked from the cover's extension. Rar and ndz files are handed to
 * their own openers, and image files open together with their sorted folder siblings.
 */
package com.baidu.shucheng91.favorite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.shucheng91.bookread.ndb.ComicActivity;
import com.baidu.shucheng91.bookread.ndb.MagazineDispatchActivity;
import com.baidu.shucheng91.bookread.ndz.NdzOpener;
import com.baidu.shucheng91.bookread.pdf.view.PdfViewActivity;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.browser.comparator.FileNameComparator;
import com.baidu.shucheng91.browser.comparator.PinyinNameComparator;
import com.baidu.shucheng91.browser.compressfile.CompressFile;
import com.baidu.shucheng91.browser.compressfile.CompressFileFactory;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.CompressFileOpener;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.novelzone.BookDownloader;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.parser.ndb.NdbInfo;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Opens a favorite or history entry in the viewer that fits it. The entry's title is used as the
 * file path, the cover as the chapter or archive entry name, and the status as the entry index.
 */
public final class HistoryOpener {
    /**
     * The activity used for every intent, resource lookup and toast, and for starting viewers; set
     * once in the constructor.
     */
    Activity activity;

    public HistoryOpener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Case-sensitive suffix match, unlike ImageFileFilter, which lowercases the name first. An
     * empty array gives false.
     */
    private static boolean endsWithAny(String path, String[] exts) {
        // Stops at the first match. For example, the path "a.JPG" with endings [".jpg"] gives
        // false, because case matters here.
        boolean b = false;
        for (String ext : exts) {
            if (path.endsWith(ext)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Three routes, tried in order: an address inside an ndb, then a local file when the publisher
     * is empty, then the action dispatcher. The ndb check comes first because an inner address is
     * not a real file.
     */
    public final void open(BookDetail item) {
        // The title is parsed as an ndb address first, because a history title may name a location
        // inside an ndb rather than a file.
        NdbAddress ndbAddress = new NdbAddress(item.getTitle());
        // Only addresses pointing into an ndb, not at its root, go here. A plain ndb file reaches
        // the ".ndb" branch below.
        if (ndbAddress.isNdbPath() && !ndbAddress.isBookRoot() && ndbAddress.getInnerPath() != null) {
            Intent intent = new Intent(this.activity, MagazineDispatchActivity.class);
            // The address is passed on in its string form, with the inner path included.
            intent.putExtra("absolutePath", ndbAddress.toString());
            this.activity.startActivity(intent);
        } else if (item.getPublisher() == null || item.getPublisher().equals("")) {
            File file = new File(item.getTitle());
            if (file.exists()) {
                String filePath = item.getTitle();
                // 46 is '.', so this is the suffix from the last dot, lowercased. For example
                // "/a/Book.TXT" gives ".txt". With no dot at all, the whole path is used.
                String fileEnding = filePath.substring(Math.max(0, filePath.lastIndexOf(46))).toLowerCase(Locale.getDefault());
                // Images are tested before any extension branch, so they never reach the branches
                // below.
                if (CommonUtils.hasFileEnding(filePath, R.array.fileEndingImage)) {
                    Intent intent = new Intent(this.activity, VipImage.class);
                    Bundle args = new Bundle();
                    args.putString("absolutePath", item.getTitle());
                    args.putString("from", "directory");
                    // Sibling images in the same folder are sorted by name and passed as
                    // "fileList" so the viewer can page through them.
                    File[] allImageFile = new File(item.getTitle()).getParentFile().listFiles(new ImageFileFilter(this));
                    // Sorting by file name sets the paging order. Only the opened image's path is
                    // passed with the list, not its index.
                    Arrays.sort(allImageFile, new FileNameComparator());
                    ArrayList<String> fileList = new ArrayList<>();
                    for (int i = 0; i < allImageFile.length; i++) {
                        fileList.add(allImageFile[i].getAbsolutePath());
                    }
                    args.putStringArrayList("fileList", fileList);
                    intent.putExtras(args);
                    this.activity.startActivity(intent);
                    return;
                }
                // Only one branch runs per call, so the branches share this bundle.
                Bundle args = new Bundle();
                // TXT gets the saved location plus two offsets taken from the word count and
                // chapter count fields. An ending that matches none of the branches below opens
                // nothing and shows no message.
                if (fileEnding.equals(".txt")) {
                    Intent textIntent = new Intent(this.activity, TextViewerActivity.class);
                    args.putString("absolutePath", item.getTitle());
                    args.putLong("location", item.getLastRead());
                    args.putInt("sectOffset", item.getWordCount());
                    args.putInt("actualOffset", item.getChapterCount());
                    textIntent.putExtras(args);
                    BookDownloader.clearInstance();
                    this.activity.startActivity(textIntent);
                } else if (fileEnding.equals(".zip")) {
                    // Rebuilds the archive's entry list and reopens the remembered entry, matched
                    // by the cover name and by status as entry id.
                    CompressFile compressFile = CompressFileFactory.createCompressFile(filePath);
                    // pathList and entryIDList are filled in the same loop further down, so a
                    // given index refers to the same entry in both.
                    ArrayList<FileItem> finalFileEntryList = new ArrayList<>();
                    ArrayList<String> pathList = new ArrayList<>();
                    ArrayList<String> entryIDList = new ArrayList<>();
                    // fileEntryList is sorted on its own and passed as "fileList"; imagePaths
                    // supplies the entries that receive ids.
                    ArrayList<String> fileEntryList = compressFile.listFileNames();
                    ArrayList<String> imagePaths = compressFile.listImagePaths();
                    // If either list is missing, nothing opens and no message is shown.
                    if (fileEntryList == null || imagePaths == null) {
                        return;
                    }
                    Collections.sort(fileEntryList, new PinyinNameComparator(this.activity));
                    // The id is the index in listImagePaths order. It is set before sorting so it
                    // still names the archive entry afterwards. Only image, text and HTML entries
                    // are kept, so ids can have gaps.
                    for (int i = 0; i < imagePaths.size(); i++) {
                        String entryPath = imagePaths.get(i);
                        Drawable icon = null;
                        // The ending families are tried in the order image, text, HTML, and the
                        // first match picks the icon. An entry that matches none is dropped.
                        if (CommonUtils.hasFileEnding(entryPath, R.array.fileEndingImage)) {
                            icon = this.activity.getResources().getDrawable(R.drawable.image);
                        } else if (CommonUtils.hasFileEnding(entryPath, R.array.fileEndingText)) {
                            icon = this.activity.getResources().getDrawable(R.drawable.text);
                        } else if (CommonUtils.hasFileEnding(entryPath, R.array.fileEndingHTML)) {
                            icon = this.activity.getResources().getDrawable(R.drawable.html);
                        }
                        if (icon != null) {
                            // The entry path serves as both the display name and the path.
                            FileItem fileItem = new FileItem(icon, entryPath, entryPath);
                            fileItem.setPosition(i);
                            finalFileEntryList.add(fileItem);
                        }
                    }
                    // The second sort sets the display order, and pathList and entryIDList are
                    // built in that order.
                    Collections.sort(finalFileEntryList, new PinyinNameComparator(this.activity));
                    // This becomes the position, in the sorted list, of the entry whose id equals
                    // the status. It stays -1 if none match. Example: entries [a.txt, b.jpg,
                    // c.dat] with status 1 keep b.jpg as id 1 and drop c.dat.
                    int filePosition = -1;
                    for (int i = 0; i < finalFileEntryList.size(); i++) {
                        pathList.add((finalFileEntryList.get(i)).getPath());
                        int thisID = finalFileEntryList.get(i).getPosition();
                        entryIDList.add(Integer.toString(thisID));
                        // Ids are distinct indexes, so at most one entry matches the status.
                        if (thisID == item.getStatus()) {
                            filePosition = i;
                        }
                    }
                    // The viewer is chosen by the cover's extension. If no list matches, nothing
                    // opens.
                    if (endsWithAny(item.getCover(), this.activity.getResources().getStringArray(R.array.fileEndingImage))) {
                        // A second reader is created for the extraction, separate from
                        // compressFile above.
                        ZipCompressFile zipFile = new ZipCompressFile(item.getTitle());
                        try {
                            item.getCover();
                            // The remembered entry is extracted before its viewer starts. An
                            // IOException is only printed; the viewer is still started.
                            zipFile.extractEntry(item.getCover(), item.getStatus());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The viewer is given the cover name under the resolved "/temp/" folder,
                        // not a path inside the archive.
                        String imagePath = FileResolver.resolvePath("/temp/" + item.getCover());
                        Intent intent = new Intent(this.activity, VipImage.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("absolutePath", imagePath);
                        // chapterIndex is the raw status, which is the archive entry id.
                        // filePosition may be -1 when no entry matched.
                        bundle.putInt("chapterIndex", item.getStatus());
                        bundle.putString("chapterName", item.getCover());
                        bundle.putString("from", "RARBrowser");
                        bundle.putBoolean("isFromHistory", true);
                        bundle.putStringArrayList("filePathList", pathList);
                        bundle.putStringArrayList("fileList", fileEntryList);
                        bundle.putStringArrayList("compressEntryIdList", entryIDList);
                        bundle.putInt("filePosition", filePosition);
                        bundle.putString("compressFileAbsolutePath", filePath);
                        intent.putExtras(bundle);
                        this.activity.startActivity(intent);
                        // The chapter name for this archive is recorded in history after
                        // launching. Errors are logged, and the database is closed only if it was
                        // opened.
                        HistoryDatabase historyDB = null;
                        try {
                            historyDB = new HistoryDatabase();
                            // The result of open is ignored; isOpen in the finally block decides
                            // whether to close.
                            historyDB.open();
                            historyDB.updateChapterName(item.getTitle(), item.getCover());
                        } catch (Exception e) {
                            ErrorLogger.e(e);
                        } finally {
                            if (historyDB != null && historyDB.isOpen()) {
                                historyDB.close();
                            }
                        }
                    } else if (endsWithAny(item.getCover(), this.activity.getResources().getStringArray(R.array.fileEndingText))) {
                        // The text and HTML branches fill the shared args bundle and, unlike the
                        // image branch, do not update history here.
                        Intent textIntent = new Intent(this.activity, TextViewerActivity.class);
                        args.putString("chapterName", item.getCover());
                        args.putString("absolutePath", item.getTitle());
                        args.putLong("location", item.getLastRead());
                        args.putInt("sectOffset", item.getWordCount());
                        args.putInt("actualOffset", item.getChapterCount());
                        args.putInt("chapterIndex", item.getStatus());
                        args.putString("from", "RARBrowser");
                        args.putStringArrayList("filePathList", pathList);
                        args.putStringArrayList("fileList", fileEntryList);
                        args.putStringArrayList("compressEntryIdList", entryIDList);
                        args.putInt("filePosition", filePosition);
                        args.putString("compressFileAbsolutePath", filePath);
                        textIntent.putExtras(args);
                        this.activity.startActivity(textIntent);
                    } else if (endsWithAny(item.getCover(), this.activity.getResources().getStringArray(R.array.fileEndingHTML))) {
                        // HTML entries get the same extras as text entries; only the ending list
                        // that matched differs.
                        Intent htmlIntent = new Intent(this.activity, TextViewerActivity.class);
                        args.putString("chapterName", item.getCover());
                        args.putString("absolutePath", item.getTitle());
                        args.putLong("location", item.getLastRead());
                        args.putInt("sectOffset", item.getWordCount());
                        args.putInt("actualOffset", item.getChapterCount());
                        args.putInt("chapterIndex", item.getStatus());
                        args.putString("from", "RARBrowser");
                        args.putStringArrayList("filePathList", pathList);
                        args.putStringArrayList("fileList", fileEntryList);
                        args.putStringArrayList("compressEntryIdList", entryIDList);
                        args.putInt("filePosition", filePosition);
                        args.putString("compressFileAbsolutePath", filePath);
                        htmlIntent.putExtras(args);
                        this.activity.startActivity(htmlIntent);
                    }
                } else if (fileEnding.equals(".rar")) {
                    // The rar branch goes through CompressFileOpener, and history is updated in
                    // RarOpenCallback when it completes.
                    CompressFileOpener.openArchive(this.activity, item.getTitle(), item.getCover(), new RarOpenCallback(this, item));
                } else if (fileEnding.equals(".ndz")) {
                    // This bundle goes to NdzOpener instead of an intent built here.
                    args.putString("absolutePath", item.getTitle());
                    args.putString("chapterName", item.getCover());
                    args.putLong("location", item.getLastRead());
                    args.putInt("sectOffset", item.getWordCount());
                    args.putInt("actualOffset", item.getChapterCount());
                    // An ndz gets a chapter name but no chapter index.
                    NdzOpener.open(this.activity, args);
                } else if (fileEnding.equals(".html") || fileEnding.equals(".htm")) {
                    // HTML and HTM files use the text viewer with the same extras as TXT.
                    Intent intent = new Intent(this.activity, TextViewerActivity.class);
                    args.putString("absolutePath", item.getTitle());
                    args.putLong("location", item.getLastRead());
                    args.putInt("sectOffset", item.getWordCount());
                    args.putInt("actualOffset", item.getChapterCount());
                    intent.putExtras(args);
                    this.activity.startActivity(intent);
                } else if (fileEnding.equals(".chm")) {
                    // CHM gets the TXT extras plus the status as the chapter index.
                    Intent intent = new Intent(this.activity, TextViewerActivity.class);
                    args.putString("absolutePath", item.getTitle());
                    args.putLong("location", item.getLastRead());
                    args.putInt("sectOffset", item.getWordCount());
                    args.putInt("actualOffset", item.getChapterCount());
                    args.putInt("chapterIndex", item.getStatus());
                    intent.putExtras(args);
                    this.activity.startActivity(intent);
                } else if (fileEnding.equals(".ndb")) {
                    NdbInfo ndb = NdbInfo.parse(item.getTitle());
                    // A parse returning null and an invalid file both end in the same toast.
                    if (ndb == null || !ndb.isValid()) {
                        ToastUtil.show(R.string.can_not_open_ndb);
                    } else {
                        int ndbType = ndb.getBookType();
                        // Book types 2 and 3 go to the magazine dispatcher; every other type goes
                        // to the text viewer.
                        if (ndbType == 3 || ndbType == 2) {
                            // The magazine route receives only the path, with no reading position.
                            Intent intent = new Intent(this.activity, MagazineDispatchActivity.class);
                            intent.putExtra("absolutePath", item.getTitle());
                            this.activity.startActivity(intent);
                        } else {
                            // This route puts its extras directly on the intent rather than in the
                            // shared bundle.
                            Intent ndbTextIntent = new Intent(this.activity, TextViewerActivity.class);
                            ndbTextIntent.putExtra("absolutePath", item.getTitle());
                            ndbTextIntent.putExtra("location", item.getLastRead());
                            ndbTextIntent.putExtra("actualOffset", item.getChapterCount());
                            ndbTextIntent.putExtra("sectOffset", item.getWordCount());
                            this.activity.startActivity(ndbTextIntent);
                        }
                    }
                } else if (fileEnding.endsWith(".umd")) {
                    // fileEnding holds at most one dot, so endsWith here gives the same result as
                    // equals would: ".umd" matches only an exact ".umd" suffix.
                    Intent intent = new Intent(this.activity, UMDContents.class);
                    intent.putExtra("absolutePath", item.getTitle());
                    // The origin is given as "FileBrowser", while archive entries use
                    // "RARBrowser".
                    intent.putExtra("from", "FileBrowser");
                    this.activity.startActivity(intent);
                } else if (fileEnding.endsWith(".cbr") || fileEnding.endsWith(".cbz")) {
                    Intent intent = new Intent(this.activity, ComicActivity.class);
                    // A comic receives only the file URI, with no reading position.
                    intent.setData(Uri.fromFile(new File(item.getTitle())));
                    this.activity.startActivity(intent);
                } else if (fileEnding.endsWith(".epub")) {
                    // EPUB gets the TXT extras plus the status as the chapter index, like CHM.
                    Intent epubIntent = new Intent(this.activity, TextViewerActivity.class);
                    args.putString("absolutePath", item.getTitle());
                    args.putLong("location", item.getLastRead());
                    args.putInt("sectOffset", item.getWordCount());
                    args.putInt("actualOffset", item.getChapterCount());
                    args.putInt("chapterIndex", item.getStatus());
                    epubIntent.putExtras(args);
                    this.activity.startActivity(epubIntent);
                } else if (fileEnding.endsWith(".pdf")) {
                    Activity activity = this.activity;
                    item.getStatus();
                    // PDF passes only the path and the status; the location and offsets are not
                    // used.
                    PdfViewActivity.open(activity, item.getTitle(), item.getStatus());
                }
            } else {
                // A missing file only shows a toast.
                ToastUtil.show(R.string.common_message_fileNotExist);
            }
        } else {
            // A non-empty publisher means the item is handled by the action dispatcher, not as a
            // local file.
            NdActionDispatcher.of(this.activity).handleFavoriteItem(item);
        }
    }
}
