/*
 * Builds ReadingScheme objects from two line-based config formats. loadScheme reads
 * TextBackImage/<index>/cfg.ini from the assets through openSchemeReader, which also saves the
 * scheme's back page color in the "back_page_color" preferences; loadSchemeFromDir reads
 * scheme.ini inside a scheme folder. Both are read in a fixed line order, and most parse failures
 * end reading, leaving later fields at their defaults. initDefaultSchemes runs
 * DefaultSchemeInitializer on a new thread.
 */
package com.baidu.shucheng91.setting;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.view.ColorPickerView;
import com.baidu.shucheng91.util.NumberUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public final class SchemeLoader {

	public static ReadingScheme loadScheme(int index) {
		ReadingScheme readingScheme = new ReadingScheme();
		// The reader comes back past the update-time line, or null if the asset could not be
		// opened; it is returned even if parsing stopped partway.
		BufferedReader br = openSchemeReader(readingScheme, index);
		if (br != null) {
			try {
				String line = br.readLine();
				if (line != null) {
					// The font style name follows a 14-character prefix, the length of
					// "fontStyleName="; any failure here is ignored and the string resource
					// default stays.
					readingScheme.setFontStyleName(line.substring(14)); //have read a line before here
				}
			} catch (Exception e) {
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						ErrorLogger.logError(e);
					}
				}
			}
		}

		return readingScheme;
	}

	/**
	 * Returns null only for a null or missing folder; otherwise a scheme with its directory set,
	 * however much of scheme.ini was read.
	 */
	public static ReadingScheme loadSchemeFromDir(File schemeDir) {
		ReadingScheme readingScheme = null;
		RandomAccessFile raf = null;
		if (schemeDir != null && schemeDir.exists()) {
			readingScheme = new ReadingScheme();
			final String schemePath = schemeDir.getAbsolutePath();
			readingScheme.setSchemeDirectory(schemePath);
			final String schemeFilePath = schemePath + "/scheme.ini";
			try {
				String line;
				raf = new RandomAccessFile(new File(schemeFilePath), "rw");
				line = raf.readLine();
				// Values follow fixed-length key prefixes, so each substring offset must equal its
				// key's length; here the first 15 characters are dropped before parsing.
				readingScheme.setBackgroundType(Integer.parseInt(line.substring(15)));
				// Type 1 reads the next line as an image path, any other type reads it as a color
				// integer, so the line count is the same either way.
				if (readingScheme.getBackgroundType() == 1) {
					line = raf.readLine();
					readingScheme.setBackgroundImage(line.substring(20));
				} else {
					line = raf.readLine();
					readingScheme.setBackgroundColor(Integer.parseInt(line.substring(16)));
				}
				// The name comes from the folder name, not from the file.
				readingScheme.setSchemeName(schemeDir.getName());
				line = raf.readLine();
				readingScheme.setTextColor(Integer.parseInt(line
						.substring(10)));
				line = raf.readLine();
				readingScheme.setHighlightColor(Integer.parseInt(line
						.substring(10)));
				line = raf.readLine();
				readingScheme.setPaddingTop(Integer.parseInt(line.substring(9)));
				line = raf.readLine();
				readingScheme.setPaddingBottom(Integer.parseInt(line.substring(11)));
				line = raf.readLine();
				readingScheme.setPaddingLeft(Integer.parseInt(line.substring(9)));
				line = raf.readLine();
				readingScheme.setPaddingRight(Integer.parseInt(line.substring(9)));
				line = raf.readLine().substring(9);
				if (!line.equals("null")) {
					readingScheme.setFontFamily(line);
				} else {
					readingScheme.setFontFamily(null);
				}
				line = raf.readLine().substring(14);
				if (!line.equals("null")) {
					readingScheme.setBackgroundTexture(line);
				} else {
					readingScheme.setBackgroundTexture(null);
				}
				line = raf.readLine().substring(11);
				if (!line.equals("null")) {
					readingScheme.setFontFilePath(line);
				} else {
					readingScheme.setFontFilePath(null);
				}
				line = raf.readLine().substring(11);
				readingScheme.setUpdateTime(Long.parseLong(line));
				
				line = raf.readLine();
				// This line is optional: without "fontStyleName=" the line is kept and parsed
				// below as the first touch line, with no extra read.
				if(!TextUtils.isEmpty(line) && line.contains("fontStyleName=")) {
					try{
						readingScheme.setFontStyleName(line.substring(14));
					} catch(Exception e){}
					line = raf.readLine();
				}
				
				// An empty, "null" or missing line (readLine gives null at end of file) falls back
				// to ColorPickerView.DEFAULT_VALUE, which also goes through Float.parseFloat
				// below.
				final String touchDL = !TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)?line.substring(7):ColorPickerView.DEFAULT_VALUE;
				line = raf.readLine();
				final String touchDT = !TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)?line.substring(7):ColorPickerView.DEFAULT_VALUE;
				line = raf.readLine();
				final String touchUL = !TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)?line.substring(13):ColorPickerView.DEFAULT_VALUE;
				line = raf.readLine();
				final String touchUT = !TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)?line.substring(13):ColorPickerView.DEFAULT_VALUE;
				PointF touchDown = new PointF(Float.parseFloat(touchDL), Float.parseFloat(touchDT));
				PointF touchUp = new PointF(Float.parseFloat(touchUL), Float.parseFloat(touchUT));
				readingScheme.setTouchPoints(new PointF[] { touchDown , touchUp });
				
				line = raf.readLine();
				final String textscalex = !TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)?line.substring(12):ColorPickerView.DEFAULT_VALUE;
				line = raf.readLine();
				final String textscaley = !TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)?line.substring(18):ColorPickerView.DEFAULT_VALUE;
				// If a scale value fails to parse, the touch points already stored stay and the
				// text scale keeps its default.
				readingScheme.setTextScale(new float[]{Float.parseFloat(textscalex), Float.parseFloat(textscaley)});
				
			} catch (Exception e) {
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {
						ErrorLogger.logWarning(e);
					}
				}
			}
		}

		return readingScheme;
	}

	/**
	 * Expects at least three comma-separated fractions. Each is scaled by 256, truncated and capped
	 * at 255, e.g. "0.5" -> 128, "0.999" -> 255 and "1.0" -> 255.
	 */
	private static int parseColor(String[] strs) {
		String rString = strs[0];
		String gString = strs[1];
		String bString = strs[2];
		final float factor = 256.f;
		int r = Math.min(255, (int) (Float.parseFloat(rString) * factor));
		int g = Math.min(255, (int) (Float.parseFloat(gString) * factor));
		int b = Math.min(255, (int) (Float.parseFloat(bString) * factor));
		return Color.rgb(r, g, b);
	}

	/**
	 * Reads cfg.ini in its fixed line order into the scheme and returns the still-open reader,
	 * positioned after the update-time line, for the caller to read on and close.
	 */
	private static BufferedReader openSchemeReader(ReadingScheme scheme, int schemeId) {
		BufferedReader br = null;
		if (scheme != null) {
			try {
				String cfg = "TextBackImage/" + schemeId + "/cfg.ini";
				String pPath = "TextBackImage/" + schemeId + "/";

				br = new BufferedReader(new InputStreamReader(
						ApplicationInit.appContext.getAssets().open(cfg)));
				// the first line is skipped
				br.readLine();

				String line = br.readLine();
				// Keeps what follows the first "=", e.g. "abc=Night" gives "Night"; with no "="
				// indexOf is -1, so the whole line is kept.
				final String name = line.substring(line.indexOf("=") + 1);
				scheme.setSchemeName(name);

				line = br.readLine();
				line = line.substring(line.indexOf("=") + 1);
				if ("null".equals(line)) {
					scheme.setBackgroundType(2);
				} else {
					scheme.setBackgroundType(1);
					// Stored with the asset folder in front, e.g. "bg.jpg" for index 2 becomes
					// "TextBackImage/2/bg.jpg".
					scheme.setBackgroundImage(pPath + line);
				}

				line = br.readLine();
				line = line.substring(line.indexOf("=") + 1);
				int color;
				if ("null".equals(line)) {
					// default back page color
					color = -1596138276;
				} else {
					color = NumberUtils.parseHex(line);
				}
				
				ErrorLogger.logDebug("%%  >>> schemeName: "
						+ name
						+ ", color: " + color);
				// Keyed by scheme name, the same key DefaultSchemeInitializer writes, and
				// committed synchronously on every load.
				ApplicationInit.appContext.getSharedPreferences("back_page_color", 0)
						.edit()
						.putInt(
								name,
								color).commit();

				line = br.readLine();
				line = line.substring(line.indexOf("=") + 1);
				// Text, highlight and background colors are comma-separated fractions turned into
				// colors by parseColor.
				scheme.setTextColor(parseColor(line.split(",")));

				line = br.readLine();
				line = line.substring(line.indexOf("=") + 1);
				scheme.setHighlightColor(parseColor(line.split(",")));

				line = br.readLine();
				line = line.substring(line.indexOf("=") + 1);
				scheme.setBackgroundColor(parseColor(line.split(",")));

				line = br.readLine();
				scheme.setPaddingTop(Integer.parseInt(line.substring(line
						.indexOf("=") + 1)));
				line = br.readLine();
				scheme.setPaddingBottom(Integer.parseInt(line.substring(line
						.indexOf("=") + 1)));
				line = br.readLine();
				scheme.setPaddingLeft(Integer.parseInt(line.substring(line
						.indexOf("=") + 1)));
				line = br.readLine();
				scheme.setPaddingRight(Integer.parseInt(line
						.substring(line.indexOf("=") + 1)));

				// From here the lines use fixed-length prefixes with the same offsets as
				// loadSchemeFromDir.
				line = br.readLine().substring(9);
				if (!line.equals("null")) {
					scheme.setFontFamily(line);
				} else {
					scheme.setFontFamily(null);
				}
				line = br.readLine().substring(14);
				if (!line.equals("null")) {
					scheme.setBackgroundTexture(line);
				} else {
					scheme.setBackgroundTexture(null);
				}
				line = br.readLine().substring(11);
				if (!line.equals("null")) {
					scheme.setFontFilePath(line);
				} else {
					scheme.setFontFilePath(null);
				}
				line = br.readLine().substring(11);
				scheme.setUpdateTime(Long.parseLong(line));
			} catch (Exception e) {
				// Fields not reached keep their defaults, and the reader is still returned.
				ErrorLogger.logException(e);
			}
		}
		return br;
	}

	public static void initDefaultSchemes() {
		// Each call starts a new thread and returns at once; the initializer's stored flag makes
		// runs after the first one skip the work.
		new Thread(new DefaultSchemeInitializer()).start();
	}
}
