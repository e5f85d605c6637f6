/*
 * Decides how an NDZ book is opened from a launch Bundle. A missing file ends with a toast, and a
 * missing or unknown chapter falls back to the chapter list through NdzLauncher. Otherwise the
 * book is opened with NdzFile, the chapter is unpacked and a text or picture reader is started.
 * NdzTypeResolver picks the reader, and any saved reading position is passed on.
 */
package com.baidu.shucheng91.bookread.ndz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Opens an NDZ book: at the chapter of the extras ("chapterName", with the reading position
 * "location", "sectOffset", "actualOffset") when one is given, else at its chapter list.
 */
public class NdzOpener {

	public static void open(Activity activity, Bundle extras) {
		String path = extras.getString("absolutePath");
		// A null path and a path to a file that does not exist both end here, before any
		// unpacking.
		if (path == null || !new File(path).exists()) {
			ToastUtil.show(R.string.file_not_exist);
			return;
		}
		String chapter = extras.getString("chapterName");
		// An empty chapter name is treated like a missing one, so the chapter list opens instead.
		if (chapter == null || chapter.length() == 0) {
			NdzLauncher.open(activity, path);
			return;
		}
		openChapter(activity, path, chapter, extras);
	}

	public static void openChapter(Activity activity, String ndzPath, String chapterName) {
		openChapter(activity, ndzPath, chapterName, null);
	}

	/** Unpacks a chapter and shows it in the text or the picture reader. */
	static void openChapter(Activity activity, String ndzPath, String chapterName, Bundle position) {
		// NdzFile.open gives null for a file it cannot read as NDZ, so the book is never closed on
		// this path.
		NdzFile ndz = NdzFile.open(ndzPath);
		if (ndz == null) {
			ToastUtil.show(R.string.fileFormatError);
			return;
		}
		try {
			int index = ndz.indexOf(chapterName);
			// A chapter name the book does not contain falls back to the chapter list; the finally
			// block still closes the book.
			if (index < 0) {
				NdzLauncher.open(activity, ndzPath);
				return;
			}
			// The name stored in the book at that index is used from here on, not the name passed
			// in.
			String name = ndz.getChapterName(index);
			File file = ndz.extractChapter(name);
			Intent intent;
			Bundle extras = new Bundle();
			if (NdzTypeResolver.resolveType(ndzPath, name) == NdzFile.TYPE_TEXT) {
				intent = new Intent(activity, TextViewerActivity.class);
				// The reader's NDZ mode: the book's path, the chapter's file name under /temp/ and
				// the list of them (it turns to a neighbour unpacked there, so all are unpacked).
				ArrayList<String> list = new ArrayList<String>();
				for (String c : ndz.getChapterNames()) {
					ndz.extractChapter(c);
					// Only the part after the last '/' is kept, e.g. "book/ch01.txt" gives
					// "ch01.txt"; a name without '/' stays whole.
					list.add(c.substring(c.lastIndexOf('/') + 1));
				}
				extras.putStringArrayList("chaptersList", list);
				extras.putString("absolutePath", ndzPath);
				extras.putString("ndzpath", ndzPath);
				extras.putString("chapterName", file.getName());
				// Without a saved position no offsets are put, so the text reader gets none of
				// these extras.
				if (position != null) {
					extras.putLong("location", position.getLong("location", 0L));
					extras.putInt("sectOffset", position.getInt("sectOffset", 0));
					extras.putInt("actualOffset", position.getInt("actualOffset", 0));
				}
			} else {
				intent = new Intent(activity, VipImage.class);
				// The picture reader gets the unpacked file's own path as "absolutePath"; the
				// book's path travels as "ndzpath".
				extras.putString("absolutePath", file.getAbsolutePath());
				extras.putString("ndzpath", ndzPath);
				extras.putString("chapterName", name);
				extras.putString("from", "NDZ");
			}
			intent.putExtras(extras);
			activity.startActivity(intent);
		} catch (IOException e) {
			LogUtil.e(e);
			ToastUtil.show(R.string.unzip_fail);
		} finally {
			// Runs on every path after a successful open, including the early fallback and a
			// failed unpack.
			ndz.close();
		}
	}
}
