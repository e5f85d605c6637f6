/*
 * Fills the "back_page_color" preferences in the background with one back page color per bundled
 * scheme, for TextBackImage/1 to TextBackImage/4 in the assets. Each cfg.ini gives the scheme name
 * on its second line and the color on its fourth, and the color is stored under that name. A
 * scheme whose file fails to read is logged and skipped.
 */
package com.baidu.shucheng91.setting;

import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.NumberUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class DefaultSchemeInitializer implements Runnable {

	public final void run() {
		SharedPreferences sharedPreferences = ApplicationInit.appContext.getSharedPreferences("back_page_color", 0);
		// Any stored value other than 1, including the default returned when the key is missing,
		// runs the fill.
		if (sharedPreferences.getInt("back_page_color_init", -1596138276) != 1) {
			int i = 1;
			SharedPreferences.Editor edit = sharedPreferences.edit();
			while (i <= 4) {
				BufferedReader reader = null;
				try {
					String cfg = "TextBackImage/" + i + "/cfg.ini";
					reader = new BufferedReader(new InputStreamReader(ApplicationInit.appContext.getAssets().open(cfg)));

					reader.readLine();

					String line = reader.readLine();

					final String name = line.substring(line.indexOf("=") + 1);

					reader.readLine();

					line = reader.readLine();
					line = line.substring(line.indexOf("=") + 1);
					int color;
					if ("null".equals(line)) {
						// default back page color
						color = -1596138276;
					} else {
						color = NumberUtils.parseHex(line);
					}
					edit.putInt(name, color);
				} catch (Exception e) {
					ErrorLogger.logException(e);
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (Exception e) {
							ErrorLogger.logError(e);
						}
				}
				++i;
			}
			// Set even when some schemes failed, so those schemes are not retried on later runs.
			edit.putInt("back_page_color_init", 1);
			edit.commit();
		}
	}
}
