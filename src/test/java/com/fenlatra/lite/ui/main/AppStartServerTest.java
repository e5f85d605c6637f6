package com.fenlatra.lite.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.js.ptl.PtlBridgesTest;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.webkit.js.MissionAccess;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.storage.UpgradeDao;
import com.fenlatra.lite.storage.UpgradeInfo;
import com.fenlatra.lite.webkit.js.UpgradeAccess;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The app started as Android starts it (MainActivity to its tabs) against the server stand-in,
 * pointed at it as README says: the Mine page's update check (fixed host h5.bookhost.example,
 * reached through the JVM's proxy setting) and the share link of a book's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartServerTest {
	private StubServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		UrlBuilder.setBaseUrl(null);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * The server stand-in from a copy of stubs/server/data with the given update version, the app
	 * pointed at it (UrlBuilder, and the JVM's proxy setting for the fixed hosts, as README says).
	 */
	private void startServer(String appVersion) throws Exception {
		if (server != null) {
			server.stop();
		}
		Path data = Files.createTempDirectory("stubdata");
		Path from = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(to);
				} else {
					Files.copy(file, to);
				}
			}
		}
		Path settings = data.resolve("server.properties");
		Files.write(settings, (new String(Files.readAllBytes(settings), StandardCharsets.UTF_8)
				.replace("app.version=1.0", "app.version=" + appVersion)).getBytes(StandardCharsets.UTF_8));
		server = new StubServer(data.toFile()).start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** MainActivity started (by a returning user: the first-run guide seen) to its tabs with the server's system config. */
	private static MainActivity start() throws Exception {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		ApplicationInit.appContext.getSharedPreferences("lite_main", 0).edit().putBoolean("lead_shown", true).commit();
		// On Wi-Fi: there the app's requests take the JVM's proxy setting at each request.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager network = ApplicationInit.appContext.getSystemService(ConnectivityManager.class);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(network).setActiveNetworkInfo(wifi);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextViewerActivityTest.waitFor(() -> activity.sysConfig != null);
		assertNotNull(activity.sysConfig);
		return activity;
	}

	/** The started app's Mine tab; its page's web view. */
	private static WebView minePage() throws Exception {
		MainActivity activity = start();
		activity.findViewById(R.id.tab_mine).performClick();
		View mine = activity.getSupportFragmentManager().findFragmentByTag("mine").getView();
		TextViewerActivityTest.waitFor(() -> PtlBridgesTest.findWebView(mine) != null);
		return PtlBridgesTest.findWebView(mine);
	}

	@Test
	public void mineUpdateCheckOffersTheServersVersionOnlyWhenItIsNewer() throws Exception {
		startServer("1.0"); // the app's own version
		// The offer of this version kept from before the user updated to it does not stop a new check.
		keep("1.0", 0L);
		UpgradeAccess upgrade = (UpgradeAccess) shadowOf(minePage()).getJavascriptInterface("UpgradeAccess");
		upgrade.appupdate();
		// No newer version: the check ends without an offer (the app's toast for no update info).
		TextViewerActivityTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(offer());

		startServer("1.1");
		// Within three hours of a check the kept answer stands: the server is not asked.
		keep("1.0", System.currentTimeMillis() - 60000L);
		ShadowToast.reset();
		upgrade.appupdate();
		TextViewerActivityTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || offer() != null);
		assertNull(offer());
		keep("1.0", 0L);
		upgrade.appupdate();
		TextViewerActivityTest.waitFor(() -> offer() != null);
		assertNotNull("no update offered; toast: " + ShadowToast.getTextOfLatestToast(), offer());
		assertTrue(hasText(offer().getWindow().getDecorView(), "No changes.")); // the server's notes
	}

	private static void keep(String version, long checkTime) {
		UpgradeDao kept = new UpgradeDao(ApplicationInit.appContext);
		kept.open();
		kept.save(new UpgradeInfo(DeviceInfo.getInstance().getPackageName(), version, "", "", checkTime));
		kept.close();
	}

	/** The update offer shown, if any. */
	private static Dialog offer() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(),
					ApplicationInit.appContext.getString(R.string.lite_tip_upgrade))) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void aBookSharedFromItsDetailPageLinksToTheServersSharePage() throws Exception {
		startServer("1.0");
		start();
		// The book's detail page (the config's detail URL) on the web screen the store opens, and its Share button.
		Intent detail = new Intent(ApplicationInit.appContext, ShopDetailActivity.class)
				.putExtra("url", server.getBaseUrl() + "Wap/BookDetail.aspx?id=1003");
		ShopDetailActivity page = Robolectric.buildActivity(ShopDetailActivity.class, detail).setup().get();
		TextViewerActivityTest.waitFor(() -> PtlBridgesTest.findWebView(page.getWindow().getDecorView()) != null
				&& shadowOf(PtlBridgesTest.findWebView(page.getWindow().getDecorView())).getJavascriptInterface("MissionAccess") != null);
		MissionAccess mission = (MissionAccess) shadowOf(PtlBridgesTest.findWebView(page.getWindow().getDecorView()))
				.getJavascriptInterface("MissionAccess");
		mission.bookshare("{\"bookid\":\"1003\",\"bookname\":\"Small Engines\",\"bookimg\":\"\",\"bookintroduce\":\"\"}");
		Intent chooser = shadowOf(page).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith(server.getBaseUrl() + "Wap/BookShare.aspx?id=1003"));
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
