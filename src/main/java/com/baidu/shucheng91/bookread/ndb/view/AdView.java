package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Locale;

/**
 * The advertisement page shown after the last page of a comic or magazine: one of the pictures of
 * the ad pack (unpacked into {@link #adDirectory} by the zone's AdManager), in turn.
 */
public class AdView extends BaseLayerView {

	/** Folder (relative to the app root) of the unpacked ad pictures. */
	public static final String adDirectory = "/temp/magazine_ad/";
	/** Where the ad pack is downloaded to. */
	public static final String adZipPath = "/temp/magazine_ad.zip";

	private final ImageView image;
	private Bitmap bitmap;
	private int next;

	/** The ad pictures of the pack. */
	public static final class AdFileFilter implements FileFilter {
		@Override
		public boolean accept(File f) {
			String n = f.getName().toLowerCase(Locale.US);
			return f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")
					|| n.endsWith(".gif"));
		}
	}

	/** The version and update time of the ad pack (shared preferences "magazine_ad"). */
	public static final class AdPreferences {
		private AdPreferences() {
		}

		private static SharedPreferences prefs(Context c) {
			return c.getSharedPreferences("magazine_ad", Context.MODE_PRIVATE);
		}

		public static void saveVersion(Context c, String version) {
			prefs(c).edit().putString("ad_version", version).apply();
		}

		public static String getVersion(Context c) {
			return prefs(c).getString("ad_version", "0");
		}

		public static void saveUpdateTime(Context c, long time) {
			prefs(c).edit().putLong("ad_update_time", time).apply();
		}

		public static long getUpdateTime(Context c) {
			return prefs(c).getLong("ad_update_time", 0L);
		}
	}

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private static File[] adFiles() {
		File[] files = new File(FileResolver.getAbsolutePath(adDirectory)).listFiles(new AdFileFilter());
		if (files != null) {
			Arrays.sort(files);
		}
		return files;
	}

	public boolean hasAd() {
		File[] files = adFiles();
		return files != null && files.length > 0;
	}

	/** Shows the next ad picture of the pack. */
	public void showAd() {
		File[] files = adFiles();
		if (files == null || files.length == 0) {
			return;
		}
		File f = files[next++ % files.length];
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		image.setImageBitmap(b);
		if (bitmap != null && bitmap != b) {
			bitmap.recycle();
		}
		bitmap = b;
		setVisibility(VISIBLE);
	}

	/** The ad page takes no layer data: any call shows an ad. */
	public void setBaseLayer(PageLayerData data) {
		showAd();
	}

	@Override
	protected void showLayer(PageLayerData data) {
		showAd();
	}

	public void release() {
		image.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
