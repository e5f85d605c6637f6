/*
 * Runs the avatar upload off the main thread: it writes the cropped bitmap as a JPEG to the given
 * file and posts that file to a signed URL, returning the parsed response. setBitmap and setFile
 * must be called before a load starts; if either is null the load returns null without sending
 * anything.
 */
package com.fenlatra.lite.avatar;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.FileEntity;

public class UploadAvatarAsyncTaskLoader extends SuperAsyncTaskLoader {
	// also tags the upload request so that it can be cancelled when loading stops
	private final long startTime;
	private Bitmap bitmap;
	private File file;

	public UploadAvatarAsyncTaskLoader(final Context context) {
		super(context);
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Loads an item in the background
	 */
	@Override
	public Object loadInBackground() {
		return uploadAvatar();
	}

	@Override
	protected final void onLoadStart() {

	}

	@Override
	protected final void onLoadStop() {
		// Cancels the pending request by the same tag that uploadAvatar passes to
		// Fetcher.postForm.
		CacheManager.getCache().cancel(startTime);
	}

	/**
	 * @param bitmap
	 *            the bitmap to set
	 */
	public final void setBitmap(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @param file
	 *            the file to set
	 */
	public final void setFile(final File file) {
		this.file = file;
	}

	private BookInfo.ParseResult uploadAvatar() {
		BookInfo.ParseResult result = null;
		try {
			if (bitmap != null && file != null) {
				// The user name from the cached record is part of the signed URL.
				String apiUrl = UrlBuilder.signedUrl(RecordCacheOps.getName(), 10103, null);

				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// Quality 100 is the maximum JPEG quality; the stream is closed before FileEntity
				// reads the file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();

				if (file != null && file.exists()) {
					FileEntity entity = new FileEntity(file, "binary/octet-stream");
					result = Fetcher.postForm(CacheManager.getCache(), startTime, apiUrl, entity);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
