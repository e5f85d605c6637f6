package com.fenlatra.lite.js.ptl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.fenlatra.lite.crypto.DesEncryptor;
import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.login.LoginInfo;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.ui.book.items.BookData;
import com.fenlatra.lite.ui.history.HistoryAsyncTaskLoader;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.webkit.js.SettingAccess;
import com.fenlatra.lite.webkit.js.UserAccess;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The Mine page's bridges (user info, clear history) on a web screen, and the reading history list. */
@RunWith(RobolectricTestRunner.class)
public class PtlBridgesTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/server/data"));
		server.start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The web view of a web screen (its bridges are registered on it). */
	public static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The history list HistoryFragment's loader builds (its stores opened as when it starts). */
	private static List<BookListItem> history() {
		HistoryAsyncTaskLoader loader = new HistoryAsyncTaskLoader(RuntimeEnvironment.getApplication());
		loader.startLoading();
		try {
			return loader.loadInBackground();
		} finally {
			loader.reset();
		}
	}

	@Test
	public void mineBridgesGiveUserInfoAndClearTheHistoryList() throws Exception {
		assertTrue(LoginApi.login(RuntimeEnvironment.getApplication(),
				new LoginInfo("reader", DesEncryptor.encryptToString("secret123"))).success);
		// A book read in the reader leaves a history row (as ViewerActivity saves it).
		File book = new File(Environment.getExternalStorageDirectory(), "baidubooks/Books/Tide Tables.txt");
		book.getParentFile().mkdirs();
		Files.write(book.toPath(), "One line.".getBytes("UTF-8"));
		HistoryDb db = new HistoryDb();
		db.openDatabase();
		BookDetail read = new BookDetail();
		read.setTitle(book.getAbsolutePath());
		read.setAuthor("");
		read.setLastUpdate(System.currentTimeMillis());
		assertTrue(db.saveHistory(read));
		db.closeDatabase();
		List<BookListItem> items = history();
		assertEquals(1, items.size());
		BookData item = (BookData) items.get(0).getData();
		assertEquals("Tide Tables", item.getTitle());
		assertEquals(book.getAbsolutePath(), item.getPath());

		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		intent.putExtra("url", server.getBaseUrl() + "web/mine.html");
		ShopDetailActivity activity = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebView web = findWebView(activity.getWindow().getDecorView());
		assertNotNull("web page", web);

		UserAccess user = (UserAccess) shadowOf(web).getJavascriptInterface(UserAccess.class.getSimpleName());
		assertEquals("Demo Reader", new JSONObject(user.getuserinfo()).getString("NickName"));

		SettingAccess setting = (SettingAccess) shadowOf(web).getJavascriptInterface(SettingAccess.class.getSimpleName());
		setting.clearhistory();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(android.R.id.button1).performClick()); // "Clear history"
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(dialog.isShowing());
		assertTrue(history().isEmpty());
	}
}
