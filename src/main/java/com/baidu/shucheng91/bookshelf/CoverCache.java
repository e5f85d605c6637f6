/*
 * Caches book covers as raw pixel files. saveBitmap decodes the source image, scales it to the
 * default cover's size and writes a header of ints followed by the pixel bytes. loadBitmap reads
 * such a file back through readBitmap and decodeBitmap. The one instance is created on first
 * getInstance. Writer and decoder share one reusable ByteBuffer and byte array, guarded by
 * synchronizing on the instance. The cover size is measured once from the default cover drawable
 * and kept in coverWidth and coverHeight.
 */
package com.baidu.shucheng91.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 图片缓存类
 * 
 */
public final class CoverCache {

	/**
	 * 单例类
	 * 
	 * 
	 */
	private static final class SingletonHolder {
		private static CoverCache instance = new CoverCache();
	}

	/**
	 * 获取单例类
	 */
	public final static CoverCache getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Loaded on first use and kept for the life of the singleton.
	 */
	private Drawable defaultCover = null;

	/**
	 * 私有构造函数
	 */
	private CoverCache() {
	}

	/**
	 * 获取默认的封面图片
	 */
	private Drawable getDefaultCover() {
		if (defaultCover == null) {
			defaultCover = ApplicationInit.appContext.getResources().getDrawable(R.drawable.lite_default_book_cover);
		}
		return defaultCover;
	}

	/**
	 * 是否已经缓存
	 * 
	 * @param resPath
	 *            资源路径
	 */
	public static boolean isCached(String resPath) {
		// A cover counts as cached when a file exists at its cache path; the contents are not
		// checked.
		String cachePath = CacheKeyUtils.getCachePath(resPath);
		return new File(cachePath).exists();
	}

	/**
	 * 从指定路径读取文件Bitmap<br/>
	 * <b>注意</b>：需要捕获异常，而不能直接抛出<br/>
	 * <br/>
	 * 
	 * @param filePath
	 *            缓存资源路径
	 * 
	 * @return 读取到的位图对象
	 */
	public final Bitmap loadBitmap(String filePath) {
		// Returns null when the file is missing or cannot be decoded, since readBitmap and
		// decodeBitmap catch their errors.
		Bitmap bitmap = null;
		boolean canLoad = false;
		File file = new File(filePath);
		if (file.exists()) {
			canLoad = true;
		}
		if (canLoad && file.exists()) {
			bitmap = readBitmap(file);
		}
		return bitmap;

	}

