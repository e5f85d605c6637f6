/*
 * Tests jumps in the text reader: the progress seek bar of the settings panel, moving between
 * neighbouring files of a shelf folder past either end of a book, and paging back across chapters
 * of a book opened from its book page against a local stub server. drag replays the seek bar
 * listener's callbacks in the order a touch gives them and waits until the new page and its
 * neighbours are built. key sends a key and idles, and startedPath reads the file the reader
 * started next, if any.
 */
package com.melmemex.shucheng.bookread.text;

import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.idle;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.open;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.page;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.waitFor;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Jumps of the text reader: the menu's progress bar, and the neighbouring books of the folder
 * the reader opens past either end of the book.
 */
@RunWith(RobolectricTestRunner.class)
public class TextReaderJumpsTest {

    @Before
    public void frames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The user drags the bar of the text settings panel to progress and lets go. */
    static void drag(TextViewerActivity a, int progress) throws Exception {
        // The listener is called by hand because setProgress from code does not report a user
        // change; the callbacks follow the start, change, stop order of a real drag.
        SeekBar bar = a.progressSeekBar;
        String before = page(a);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        // The hint over the bar tells the place while the finger is down.
        assertEquals(View.VISIBLE, a.progressHint.getVisibility());
        // The hint shows the progress with one decimal, so 50 gives "50.0%".
        assertEquals(progress + ".0%", ((TextView) a.progressHint).getText().toString());
        l.onStopTrackingTouch(bar);
        idle(300);
        // The page before the jump stays ready until the new one replaces it and its neighbours are built.
        waitFor(() -> a.textDraw.isTextReady() && !page(a).equals(before) && !a.textDraw.isBusy() && !a.textDraw.hasPendingPage());
        idle(300);
    }

