/*
 * File filter that accepts only files whose name, lower-cased with the default locale, ends with
 * .gif, .bmp, .jpg or .png.
 */
package com.baidu.shucheng91.bookread.vipimage;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class ImageFileFilter implements FileFilter {

	final VipImage vipImage;

	ImageFileFilter(VipImage vipimage) {
		vipImage = vipimage;
	}

	@Override
	public final boolean accept(File file) {
		// Lower-casing makes the match case-insensitive, so photo.JPG passes while photo.jpeg and
		// photo.webp do not.
		if (file.getName().toLowerCase(Locale.getDefault())
				.endsWith(".gif")
				|| file.getName().toLowerCase(Locale.getDefault())
				.endsWith(".bmp")
				|| file.getName().toLowerCase(Locale.getDefault())
				.endsWith(".jpg")
				|| file.getName().toLowerCase(Locale.getDefault())
				.endsWith(".png")) {
			return true;
		} else {
			return false;
		}
	}
}
