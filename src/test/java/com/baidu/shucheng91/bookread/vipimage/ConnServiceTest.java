/*
 * Writes the picture reader's display settings into the "setting" preferences, makes a ConnService
 * instance the answer to binding its intent, then opens a GIF through FileOpener so that the
 * started VipImage binds that service. The static fields of VipImage are then compared with the
 * values written, which covers the path from preferences through AppSettings and the ConnService
 * binder to the reader.
 */
package com.baidu.shucheng91.bookread.vipimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The picture reader binds ConnService, which hands it the stored display settings. */
@RunWith(RobolectricTestRunner.class)
public class ConnServiceTest {

	@Test
	public void boundReaderGetsTheStoredDisplaySettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the values are stored before AppSettings.refresh()
		// runs below.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("vip_offset", 0xFFEEE8D5)
				.putInt("vip_page", 2).putString("vip_path", "bg/paper.jpg").putInt("vip_status", 1)
				.putInt("vip_progress", 40).putInt("vip_file_list_mode", 1).putString("vip_file_list", "/a.gif")
				.commit();
		AppSettings.refresh();
		Intent bind = new Intent(app, ConnService.class);
		ConnService service = Robolectric.buildService(ConnService.class, bind).create().get();
		// Without this registration the shadow application would connect a bindService call for
		// this intent to no binder; with it, the reader receives what this service's onBind
		// returned.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, ConnService.class), service.onBind(bind));

		ShadowStatFs.registerStats(FileResolver.getStorageRoot(), 100000, 100000, 100000);
		File picture = new File(FileResolver.getLibraryPath(), "conn/1.gif");
		picture.getParentFile().mkdirs();
		// Its pixels are never examined here; the GIF only has to exist so that the opener starts
		// the picture reader for it.
		ImageIO.write(new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB), "gif", picture);
		Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
		FileOpener.create(browser).openFile(picture);
		Robolectric.buildActivity(VipImage.class, shadowOf(browser).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(0xFFEEE8D5, VipImage.backgroundColor);
		assertEquals(2, VipImage.backgroundPicIndex);
		assertEquals("bg/paper.jpg", VipImage.backgroundPath);
		assertEquals(1, VipImage.status);
		assertEquals(40, VipImage.progress);
		assertEquals("/a.gif", VipImage.fileListPath);
	}
}
