/*
 * Holds an icon, name and path for one file-browser entry, and derives a display name and a size
 * or child-count description from the file on disk. getDisplayName records whether it cut an
 * extension, and the file list reads that through isStripped.
 */
package com.baidu.shucheng91.browser.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.Locale;

public final class FileItem {
	private Drawable icon = null;

	private String name = null;

	private int position = -1;

	private String path;

	private boolean selected = false;

	private boolean stripped = false;

	public FileItem(Drawable icon, String name, String path) {
		this.icon = icon;
		this.name = name;
		this.path = path;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final String getName() {
		return name;
	}

	public final String getDisplayName() {
		try {
			File f = new File(path);
			if (f.isFile()) {
				// Set for every regular file, including one whose name has no dot.
				stripped = true;
				int p = name.lastIndexOf('.');
				// For a name with no dot, lastIndexOf gives -1, substring throws and the catch
				// returns the full name.
				return name.substring(0, p);
			}
		} catch (Exception e) {
		}
		return name;
	}

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final String getPath() {
		return path;
	}

	public final String getDescription(Context context) {
		String result = "";
		File f = new File(path);
		if (context == null || !f.exists()) {
			return result;
		}

		if (f.isDirectory()) {
			// Directories show their number of direct children followed by the file_count label.
			int count = f.listFiles().length;
			result = new StringBuilder(String.valueOf(count))
					.append(context.getString(R.string.file_count)).toString();
			return result;
		}

		float sizeValue = f.length();
		if (sizeValue < 1024.0f * 1024.0f) {
			// Sizes below 1 MiB show in KB with a 0.01 floor, so an empty file reads 0.01 KB and
			// 1536 bytes give 1.50 KB.
			sizeValue = Math.max(0.01f, sizeValue / 1024.0f);
			result = String.format(Locale.getDefault(), "%.2f KB", sizeValue);
		} else if (sizeValue < 1024.0f * 1024.0f * 1024.0f) {
			sizeValue = sizeValue / (1024.0f * 1024.0f);
			result = String.format(Locale.getDefault(), "%.2f MB", sizeValue);
		} else {
			sizeValue = sizeValue / (1024.0f * 1024.0f * 1024.0f);
			result = String.format(Locale.getDefault(), "%.2f GB", sizeValue);
		}
		return result;
	}

	public final boolean isStripped() {
		return stripped;
	}
}
