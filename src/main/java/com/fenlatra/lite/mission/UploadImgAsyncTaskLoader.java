/*
 * Loader that uploads one image chosen through setImageFile, which must be set before the load
 * runs. In the background it shrinks the image to at most 480 pixels wide, writes it as a JPEG to
 * external storage and posts it to the signed endpoint 12003, retrying once. The ParseResult, or
 * null on any failure, is the load result delivered to the loader callbacks.
 */
package com.fenlatra.lite.mission;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.baidu.shucheng91.common.BitmapUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.url.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class UploadImgAsyncTaskLoader extends SuperAsyncTaskLoader {

	/**
	 * Fixed when the loader is built and passed to the cache's cancel when loading stops.
	 */
	private final long startTime = System.currentTimeMillis();
	private File mImageFile;

	public UploadImgAsyncTaskLoader(Context context) {
		super(context);
	}

	public final void setImageFile(File imageFile) {
		this.mImageFile = imageFile;
	}

	@Override
	protected final void onStartLoad() {

	}

	@Override
	protected final void onStopLoad() {
		CacheManager.getCache().cancel(startTime);
	}

	@Override
	public Object loadInBackground() {
		return uploadImage();
	}

	private ParseResult uploadImage() {

		ParseResult uploadResponse = null;

		try {

			if(null != mImageFile	) {
				String url = UrlBuilder.signedUrl(RecordCacheOps.getName(),
						12003, null);
				if(!mImageFile.exists()) {
					ToastUtil.show(R.string.lite_image_is_not_exist);
				}
				else {
					File image = compressImage(mImageFile.getAbsolutePath());
					if(null != image && image.exists()) {
						FileEntity fe = new FileEntity(image,"binary/octet-stream");
						uploadResponse = Fetcher.postForm(CacheManager.getCache(), System.currentTimeMillis(), url, fe);
						
						// A null or unsuccessful response gets one more post of the same file
						// entity.
						if(null == uploadResponse || !uploadResponse.success) {
							uploadResponse = Fetcher.postForm(CacheManager.getCache(), System.currentTimeMillis(), url, fe);
						}
					}
				} 
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return uploadResponse;
	}

	// 宽度超过480时按比例缩小，写入失败时返回null
	private static File compressImage(final String srcPath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(srcPath, options);

		options.inJustDecodeBounds = false;
		int destWidth = 480;

		int w = options.outWidth, h = options.outHeight;

		// Keeps the aspect ratio: a 1920x1080 image gets a height of 1080*480/1920 = 270.
		int destHeight = w == 0 ? h : h * destWidth / w;

		File out = null;

		int sampleSize = 1;
		// Doubles the sample size while halving again still leaves at least 480 pixels: for a
		// width of 1920, a size of 2 gives 960 and 4 gives 480, so 4 is used and the decoded
		// bitmap is 480 wide.
		while (w / (sampleSize * 2) >= destWidth) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);

		if (w > destWidth) {
			bitmap = BitmapUtils.scale(bitmap, destWidth, destHeight);
		}

		out = new File(Environment.getExternalStorageDirectory(), "tmp_"
				+ System.currentTimeMillis() + ".jpg");

		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}
}