    @Test
    public void progressBarJumpsToThatPlaceInTheBook() throws Exception {
        File book = writeBook("seek.txt", "GBK");
        String text = new String(java.nio.file.Files.readAllBytes(book.toPath()), "GBK");
        TextViewerActivity a = open(book);
        // Tab 1 of the menu shows bottom_bar2, which holds the progress bar.
        new TextViewerActivity.MenuActionListener(a).onTabItemClicked(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar2).getVisibility());
        drag(a, 50);
        // Half of the file's bytes: the 21st of 40 paragraphs.
        assertTrue(page(a), page(a).startsWith("第21段"));
        // From there the page before is built and shown.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        // Reads the number between the page's first character and the paragraph marker, so a page
        // starting with paragraph 16 gives 16.
        int n = Integer.parseInt(page(a).substring(1, page(a).indexOf('段')));
        // The page before must end right before paragraph 21: its first paragraph plus its
        // paragraph count is 21, for example 16 + 5.
        assertEquals(page(a), 21, n + TextViewerActivityTest.paragraphsOnPage(a));
        // The end of the bar opens the last page (whole characters of the two-byte text), its
        // start the first.
        drag(a, 100);
        assertTrue(a.textDraw.isAtLastPage());
        // The last page's text lies within the file's final 80 characters and is longer than 2.
        assertTrue(page(a), page(a).length() > 2 && text.substring(text.length() - 80).contains(page(a)));
        drag(a, 0);
        assertTrue(page(a), page(a).startsWith("第1段"));
        // The hint goes 2 s after the finger lifts.
        idle(2500);
        assertEquals(View.GONE, a.progressHint.getVisibility());
    }

    static File shelfBook(String name, String text) throws Exception {
        // The files written here share one folder, which the reader uses for the previous and next
        // book.
        File dir = new File(Environment.getExternalStorageDirectory(), "baidubooks/shelf");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written in GBK like writeBook's files, which is how the reader decodes them here.
            out.write(text.getBytes("GBK"));
        }
        return file;
    }

    static void key(TextViewerActivity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // 2 s of looper time lets the turn, or the switch to another book, finish.
        idle(2000);
    }

    static String startedPath(TextViewerActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null when the reader started nothing. getNextStartedActivity also consumes the intent,
        // so each call sees a new start.
        return next == null ? null : next.getStringExtra("absolutePath");
    }

    @Test
    public void opensTheNeighbouringBooksOfTheFolder() throws Exception {
        // One line per file makes the single page both the first and the last, so either key
        // leaves the book. By name, a.txt comes before b.txt and c.txt after it.
        File first = shelfBook("a.txt", "甲书只有一页。\n");
        File middle = shelfBook("b.txt", "乙书只有一页。\n");
        File last = shelfBook("c.txt", "丙书只有一页。\n");
        TextViewerActivity b = open(middle);
        assertTrue(page(b), page(b).startsWith("乙书"));
        // Back from the first page: the previous book of the folder.
        key(b, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(first.getAbsolutePath(), startedPath(b));
        // On from the last page: the end bar names the next book; its button opens it.
        key(b, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(View.VISIBLE, b.findViewById(R.id.jump_bar).getVisibility());
        assertEquals("c.txt", ((TextView) b.findViewById(R.id.jumpgoal_end)).getText().toString());
        // The end bar's button opens the next file and finishes this reader.
        b.findViewById(R.id.jumpi_end).performClick();
        idle(300);
        assertEquals(last.getAbsolutePath(), startedPath(b));
        assertTrue(b.isFinishing());
    }

    @Test
    public void theEndsOfTheFolderHaveNoNeighbour() throws Exception {
        File first = shelfBook("a.txt", "甲书只有一页。\n");
        File last = shelfBook("b.txt", "乙书只有一页。\n");
        TextViewerActivity a = open(first);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        // At the folder's first file nothing is started; a toast is shown instead.
        assertNull(startedPath(a));
        assertEquals("This is the first chapter", ShadowToast.getTextOfLatestToast());
        TextViewerActivity b = open(last);
        key(b, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(View.VISIBLE, b.findViewById(R.id.jump_bar).getVisibility());
        assertEquals("This is the last chapter", ((TextView) b.findViewById(R.id.jumpgoal_end)).getText().toString());
        // At the last file the end bar only names the end, with no button to go on.
        assertEquals(View.GONE, b.findViewById(R.id.jumpi_end).getVisibility());
        assertNull(startedPath(b));
        assertNotNull(b.textDraw);
    }

    /** A chapter of the server's book 1002 opened as its book page opens it. */
    private static TextViewerActivity bookPage(int chapter) throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens chapter index chapter of book 1002 on site "1", titled "River of Glass", as the
        // book page would. The reader starts asynchronously, so the next line polls.
        BookCacheHelper.openChapter(page, "River of Glass", "1002", "1", chapter);
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return open(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void bookPageReaderPagesBackIntoThePreviousChapterAtItsLastPage() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data")).start(0);
        try {
            UrlBuilder.setBaseUrl(server.getApiUrl());
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            StringBuilder longText = new StringBuilder();
            for (int i = 1; i <= 40; i++) {
                longText.append("Paragraph ").append(i).append(" of the spring flood.\n");
            }
            // A 40-line chapter 4 spans several pages, so its last page differs from its first; a
            // one-line chapter 5 follows it.
            server.addChapter(1002, "Chapter 4 Spring", longText.toString());
            server.addChapter(1002, "Chapter 5 Summer", "The river ran clear.");
            // Volume-up on the first page of chapter 5: chapter 4 at its last page.
            TextViewerActivity reader = bookPage(4);
            key(reader, KeyEvent.KEYCODE_VOLUME_UP);
            waitFor(() -> reader.textDraw.isTextReady() && page(reader).contains("spring flood"));
            String end = longText.substring(longText.length() - 80);
            // The page shown is chapter 4's last page: its text lies in the chapter's final 80
            // characters.
            assertTrue(page(reader), reader.textDraw.isAtLastPage() && end.contains(page(reader)));
            // Before the first chapter, the hint.
            TextViewerActivity first = bookPage(0);
            key(first, KeyEvent.KEYCODE_VOLUME_UP);
            assertEquals("This is the first chapter", ShadowToast.getTextOfLatestToast());
            // Before the first chapter there is nothing to go back to, so the reader keeps its
            // page and shows the hint.
            assertTrue(page(first), page(first).startsWith("The river froze early"));
        } finally {
            server.stop();
            // Clears the base URL so later tests do not send requests to the stopped server.
            UrlBuilder.setBaseUrl(null);
        }
    }
}
