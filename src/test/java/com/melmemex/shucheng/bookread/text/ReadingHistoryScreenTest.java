/*
 * Tests the reading history end to end under Robolectric. A book is opened in TextViewerActivity,
 * paged and left with Back so the reader records its place. MainActivity is then started, the Mine
 * tab's web page is found and its "lite" bridge opens the history. Rows are clicked to check the
 * reopen intent and the page shown. openHistory waits on the fragment that find locates and on a
 * caller's predicate; list and row both expect that fragment to be present already. Tests that use
 * the stub server stop it in finally.
 */
package com.melmemex.shucheng.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.epub.EpubInfoActivityTest;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.fenlatra.lite.js.ptl.PtlBridgesTest;
import com.fenlatra.lite.js.ptl.PtlHistoryAccess;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.ui.history.HistoryFragment;
import com.fenlatra.lite.ui.book.items.BookData;
import com.fenlatra.lite.ui.main.MainActivity;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Reading history (Mine tab, the page's "lite.readhistory()" bridge): a book read in the reader
 * is listed, and a click reopens it in the reader at the place read. (In the reader's package to
 * read the reader's page.)
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryScreenTest {

    /** The history page in fm or below it, or null. */
    public static HistoryFragment find(FragmentManager fm) {
        // Top-level fragments are checked first, one by one, and only added fragments are searched
        // below, so the result is the first match in depth-first order, or null.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof HistoryFragment) {
                return (HistoryFragment) f;
            }
            HistoryFragment child = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void historyListsABookReadAndReopensItWhereLeft() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data"));
        server.start(0);
        try {
            // Left pointing at this (then stopped) local server: later requests get no answer.
            UrlBuilder.setBaseUrl(server.getApiUrl());
            // The API base and panda3gServerUrl are set separately, and both must point at the
            // stub for the reader's requests to reach it.
            ApplicationInit.panda3gServerUrl = server.getBaseUrl();
            new TextViewerActivityTest().frames();
            // Read a book to its second page and leave the reader with Back.
            File book = TextViewerActivityTest.writeBook("history-t1.txt", "GBK");
            Intent read = new Intent(ApplicationInit.appContext, TextViewerActivity.class);
            read.putExtra("from", "filebrowser");
            read.putExtra("absolutePath", book.getAbsolutePath());
            ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class, read).setup();
            TextViewerActivity reader = controller.get();
            // The first page must be laid out before the key is sent, or the page turn has nothing
            // to turn.
            TextViewerActivityTest.waitFor(reader::isPageReady);
            reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            // The two-second idle lets the turn finish; the page text kept next is what the
            // reopened reader must show again.
            TextViewerActivityTest.idle(2000);
            String second = reader.textDraw.getHorizontalText();
            // A page that still begins with the opening text would mean the turn did not happen.
            assertFalse(second.startsWith("第1段"));
            reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(reader.isFinishing());
            // Driving pause and stop runs the lifecycle through which the reader records where it
            // was left, which the database read below checks.
            controller.pause().stop();
            HistoryDb db = new HistoryDb();
            db.openDatabase();
            long place = db.getHistoryRecord(book.getAbsolutePath()).getLastRead();
            db.closeDatabase();
            // A value above 0 shows that a position was stored, not the start of the book.
            assertTrue(place > 0);

            // The predicate keeps openHistory waiting until this book's row is in the adapter, not
            // merely until the list exists.
            MainActivity main = openHistory(m -> row(m, book.getAbsolutePath()) >= 0);
            int row = row(main, book.getAbsolutePath());
            assertTrue(row >= 0);
            assertEquals("history-t1", ((BookData) ((BookListItem) list(main).getAdapter().getItem(row)).getData()).getTitle());

            // The row's view is null here; the position is also passed as the id, which the click
            // handler receives.
            list(main).performItemClick(null, row, row);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertNotNull(open);
            assertEquals(TextViewerActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(book.getAbsolutePath(), open.getStringExtra("absolutePath"));
            // The reopen intent must carry the stored location exactly, and the new reader must
            // land on the same second page.
            assertEquals(place, open.getLongExtra("location", -1L));
            assertEquals(second, TextViewerActivityTest.open(open).textDraw.getHorizontalText());
        } finally {
            server.stop();
        }
    }

    /**
     * The last two chapters of a free book read from its readonline link: its third, then a longer fourth
     * the server adds, paged on to the fourth's second page.
     */
    static ActivityController<TextViewerActivity> readOnline(StubServer server) throws Exception {
        // External storage reports 100000 blocks total, free and available, so any StatFs check on
        // it sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        new TextViewerActivityTest().frames();
        StringBuilder text = new StringBuilder();
        // Forty lines, "Day 1 of spring." through "Day 40 of spring.", make the added chapter
        // longer than one page.
        for (int i = 1; i <= 40; i++) {
            text.append("Day ").append(i).append(" of spring.\n");
        }
        server.addChapter(1002, "Chapter 4 Spring", text.toString());
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        NdAction.ActionRequest link = NdAction.ActionRequest.parse("ndaction:readonline(" + server.getBaseUrl()
                + "service/NovelPay.aspx?qt=1007&bookid=1002,2)");
        // The link is parsed and run as the store page would run it; the test requires execute to
        // return 0.
        assertEquals(0, NdAction.create(shop, link.getType()).execute(link));
        TextViewerActivityTest.waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        // The reader is built from the intent the action started on the plain activity, as the
        // system would start it.
        ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup();
        TextViewerActivity reader = controller.get();
        TextViewerActivityTest.waitFor(() -> reader.textDraw.isTextReady());
        // The first turn must land on the new chapter's opening page and the second on a page of
        // its "Day" lines; each wait also needs a page after the current one, so the next key has
        // somewhere to go.
        for (String next : new String[] {"Chapter 4 Spring", "Day "}) {
            reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            // The page shown and the one after it laid out, which the next key turns to.
            TextViewerActivityTest.waitFor(() -> reader.textDraw.isTextReady() && TextViewerActivityTest.page(reader).startsWith(next)
                    && !reader.textDraw.isAtLastPage());
        }
        assertTrue(TextViewerActivityTest.page(reader), TextViewerActivityTest.page(reader).startsWith("Day "));
        return controller;
    }

    @Test
    public void anOnlineBooksRowReopensItsChapterWhereLeft() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data")).start(0);
        try {
            ActivityController<TextViewerActivity> controller = readOnline(server);
            // The page shown when the reader is first left is the one every reopen must return to.
            String left = TextViewerActivityTest.page(controller.get());
            String name = null;
            // Each reopen saves the row again: it keeps its name and still opens where it was left.
            for (int reopen = 1; reopen <= 3; reopen++) {
                leave(controller);
                Thread.sleep(2000); // past NdActionDispatcher's two-second guard against the same link
                MainActivity main = openHistory(m -> list(m).getCount() > 1); // the book's row and the list's end
                String title = ((BookData) ((BookListItem) list(main).getAdapter().getItem(0)).getData()).getTitle();
                // The first reopen fixes the expected name; later reopens must keep it, so a row
                // renamed by re-saving fails the check.
                name = name == null ? title : name;
                assertEquals(name, title);
                list(main).performItemClick(null, 0, 0);
                TextViewerActivityTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
                Intent open = shadowOf(main).getNextStartedActivity();
                assertNotNull("no reader started on reopen " + reopen, open);
                // The controller is replaced so that the next leave backs out of this reopened
                // reader, not the first one.
                controller = Robolectric.buildActivity(TextViewerActivity.class, open).setup();
                TextViewerActivity reader = controller.get();
                TextViewerActivityTest.waitFor(() -> reader.textDraw.isTextReady());
                assertEquals(left, TextViewerActivityTest.page(reader));
            }
        } finally {
            server.stop();
        }
    }

    /** The Mine tab's page opens the history through its bridge; waits until the list shows what is looked for. */
    private static MainActivity openHistory(Predicate<MainActivity> shown) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the "follow" fragment makes sure the tabs are built before the Mine tab is
        // clicked.
        TextViewerActivityTest.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("follow") != null);
        main.findViewById(R.id.tab_mine).performClick();
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        TextViewerActivityTest.waitFor(() -> PtlBridgesTest.findWebView(mine) != null);
        WebView web = PtlBridgesTest.findWebView(mine);
        assertNotNull(web);
        ((PtlHistoryAccess) shadowOf(web).getJavascriptInterface("lite")).readhistory();
        // The wait needs the fragment, its view and the caller's condition, because the list fills
        // only after the fragment's view is made.
        TextViewerActivityTest.waitFor(() -> find(main.getSupportFragmentManager()) != null
                && find(main.getSupportFragmentManager()).getView() != null && shown.test(main));
        return main;
    }

    /** The reader on this intent, once its page is laid out. */
    private static ActivityController<TextViewerActivity> read(Intent intent) throws Exception {
        ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
        // Waiting for page readiness lets later key presses and Back act on a laid-out page.
        TextViewerActivityTest.waitFor(controller.get()::isPageReady);
        return controller;
    }

    /** Back out of the reader, which then pauses and stops. */
    static void leave(ActivityController<TextViewerActivity> controller) {
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back must finish the reader; pause and stop then run the lifecycle that records the
        // reading place.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
    }

    @Test
    public void historyShowsAnEpubLeftInAShortChapterAndABookWhoseFileIsGone() throws Exception {
        // An epub left in its chapter "First", and a book deleted after it was read.
        File epub = new File(FileResolver.getLibraryPath(), "short-chapter.epub");
        EpubInfoActivityTest.writeEpub(epub);
        // clickRow gives the intent the file browser would start for the epub, so the reader opens
        // it the same way.
        leave(read(FileBrowserTest.clickRow(epub)));
        File gone = TextViewerActivityTest.writeBook("history-gone.txt", "GBK");
        // This reader gets only the file path, with no source extra.
        leave(read(new Intent(ApplicationInit.appContext, TextViewerActivity.class).putExtra("absolutePath", gone.getAbsolutePath())));
        // The file is deleted only after leaving the reader, so its history row exists before the
        // file is gone.
        assertTrue(gone.delete());

        MainActivity main = openHistory(m -> row(m, epub.getAbsolutePath()) >= 0);
        assertTrue(row(main, epub.getAbsolutePath()) >= 0);
        assertTrue(row(main, gone.getAbsolutePath()) >= 0);
        // Both rows are drawn; the deleted book's row without a type icon.
        TextViewerActivityTest.waitFor(() -> list(main).getChildCount() >= 2);
        // getChildAt counts from the first visible row, so the adapter position is shifted: row 3
        // with first visible 2 is child 1.
        View goneRow = list(main).getChildAt(row(main, gone.getAbsolutePath()) - list(main).getFirstVisiblePosition());
        assertEquals(View.GONE, goneRow.findViewById(R.id.bookTypeIcon).getVisibility());
    }

    @Test
    public void aBookReadFromItsPageKeepsOneRowUnderItsNameThatReopensItsChapter() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data"));
        server.start(0);
        try {
            UrlBuilder.setBaseUrl(server.getApiUrl());
            ApplicationInit.panda3gServerUrl = server.getBaseUrl();
            // Chapter 1 from the book's page, paged on into chapter 2, then Back.
            ShopDetailActivity page = PtlBridgesTest.openBookPage(server, "1002");
            PtlBridgesTest.bookAccess(page).readbook("{\"bookid\":\"1002\",\"siteid\":\"1\",\"chapterid\":\"1\",\"title\":\"River of Glass\"}");
            TextViewerActivityTest.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
            ActivityController<TextViewerActivity> controller = read(shadowOf(page).getNextStartedActivity());
            TextViewerActivity reader = controller.get();
            reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            TextViewerActivityTest.waitFor(() -> TextViewerActivityTest.page(reader).contains("Inspector Vale"));
            leave(controller);

            // For a book read online the row's path is its name, so row finds it by title.
            MainActivity main = openHistory(m -> row(m, "River of Glass") >= 0);
            ListView list = list(main);
            int rows = 0;
            // Only BookData rows are counted, because the list also holds other items such as its
            // end; exactly one shows that reading chapters 1 and 2 did not add a second row.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof BookListItem && ((BookListItem) item).getData() instanceof BookData) {
                    rows++;
                }
            }
            assertEquals(1, rows);
            int row = row(main, "River of Glass");
            assertEquals("River of Glass", ((BookData) ((BookListItem) list.getAdapter().getItem(row)).getData()).getTitle());
            list.performItemClick(null, row, row);
            TextViewerActivityTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertNotNull(open);
            assertEquals("1002", open.getStringExtra("markBookId"));
            // The site id comes from the siteid the page sent in readbook.
            assertEquals("1", open.getStringExtra("markSiteId")); // the site the page named, not the book's name
            assertEquals("Chapter 2 The Inspector", open.getStringExtra("chapterName"));
            // Index 1 with the second chapter's name shows that the row was updated to the chapter
            // left in, counting from 0.
            assertEquals(1, open.getIntExtra("chapterIndex", -1));
            assertTrue(TextViewerActivityTest.page(TextViewerActivityTest.open(open)).contains("Inspector Vale"));
        } finally {
            server.stop();
        }
    }

    private static ListView list(MainActivity main) {
        // The history fragment must already be shown, or its view lookup fails.
        return ((SwipeRefreshListStrip) find(main.getSupportFragmentManager()).getView().findViewById(R.id.listStrip)).getListView();
    }

    /**
     * Returns the first adapter position whose BookData path equals the given path, or -1,
     * including while the adapter is still unset, so it can serve as a wait condition before the
     * list fills.
     */
    private static int row(MainActivity main, String path) {
        ListView list = list(main);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BookListItem && ((BookListItem) item).getData() instanceof BookData
                    && path.equals(((BookData) ((BookListItem) item).getData()).getPath())) {
                return i;
            }
        }
        return -1;
    }
}