	/**
	 * 
	 * @param resPath
	 *            图片的资源路径
	 */
	public final boolean saveBitmap(String resPath) {
		boolean result = false;
		// An existing cache file short-circuits to true without decoding anything.
		if (!isCached(resPath)) {
			try {
				Bitmap bitmap = null;
				String realPath = CacheKeyUtils.getSourcePath(resPath);
				if (realPath != null) {
					// Decoding as RGB_565 drops alpha and stores two bytes per pixel.
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					// 设置透明度
					bitmapOptions.inPreferredConfig = Config.RGB_565;

					bitmapOptions.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(realPath, bitmapOptions);
					// A decode failure is logged and leaves result false. A bitmap of any other
					// size is rescaled to the measured cover size, for example 90x120.
					if (bitmap == null) {
						ErrorLogger.error(" null error " + realPath);
					} else if (bitmap.getWidth() != getCoverWidth() || bitmap.getHeight() != getCoverHeight()) {
						bitmap = Bitmap.createScaledBitmap(bitmap, getCoverWidth(),
								getCoverHeight(), true);
					}
				}
				if (bitmap != null) {
					// result turns true once a bitmap exists; write failures below are only logged
					// as warnings and do not change it.
					result = true;
					if (!TextUtils.isEmpty(resPath)) {
						try {
							String cachePath = CacheKeyUtils.getCachePath(resPath);
							FileOutputStream fout = new FileOutputStream(new File(cachePath));
							DataOutputStream dos = new DataOutputStream(fout);
							// The lock guards the shared pixelBuffer and pixelBytes, which
							// decodeBitmap also reuses.
							synchronized (this) {
								// three header fields, written as zero
								dos.writeInt(0);
								dos.writeInt(0);
								dos.writeInt(0);
								// Codes 0 to 3 stand for RGB_565, ARGB_4444, ALPHA_8 and
								// ARGB_8888; any other config, null included, is written as 0 and
								// read back as RGB_565.
								int type = 0;
								Config config = bitmap.getConfig();
								if (config == Config.RGB_565) {
									type = 0;
								} else if (config == Config.ARGB_4444) {
									type = 1;
								} else if (config == Config.ALPHA_8) {
									type = 2;
								} else if (config == Config.ARGB_8888) {
									type = 3;
								}
								dos.writeInt(type);
								// After the three zeros the header holds type, row bytes, height,
								// width and then a pixel length; decodeBitmap reads them in the
								// same order.
								dos.writeInt(bitmap.getRowBytes());
								dos.writeInt(bitmap.getHeight());
								dos.writeInt(bitmap.getWidth());
								// Pixel size is row bytes times height; a 90x120 RGB_565 cover has
								// 180 row bytes and 21600 bytes.
								int len = bitmap.getRowBytes() * bitmap.getHeight();
								int reallen = len; // getByteCount
								// The buffers are reallocated only when too small and are
								// otherwise reused at their earlier size.
								if (pixelBuffer == null || reallen > pixelBuffer.capacity()) {
									pixelBuffer = ByteBuffer.allocate(reallen);
								}
								dos.writeInt(pixelBuffer.capacity());
								pixelBuffer.position(0);
								bitmap.copyPixelsToBuffer(pixelBuffer);

								if (pixelBytes == null || reallen > pixelBytes.length) {
									pixelBytes = new byte[reallen];
								}
								pixelBuffer.position(0);
								pixelBuffer.get(pixelBytes);
								dos.write(pixelBytes, 0, pixelBytes.length);
								dos.flush();
							}
							dos.close();
							// This bitmap is not returned, so it is recycled after writing to free
							// its pixels.
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						} catch (IOException e) {
							ErrorLogger.warn(e);
						}
					}
				}
			} catch (Exception e) {
				result = false;
				ErrorLogger.error(e);
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Zero means not yet measured; the getters measure lazily on first use.
	 */
	private int coverWidth = 0;
	private int coverHeight = 0;

	/**
	 * 读取封面高度
	 */
	/**
	 * Covers are scaled to the size of the default cover; a default cover without a bitmap (a
	 * drawable shape) gives its intrinsic size, or 90x120 px when it has none.
	 */
	private void measureDefaultCover() {
		Drawable cover = getDefaultCover();
		if (cover instanceof BitmapDrawable && ((BitmapDrawable) cover).getBitmap() != null) {
			coverWidth = ((BitmapDrawable) cover).getBitmap().getWidth();
			coverHeight = ((BitmapDrawable) cover).getBitmap().getHeight();
		} else {
			coverWidth = cover != null && cover.getIntrinsicWidth() > 0 ? cover.getIntrinsicWidth() : 90;
			coverHeight = cover != null && cover.getIntrinsicHeight() > 0 ? cover.getIntrinsicHeight() : 120;
		}
	}

	private int getCoverHeight() {
		if (coverHeight == 0) {
			measureDefaultCover();
		}
		return coverHeight;
	}

	/**
	 * 读取封面的长度
	 */
	private int getCoverWidth() {
		if (coverWidth == 0) {
			measureDefaultCover();
		}
		return coverWidth;
	}

	/**
	 * Scratch storage shared by saveBitmap and decodeBitmap, touched only inside
	 * synchronized(this).
	 */
	private ByteBuffer pixelBuffer = null;
	private byte[] pixelBytes = null;

	/**
	 * 读取缓存文件中的位图
	 */
	private Bitmap readBitmap(File file) {
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			try {
				// Any exception while opening or reading the file yields null.
				FileInputStream fin = new FileInputStream(file);
				DataInputStream dfin = new DataInputStream(fin);
				bitmap = decodeBitmap(dfin);
				dfin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 对位图指定进行解码
	 */
	private Bitmap decodeBitmap(DataInputStream dfin) {
		Bitmap bitmap = null;
		synchronized (this) {
			try {
				// three header fields, not used
				dfin.readInt();
				dfin.readInt();
				dfin.readInt();
				// Type codes follow saveBitmap's mapping; unknown codes fall back to RGB_565.
				int type = dfin.readInt();
				Config config = Config.RGB_565;
				switch (type) {
					case 1:
						config = Config.ARGB_4444;
						break;
					case 2:
						config = Config.ALPHA_8;
						break;
					case 3:
						config = Config.ARGB_8888;
						break;
					default:
						config = Config.RGB_565;
						break;
				}
				// Row bytes are skipped; the pixel length that follows decides how much is read.
				dfin.readInt(); // row bytes
				int height = dfin.readInt();
				int width = dfin.readInt();
				int len = dfin.readInt();
				// Lengths above 2 MB are rejected with a logged error and a null result, which
				// bounds the allocation for a damaged file.
				final int DEFAULT_MAX_PIXEL_IN_BYTE_NUM = 2 * 1024 * 1024; // 2M byte
				if (len <= DEFAULT_MAX_PIXEL_IN_BYTE_NUM) {
					if (pixelBytes == null || len > pixelBytes.length) {
						pixelBytes = new byte[len];
					}
					// Reads into the shared array, which is then copied into the buffer the
					// bitmap's pixels are filled from.
					dfin.read(pixelBytes);

					if (pixelBuffer == null || len > pixelBuffer.capacity()) {
						pixelBuffer = ByteBuffer.allocate(len);
					}
					pixelBuffer.position(0);
					pixelBuffer.put(pixelBytes);
					pixelBuffer.position(0);

					// Width and height come from the header. copyPixelsFromBuffer throws when the
					// buffer holds fewer bytes than the bitmap needs in that config; the exception
					// is logged and null is returned.
					bitmap = Bitmap.createBitmap(width, height, config);
					bitmap.copyPixelsFromBuffer(pixelBuffer);
				} else {
					ErrorLogger.error("Cache file size error! + size " + len + " max size " + DEFAULT_MAX_PIXEL_IN_BYTE_NUM);
				}
			} catch (Exception e) {
				ErrorLogger.error(e);
			}
		}
		return bitmap;
	}

}
