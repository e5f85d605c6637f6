/*
 * Covers the contents screen of a book read online. openBook runs an ndaction:readonline link from
 * a bare activity, so the reader opens on chapter 2 of book 1002 from the StubServer. openContents
 * presses the menu and its show_detail button and builds ROChapterActivity from the intent the
 * reader started. tap then hands a chapter choice back to the reader as an activity result. The
 * tests check the chapter titles and the checked row, reopen a bookmark from the contents, and
 * confirm that an online ndb1 book starts NdbType1OnlineActivity instead.
 */
package com.melmemex.shucheng.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.fenlatra.lite.ui.mark.DetailMarkFragment;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

/** The contents of a book read online (ndaction:readonline): ROChapterActivity from the reader's menu. */
@RunWith(RobolectricTestRunner.class)
public class ROChapterActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // No UrlBuilder base URL is set here, because openBook puts server.getBaseUrl() into the
        // link itself.
        server = new StubServer(new File("stubs/server/data")).start(0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search for the first ListView at or under v. The loop condition ends at once for
     * views that are not ViewGroups, and null comes back when none is found.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private TextViewerActivity openBook() throws Exception {
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        NdAction.ActionRequest link = NdAction.ActionRequest.parse("ndaction:readonline(" + server.getBaseUrl()
                + "service/NovelPay.aspx?qt=1007&bookid=1002,1)");
        assertEquals(0, NdAction.create(shop, link.getType()).execute(link));
        TextViewerActivityTest.waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        TextViewerActivity reader = TextViewerActivityTest.open(shadowOf(shop).getNextStartedActivity());
        // The reader opens on chapter 2, the second in the list, which is why the contents test
        // expects row 1 to be checked.
        assertTrue(TextViewerActivityTest.page(reader), TextViewerActivityTest.page(reader).startsWith("Chapter 2 The Inspector"));
        return reader;
    }

    /** The reader's menu, its contents button; the list started, with its chapters shown. */
    private static ROChapterActivity openContents(TextViewerActivity reader) throws Exception {
        // Each step idles 500 ms of frames, so the toolbar is laid out before its button is
        // clicked and the start request is queued before it is peeked.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TextViewerActivityTest.idle(500);
        reader.toolbar.findViewById(R.id.show_detail).performClick();
        TextViewerActivityTest.idle(500);
        // peek, not get, leaves the intent queued, so tap can later take it with
        // getNextStartedActivity as the request the result answers.
        Intent open = shadowOf(reader).peekNextStartedActivity();
        assertEquals(ROChapterActivity.class.getName(), open.getComponent().getClassName());
        ROChapterActivity contents = Robolectric.buildActivity(ROChapterActivity.class, open).setup().get();
        // After initialized, the extra idle lets the list lay out its rows, since tap and the
        // title check read child views that exist only after layout.
        TextViewerActivityTest.waitFor(() -> contents.initialized);
        TextViewerActivityTest.idle(300);
        return contents;
    }

    /** Taps a chapter of the list and hands its result to the reader. */
    private static void tap(TextViewerActivity reader, ROChapterActivity contents, int position) {
        ListView chapters = list(contents.findViewById(R.id.container));
        // Using the child at the same position assumes every row is on screen, so the row index
        // and the adapter position match.
        chapters.performItemClick(chapters.getChildAt(position), position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(contents).getResultCode());
        // The result is delivered by hand because the two activities are built separately, not
        // through a real start.
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(contents).getResultIntent());
    }

    @Test
    public void menuContentsListsTheChaptersAndTheTappedOneIsRead() throws Exception {
        TextViewerActivity reader = openBook();
        ROChapterActivity contents = openContents(reader);
        ListView chapters = list(contents.findViewById(R.id.container));
        StringBuilder titles = new StringBuilder();
        // Only laid-out child rows are read, and for this book they cover all three chapters.
        for (int i = 0; i < chapters.getChildCount(); i++) {
            titles.append(((TextView) chapters.getChildAt(i).findViewById(R.id.chaptername)).getText()).append('|');
        }
        assertEquals("Chapter 1 Thin Ice|Chapter 2 The Inspector|Chapter 3 The Thaw|", titles.toString());
        assertEquals(1, chapters.getCheckedItemPosition()); // the chapter being read

        tap(reader, contents, 2);
        // The wait also needs textDraw to report its text ready, so the page is read only after
        // the new chapter has loaded.
        TextViewerActivityTest.waitFor(() -> reader.textDraw.isTextReady()
                && TextViewerActivityTest.page(reader).startsWith("Chapter 3 The Thaw"));
        assertTrue(TextViewerActivityTest.page(reader), TextViewerActivityTest.page(reader).startsWith("Chapter 3 The Thaw"));
    }

    @Test
    public void contentsListTheBooksBookmarkAndItsTapReadsThereAgain() throws Exception {
        // The page readOnline shows is recorded as the place the mark should bring back.
        TextViewerActivity reader = ReadingHistoryScreenTest.readOnline(server).get();
        String marked = TextViewerActivityTest.page(reader);
        // Reader menu, mark; then chapter 3 is read from the contents.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TextViewerActivityTest.idle(500);
        reader.toolbar.findViewById(R.id.mark).performClick();
        TextViewerActivityTest.idle(500);
        // Chapter 3 is read before the contents open again, so reaching the marked page afterwards
        // comes from the mark and not from the reader staying put.
        tap(reader, openContents(reader), 2);
        TextViewerActivityTest.waitFor(() -> reader.textDraw.isTextReady()
                && TextViewerActivityTest.page(reader).startsWith("Chapter 3 The Thaw"));

        // The contents' Bookmarks tab lists the mark, and a tap on it reads the marked page again.
        ROChapterActivity contents = openContents(reader);
        DetailMarkFragment marks = ReaderBookmarksTabTest.marksTab(contents);
        TextViewerActivityTest.waitFor(() -> ReaderBookmarksTabTest.shown(marks).size() == 1);
        assertEquals(1, ReaderBookmarksTabTest.shown(marks).size());
        ReaderBookmarksTabTest.list(marks).performItemClick(null, 1, 1); // under the book's title row
        // A mark tap finishes the contents screen with RESULT_OK, and its result intent is then
        // handed to the reader below.
        TextViewerActivityTest.waitFor(contents::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(contents).getResultCode());
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(contents).getResultIntent());
        TextViewerActivityTest.waitFor(() -> reader.textDraw.isTextReady() && marked.equals(TextViewerActivityTest.page(reader)));
        assertEquals(marked, TextViewerActivityTest.page(reader));
    }

    @Test
    public void anOnlineNdbBookKeepsItsOwnChapterList() throws Exception {
        openBook(); // a readonline book has set up the chapter loader
        // The intent marks this txt file as an online ndb1 book with id 1002, so its contents must
        // go to NdbType1OnlineActivity even though the readonline loader was set up just before.
        Intent ndb = new Intent(ApplicationInit.appContext, TextViewerActivity.class)
                .putExtra("absolutePath", TextViewerActivityTest.writeBook("ndb1.txt", "GBK").getAbsolutePath())
                .putExtra("ndb1_online", true).putExtra("bookId", "1002");
        TextViewerActivity reader = TextViewerActivityTest.open(ndb);
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TextViewerActivityTest.idle(500);
        reader.toolbar.findViewById(R.id.show_detail).performClick();
        TextViewerActivityTest.idle(500);
        assertEquals(NdbType1OnlineActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
