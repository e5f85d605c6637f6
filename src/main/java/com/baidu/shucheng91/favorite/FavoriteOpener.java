/*
 * Opens a favorite or history book from the activity it was created with, choosing the viewer from
 * the book's stored path. open either returns a chapter choice to a calling text viewer, or closes
 * an open text or PDF viewer found through OwnerActivityFilter, hands off to openByExtension, and
 * then finishes the current screen unless it is a chapter-list page. openByExtension first tries a
 * remote NDB address, then an action dispatch for books with an author, and then the file
 * extension. The book's cover URL is used as the file path throughout.
 */
package com.baidu.shucheng91.favorite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.BaseActivity.PageType;
import com.baidu.shucheng91.bookread.ndb.MagazineDispatchActivity;
import com.baidu.shucheng91.bookread.ndb.NdbType1Activity;
import com.baidu.shucheng91.bookread.ndz.NdzOpener;
import com.baidu.shucheng91.bookread.pdf.view.PdfViewActivity;
import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.browser.comparator.PinyinNameComparator;
import com.baidu.shucheng91.browser.compressfile.CompressFile;
import com.baidu.shucheng91.browser.compressfile.CompressFileFactory;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.CompressFileOpener;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity;
import com.baidu.shucheng91.zone.novelzone.BookDownloader;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.parser.ndb.NdbFile;
import com.nd.android.pandareaderlib.parser.umd.UmdFile;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class FavoriteOpener {
	private Activity activity;
	
	public FavoriteOpener(Activity activity) {
		this.activity = activity;
	}
	
	public final void open(FavoriteBook book) {
		if (book != null) {
			// When this screen is a text viewer's chapter list, the chosen position goes back as
			// the activity result and the screen closes; no new viewer is started.
			if (((BaseActivity) activity).getPageType().equals(PageType.text_chapter)) {
				Intent intent = new Intent(activity, TextViewerActivity.class);
				Bundle extras = new Bundle();
				
				// Extras map FavoriteBook fields onto viewer keys: cover URL is the path, extra is
				// the chapter name, update time is the location, unread count is the section
				// offset and progress is the actual offset.
				extras.putString("absolutePath", book.getCoverUrl());
				extras.putString("chapterName", book.getExtra());
				extras.putLong("location", book.getUpdateTime());
				extras.putInt("sectOffset", book.getUnreadCount());
				extras.putInt("actualOffset", book.getProgress());
				extras.putString("from", "FileBrowser");
				intent.putExtras(extras);
				
				activity.setResult(TextViewerActivity.RESULT_CHAPTER_SELECTED, intent);
				activity.finish();
				return;
			}
			
			// Except on the two online chapter pages, an already open text or PDF viewer is
			// finished before the new book is opened.
			if (!(activity instanceof ROChapterActivity) && !(activity instanceof NdbType1OnlineActivity)) {
				ActivityStack.getInstance();
				BaseActivity viewerActivity = ActivityStack.findActivity(new OwnerActivityFilter(this));
				if (viewerActivity != null) {
					viewerActivity.finish();
				}
			}

			openByExtension(book);
			if (activity != null) {
				PageType type = ((BaseActivity) activity).getPageType();
				// Chapter-list page types stay open; any other page is closed after the hand-off,
				// even when openByExtension opened nothing.
				if (type != PageType.ndbtype1 && type != PageType.ndz_chapter
						&& type != PageType.ro_chapter && type != PageType.ndbtype1_online) {
					activity.finish();
				}
			}
		}
	}
	
	private void openByExtension(FavoriteBook book) {
		if (book == null) {
			return;
		}
		// A valid, non-local NDB address with an entry name goes straight to the magazine
		// dispatcher without checking the file system.
		NdbAddress ndbAddress = new NdbAddress(book.getCoverUrl());
		if (ndbAddress.isValid() && !ndbAddress.isLocal() && ndbAddress.getEntryName() != null) {
			Intent intent = new Intent(activity, MagazineDispatchActivity.class);
			intent.putExtra("absolutePath", ndbAddress.toString());
			activity.startActivity(intent);
			return;
		}
		// A non-empty author sends the book to NdActionDispatcher, which takes precedence over
		// every extension branch below.
		if (book.getAuthor() != null && !book.getAuthor().equals("")) {
			NdActionDispatcher.of(activity).handle(book);
			return;
		}
		String path = book.getCoverUrl();
		File file = new File(path);
		// The local file must exist; if it does not, a toast is shown and nothing opens.
		if (!file.exists()) {
			ToastUtil.show(R.string.common_message_fileNotExist);
			return;
		}
		Bundle extras = new Bundle();
		String absolutePath = book.getCoverUrl();
		
		// The extension runs from the last dot and is lowercased, so /sdcard/Book.TXT gives .txt.
		// With no dot, lastIndexOf returns -1, which is clamped to 0, so the whole path is
		// compared and matches no branch.
		String extension = absolutePath.substring(
			Math.max(0, absolutePath.lastIndexOf('.'))
		).toLowerCase(Locale.getDefault());
		
		if (extension.equals(".txt")) {
			Intent intent = new Intent(activity, TextViewerActivity.class);
			
			extras.putString("absolutePath", book.getCoverUrl());
			extras.putLong("location", book.getUpdateTime());
			extras.putInt("sectOffset", book.getUnreadCount());
			extras.putInt("actualOffset", book.getProgress());
			intent.putExtras(extras);
			
			// Plain text files reset the BookDownloader singleton before the viewer starts.
			BookDownloader.clearInstance();
			activity.startActivity(intent);
			return;
		}
		
		if (extension.equals(".zip")) {
			// For zip archives, every entry name is passed to the viewer as fileList, and the
			// second listing is filtered into the entries the viewer can show.
			CompressFile compressFile = CompressFileFactory.createCompressFile(absolutePath);
			ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
			
			ArrayList<String> fileNames = new ArrayList<String>();
			ArrayList<String> fileList = new ArrayList<String>();
			
			ArrayList fileList2 = compressFile.listFileNames();
			ArrayList<String> fileList3 = compressFile.listImagePaths();
			
			// If either listing is null, no viewer is started and the method ends without a toast.
			if (fileList2 != null && fileList3 != null) {
				Collections.sort(fileList2, new PinyinNameComparator(activity));
				// Only entries with image, text or HTML suffixes become items, and each item keeps
				// its index in the unsorted listing as its position.
				for (int i = 0; i < fileList3.size(); ++i) {
					String fileEntryName = fileList3.get(i);
					Drawable imageResource = null;
					if (CommonUtils.hasSuffixFromResources(fileEntryName, R.array.fileEndingImage)) {
						imageResource = activity.getResources().getDrawable(R.drawable.image);						
					} else if (CommonUtils.hasSuffixFromResources(fileEntryName, R.array.fileEndingText)) {
						imageResource = activity.getResources().getDrawable(R.drawable.text);
					} else if (CommonUtils.hasSuffixFromResources(fileEntryName, R.array.fileEndingHTML)) {
						imageResource = activity.getResources().getDrawable(R.drawable.html);
					}
					if (imageResource != null) {
						FileItem item = new FileItem(imageResource, fileEntryName, fileEntryName);
						item.setPosition(i);
						fileItems.add(item);
					}
				}
				
				// After the pinyin sort, filePathList holds the sorted names and
				// compressEntryIdList holds their original indexes as strings. filePosition is the
				// sorted index whose original index equals the book's sort order, or -1 if none
				// matches. For example, with b.txt at 0 and a.txt at 1, a sort order of 1 and
				// a.txt sorting first, filePosition is 0.
				Collections.sort(fileItems, new PinyinNameComparator(activity));
				
				int j = -1;
				for (int i = 0; i < fileItems.size(); ++i) {
					fileNames.add(fileItems.get(i).getPath());
					int index = fileItems.get(i).getPosition();
					fileList.add(Integer.toString(index));
					if (index == book.getSortOrder()) {
						j = i;
					}
				}
				
				Intent intent = new Intent(activity, TextViewerActivity.class);
				extras.putString("chapterName", book.getExtra());
				extras.putString("absolutePath", book.getCoverUrl());
				extras.putLong("location", book.getUpdateTime());
				extras.putInt("sectOffset", book.getUnreadCount());
				extras.putInt("actualOffset", book.getProgress());
				extras.putInt("chapterIndex", book.getSortOrder());
				extras.putString("from", "RARBrowser");
				extras.putStringArrayList("filePathList", fileNames);
				extras.putStringArrayList("fileList", fileList2);
				extras.putStringArrayList("compressEntryIdList", fileList);
				extras.putInt("filePosition", j);
				extras.putString("compressFileAbsolutePath", absolutePath);
				
				intent.putExtras(extras);
				activity.startActivity(intent);
				return;
			}
		} else if (extension.equals(".rar")) {
			// RAR archives are opened by CompressFileOpener, with ArchiveOpenCallback as the
			// completion hook.
			CompressFileOpener.openFavorite(activity, book, new ArchiveOpenCallback(this));
			return;
		} else if (extension.equals(".ndz")) {
    		extras.putString("absolutePath", book.getCoverUrl());
			extras.putString("chapterName", book.getExtra());
			extras.putLong("location", book.getUpdateTime());
			extras.putInt("sectOffset", book.getUnreadCount());
			extras.putInt("actualOffset", book.getProgress());
			// NDZ books go through NdzOpener with the extras bundle, instead of an intent built
			// here.
			NdzOpener.open(activity, extras);
		} else if (extension.equals(".html") || extension.equals(".htm")) {
			Intent intent = new Intent(activity, TextViewerActivity.class);
			extras.putString("absolutePath", book.getCoverUrl());
			extras.putLong("location", book.getUpdateTime());
			extras.putInt("sectOffset", book.getUnreadCount());
			extras.putInt("actualOffset", book.getProgress());
			// HTML, CHM and EPUB also pass the sort order as chapterIndex, which the plain-text
			// branch does not.
			extras.putInt("chapterIndex", book.getSortOrder());
			intent.putExtras(extras);
			activity.startActivity(intent);
		} else if (extension.equals(".chm")) {
			Intent intent = new Intent(activity, TextViewerActivity.class);
			extras.putString("absolutePath", book.getCoverUrl());
			extras.putLong("location", book.getUpdateTime());
			extras.putInt("sectOffset", book.getUnreadCount());
			extras.putInt("actualOffset", book.getProgress());
			extras.putInt("chapterIndex", book.getSortOrder());
			intent.putExtras(extras);
			activity.startActivity(intent);
		} else if (extension.endsWith(".umd")) {
			UmdFile umd = new UmdFile(book.getCoverUrl());
			// Only UMD type 1 opens a viewer; any other type does nothing.
			switch (umd.getType()) {
			case 1:
				Intent intent = new Intent(activity, TextViewerActivity.class);
				extras.putString("chapterName", book.getExtra());
				extras.putString("absolutePath", book.getCoverUrl());
				extras.putLong("location", book.getUpdateTime());
				extras.putInt("sectOffset", book.getUnreadCount());
				extras.putInt("actualOffset", book.getProgress());
				intent.putExtras(extras);
				activity.startActivity(intent);
				break;
			}
		} else if (extension.equals(".ndb")) {
			NdbFile ndbFile = NdbFile.open(book.getCoverUrl());
			if (ndbFile != null && ndbFile.isValid()) {
				// NDB type 1 opens the text viewer; any other valid type goes to the magazine
				// dispatcher, which gets no actual offset.
				if (ndbFile.getType() == 1) {
					Intent intent = new Intent(activity, TextViewerActivity.class);
					intent.putExtra("absolutePath", book.getCoverUrl());
					intent.putExtra("location", book.getUpdateTime());
					intent.putExtra("sectOffset", book.getUnreadCount());
					intent.putExtra("actualOffset", book.getProgress());
					intent.putExtra("from", "chapterlist");
					// From an NdbType1Activity the viewer is started for a result with request
					// code 1100, so that activity receives what the viewer returns.
					if (activity instanceof NdbType1Activity) {
						activity.startActivityForResult(intent, 1100);
					} else {
						activity.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(activity, MagazineDispatchActivity.class);
					intent.putExtra("absolutePath", book.getCoverUrl());
					intent.putExtra("location", book.getUpdateTime());
					intent.putExtra("sectOffset", book.getUnreadCount());
					activity.startActivity(intent);
				}
			} else {
				// An NDB file that fails to open or validate only shows a toast.
				ToastUtil.show(R.string.can_not_open_ndb);
			}
		} else if (extension.endsWith(".epub")) {
			Intent intent = new Intent(activity, TextViewerActivity.class);
			extras.putString("absolutePath", book.getCoverUrl());
			extras.putLong("location", book.getUpdateTime());
			extras.putInt("sectOffset", book.getUnreadCount());
			extras.putInt("actualOffset", book.getProgress());
			extras.putInt("chapterIndex", book.getSortOrder());
			intent.putExtras(extras);
			activity.startActivity(intent);
		} else if (extension.endsWith(".pdf")) {
			Activity pdfActivity = activity;
			book.getCoverUrl();
			book.getSortOrder();
			// PDFs pass the path and the stored sort order to PdfViewActivity.
			PdfViewActivity.open(pdfActivity, book.getCoverUrl(), book.getSortOrder());
		}
	}
}
