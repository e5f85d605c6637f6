/*
 * Robolectric tests that drive the text reader the way a user does, with intents, keys, taps and
 * menu clicks, and then check the page text, the settings and the databases the reader writes. The
 * static helpers writeBook, open, idle and waitFor are shared with other test classes. open only
 * returns once the background layout has finished. Frames are paused in the @Before method, so
 * drawing and animations advance only while idle moves the main looper's clock forward. waitFor
 * sleeps in real time so worker threads can progress, and idles the looper in the same loop so
 * their results get posted and drawn.
 */
package com.melmemex.shucheng.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.os.SystemClock;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.setting.AppSettings;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The text reader as a user drives it: a .txt book opened with the intent FileOpener builds
 * (absolutePath, from), in the default flip page mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {

    @Before
    public void frames() {
        // With the choreographer paused, a frame comes due every 16 ms of looper time, so an idle
        // of 2000 ms is long enough for a page-turn animation to finish.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** 40 numbered paragraphs; paragraph 30 holds the word 宝藏. */
    public static File writeBook(String name, String charset) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            // Every paragraph except i == 30 gets 天气, so a search for 宝藏 has exactly one hit. For
            // i = 1 the line is "第1段 这是一本用来测试的小说天气很好。", which is the start the tests look for on
            // the first page.
            sb.append("第").append(i).append("段 这是一本用来测试的小说").append(i == 30 ? "宝藏" : "天气")
                    .append("很好。\n");
        }
        // All books go under baidubooks/books on external storage. mkdirs has no effect when the
        // folder already exists, so several books can share it.
        File dir = new File(Environment.getExternalStorageDirectory(), "baidubooks/books");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The charset decides the bytes on disk, so the reader has to detect the encoding
            // itself to show the same text.
            out.write(sb.toString().getBytes(charset));
        }
        return file;
    }

    public static TextViewerActivity open(Intent intent) throws Exception {
        // setup runs the activity through create, start, resume and visible before the wait
        // begins.
        TextViewerActivity activity = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        // The text is prepared off the main thread. The null check covers the time before textDraw
        // is assigned.
        waitFor(() -> activity.textDraw != null && activity.textDraw.isTextReady());
        idle(300);
        // waitFor gives up silently when its tries run out, so this assertion is what fails a test
        // if layout never finished.
        assertTrue("page laid out", activity.textDraw.isTextReady());
        return activity;
    }

    /** Whether the reader has laid out its first page. */
    public static boolean pageReady(TextViewerActivity a) {
        return a.isPageReady();
    }

    public static TextViewerActivity open(File book) throws Exception {
        // These are the same two extras FileOpener puts in its intent for a book picked in the
        // file browser.
        Intent intent = new Intent(ApplicationInit.appContext, TextViewerActivity.class);
        intent.putExtra("from", "filebrowser");
        intent.putExtra("absolutePath", book.getAbsolutePath());
        return open(intent);
    }

    /** The reader's menu, then its contents button: the screen that starts. */
    public static Intent pressContents(TextViewerActivity reader) {
        // The menu key shows the toolbar, and the idle lets its animation finish before the button
        // is clicked.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(500);
        reader.toolbar.findViewById(R.id.show_detail).performClick();
        idle(500);
        // peek leaves the started intent in the queue, so the caller can still consume it.
        return shadowOf(reader).peekNextStartedActivity();
    }

    public static void idle(long ms) {
        // idleFor moves the paused looper's clock forward and runs every task and frame that comes
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition condition) throws Exception {
        // There are at most 150 rounds, each a 20 ms real sleep plus 100 ms of looper time: about
        // 3 s of real time and 15 s of looper time in all.
        for (int i = 0; i < 150 && !condition.holds(); i++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    static String page(TextViewerActivity a) {
        return a.textDraw.getHorizontalText();
    }

    @Test
    public void opensGbkAndUtf8BooksOnThePage() throws Exception {
        // The GBK and UTF-8 copies of the same book must show the same first paragraph.
        assertTrue(page(open(writeBook("gbk.txt", "GBK"))).startsWith("第1段 这是一本用来测试的小说天气很好。"));
        TextViewerActivity a = open(writeBook("utf8.txt", "UTF-8"));
        assertTrue(page(a).startsWith("第1段 这是一本用来测试的小说天气很好。"));
        // Full screen by default: neither the action bar nor the status bar over the page.
        assertTrue(AppSettings.getInstance().isFullScreen());
        assertTrue(a.getActionBar() == null || !a.getActionBar().isShowing());
        assertTrue((a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The menu's back and contents buttons show a word on a colour that changes when pressed.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(1000);
        for (int id : new int[] { R.id.back, R.id.catalog }) {
            View button = null;
            // The menu buttons sit in separate windows, not in the activity's own view tree, so
            // every window the window manager holds is searched and the first match is kept.
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
                button = button != null ? button : window.findViewById(id);
            }
            // An effectively final copy, so the lambda below can capture it.
            View b = button;
            waitFor(() -> b != null && b.isShown() && b.getWidth() > 0);
            assertTrue(button != null && button.isShown());
            assertTrue(((ImageView) button).getDrawable().getIntrinsicWidth() > 0);
            // The colour is read before the press, and the press switches the background's current
            // state, so a different colour must show afterwards.
            int normal = shownColor(button);
            button.setPressed(true);
            assertEquals(0xFF, Color.alpha(normal));
            assertNotEquals(normal, shownColor(button));
        }
    }

    static int shownColor(View button) {
        // The cast assumes that the current state of the background is a GradientDrawable with a
        // solid colour; getDefaultColor reads that colour.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void pagesForwardAndBackByKeyAndTap() throws Exception {
        TextViewerActivity a = open(writeBook("paging.txt", "GBK"));
        String first = page(a);
        // The location is a position in the book that grows as pages turn forward, so it must be
        // larger after one forward turn.
        long start = a.textDraw.getHorizontalLocation();
        // A true result means the reader consumed the volume key, so the key does not reach the
        // system's volume control.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        idle(2000);
        String second = page(a);
        assertNotEquals(first, second);
        assertTrue(a.textDraw.getHorizontalLocation() > start);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle(2000);
        assertEquals(first, page(a));
        // A tap in the lower third turns forward, in the upper third back.
        tap(a, 0.9f);
        assertEquals(second, page(a));
        tap(a, 0.1f);
        assertEquals(first, page(a));
    }

    public static void tap(TextViewerActivity a, float yFraction) {
        // The tap is at the horizontal centre, with y as a fraction of the height: 0.9 is near the
        // bottom and 0.1 near the top. Down and up happen 50 ms apart at the same point, so the
        // gesture is a tap rather than a drag.
        float x = a.textDraw.getWidth() / 2f;
        float y = a.textDraw.getHeight() * yFraction;
        long t = SystemClock.uptimeMillis();
        a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(2000);
    }

    @Test
    public void keepsReadingPositionAndReopensThere() throws Exception {
        File book = writeBook("history.txt", "GBK");
        TextViewerActivity a = open(book);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(2000);
        String second = page(a);
        assertFalse(second.startsWith("第1段"));
        // Leaving the reader stores the position that FileOpener later reads back from history.
        a.exitReading();
        idle(500);
        // The shelf opens the book again through FileOpener, which reads the history row (it
        // first checks the free space of the storage).
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        org.robolectric.shadows.ShadowStatFs.registerStats(com.nd.android.pandareaderlib.util.file.FileResolver.getRootDir(), 100000, 100000, 100000);
        FileOpener.create(a).openFile(book);
        // getNextStartedActivity removes the intent from the queue, and open then starts a new
        // reader from it.
        Intent reopen = shadowOf(a).getNextStartedActivity();
        assertNotNull(reopen);
        assertEquals(second, page(open(reopen)));
    }

    @Test
    public void addsListsAndDeletesBookmark() throws Exception {
        File book = writeBook("marks.txt", "GBK");
        TextViewerActivity a = open(book);
        TextViewerActivity.MenuActionListener menu = new TextViewerActivity.MenuActionListener(a);
        // The bookmark button toggles: the first click adds a mark for the current page and the
        // second removes it. countMarks checks the database directly, not the reader's own flag.
        menu.onBookmarkClicked();
        assertTrue(a.hasSavedBookmark());
        assertEquals(1, countMarks(book));
        menu.onBookmarkClicked();
        assertFalse(a.hasSavedBookmark());
        assertEquals(0, countMarks(book));
    }

    static int countMarks(File book) {
        ReadMarkStore store = new ReadMarkStore();
        store.openDatabase();
        try (Cursor c = store.queryFileMarks(book.getAbsolutePath())) {
            // A null cursor counts as zero marks.
            return c == null ? 0 : c.getCount();
        } finally {
            // The store is closed even when the query throws.
            store.close();
        }
    }

    @Test
    public void searchesAWordInTheBook() throws Exception {
        TextViewerActivity a = open(writeBook("search.txt", "UTF-8"));
        // The shortcut shows the search box that inputBox and search_button belong to.
        new TextViewerActivity.MenuActionListener(a).onShortcutClicked();
        a.inputBox.setText("宝藏");
        a.findViewById(R.id.search_button).performClick();
        // The search runs in the background. The wait ends only when a hit is counted and the page
        // has moved to paragraph 30.
        waitFor(() -> a.searchResultCount > 0 && page(a).contains("宝藏"));
        assertEquals(1, a.searchResultCount);
        assertTrue(page(a), page(a).contains("宝藏"));
    }

    @Test
    public void changesFontSizeAndDayNightScheme() throws Exception {
        TextViewerActivity a = open(writeBook("font.txt", "GBK"));
        AppSettings s = AppSettings.getInstance();
        int level = s.getFontSizeLevel();
        // This counts the entries in getLines of the current page, so fewer fit once the letters
        // grow.
        int paragraphs = paragraphsOnPage(a);
        // Tab 1 shows the panel that holds font_larger.
        new TextViewerActivity.MenuActionListener(a).onTabItemClicked(1);
        // Eight clicks, each raising the level by one, with an idle after each so every change is
        // applied before the next click.
        for (int i = 0; i < 8; i++) {
            a.findViewById(R.id.font_larger).performClick();
            idle(200);
        }
        // The page is laid out again in the background after the size change, so the test waits
        // for a different count.
        waitFor(() -> a.textDraw.isTextReady() && paragraphsOnPage(a) != paragraphs);
        assertEquals(level + 8, s.getFontSizeLevel());
        // Bigger letters: fewer paragraphs fit on the page.
        assertTrue(paragraphsOnPage(a) < paragraphs);
        boolean day = s.isDayMode();
        int color = s.getTextColor();
        // One click on day_night flips the mode and the text colour together.
        a.findViewById(R.id.day_night).performClick();
        idle(500);
        assertEquals(!day, s.isDayMode());
        assertNotEquals(color, s.getTextColor());
        // The menu's lamp, pulled down and let go, switches back; the lamp shows the scheme.
        assertEquals(day ? R.drawable.lite_night_read_lamp : R.drawable.lite_read_lamp, pullLamp(a));
        assertEquals(day, s.isDayMode());
        assertEquals(color, s.getTextColor());
        assertEquals(day ? R.drawable.lite_read_lamp : R.drawable.lite_night_read_lamp, pullLamp(a));
    }

    /** Opens the menu (menu key) and pulls its lamp; returns the lamp's drawable before. */
    static int pullLamp(TextViewerActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(1000);
        android.widget.ImageView lamp = (android.widget.ImageView) a.toolbar.findViewById(R.id.lamp);
        // getCreatedFromResId reports the resource the shown drawable was loaded from.
        int shown = shadowOf(lamp.getDrawable()).getCreatedFromResId();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (10, 10), moves to (10, 80) and is lifted there, which is a
        // downward drag of 70 pixels.
        lamp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lamp.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 80, 0));
        lamp.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 80, 0));
        idle(1000);
        return shown;
    }

    static int paragraphsOnPage(TextViewerActivity a) {
        return a.textDraw.getCurrentPage().getLines().size();
    }

    @Test
    public void autoScrollStartsAndStops() throws Exception {
        TextViewerActivity a = open(writeBook("rolling.txt", "GBK"));
        // Tab 3 starts auto-scroll. The controller's state and isRollingShow show that it is
        // running.
        new TextViewerActivity.MenuActionListener(a).onTabItemClicked(3);
        assertEquals(1, a.autoPlayController.getState());
        assertTrue(a.textDraw.isRollingShow());
        // rollingOffset is private, so it is read by reflection. It grows as frames advance while
        // the text scrolls.
        java.lang.reflect.Field offset = a.textDraw.getClass().getDeclaredField("rollingOffset");
        offset.setAccessible(true);
        waitFor(() -> offset.getInt(a.textDraw) > 20);
        assertTrue("text scrolls", offset.getInt(a.textDraw) > 20);
        // Back is consumed while scrolling. It stops the scroll and resets the offset to 0, and
        // the reader stays open.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(300);
        assertEquals(3 /* RollingController.STATE_STOP */, a.autoPlayController.getState());
        assertFalse(a.textDraw.isRollingShow());
        assertEquals(0, offset.getInt(a.textDraw));
        assertFalse(a.isFinishing());
    }

    @Test
    public void splitsChaptersJumpsByTheListAndResplits() throws Exception {
        // The book has two chapter headings, 第一章 and 第二章, with 12 paragraphs under the first. That
        // gives exactly two chapters for the split to find.
        StringBuilder sb = new StringBuilder("第一章 山\n");
        for (int i = 1; i <= 12; i++) {
            sb.append("山很高，这是第").append(i).append("段。\n");
        }
        sb.append("第二章 水\n水很深。\n");
        File dir = new File(Environment.getExternalStorageDirectory(), "baidubooks/books");
        dir.mkdirs();
        File book = new File(dir, "chapters.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(sb.toString().getBytes("GBK"));
        }
        // The split service the reader binds to when it opens a book that was never split.
        Intent bind = new Intent(ApplicationInit.appContext, SmartSplitChapter.class);
        // The absolute path and the empty chapter name match the two arguments splitStatus passes
        // to queryStatus.
        bind.putExtra("absolutePath", book.getAbsolutePath());
        bind.putExtra("chapterName", "");
        bindSplitService(bind);

        TextViewerActivity a = open(book);
        com.baidu.shucheng91.common.db.ChapterDb db = new com.baidu.shucheng91.common.db.ChapterDb();
        // The split runs in the service. The test waits until queryStatus returns 1 for this book.
        waitFor(() -> splitStatus(db, book) == 1);
        assertEquals(1, splitStatus(db, book));

        // onDetailClicked starts the chapter list activity, and that intent is then used to build
        // it.
        new TextViewerActivity.MenuActionListener(a).onDetailClicked();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify.class.getName(), list.getComponent().getClassName());
        com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify chapters =
                Robolectric.buildActivity(com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify.class, list).setup().get();
        // The list is filled in the background, so the test waits for both chapters.
        waitFor(() -> listSize(chapters) >= 2);
        assertEquals(2, listSize(chapters));
        // The list's menu re-splits the book: the chapters are dropped and found again (by a new
        // service: the reader's stopped itself when its split finished).
        bindSplitService(bind);
        // Menu item 1 re-splits the book. The list is empty right after the call and fills again
        // as the new service works.
        chapters.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
        assertEquals(0, listSize(chapters));
        waitFor(() -> listSize(chapters) >= 2);
        assertEquals(2, listSize(chapters));
        // Position 1 is the second chapter, 第二章 水.
        chapters.onItemClick(null, null, 1, 1);
        assertEquals(45, shadowOf(chapters).getResultCode());
        // The chapter list's result is handed back to the reader as if that screen had returned
        // it. The reader then lays out the chosen chapter.
        shadowOf(a).receiveResult(list, 45, shadowOf(chapters).getResultIntent());
        waitFor(() -> a.textDraw.isTextReady() && page(a).startsWith("第二章"));
        assertTrue(page(a), page(a).startsWith("第二章 水"));
    }

    @Test
    public void aZipEntryReadToItsEndOffersTheNextEntry() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "baidubooks/books");
        dir.mkdirs();
        File zip = new File(dir, "two.zip");
        // Two entries, a.txt and b.txt, each one short GBK line, so one forward turn reaches the
        // end of the first.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] { "a.txt", "b.txt" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("第一段 " + name + " 的文字。\n").getBytes("GBK"));
            }
        }
        // A zip read before reopens at its entry, as FileOpener opens it from history.
        TextViewerActivity a = open(new Intent(ApplicationInit.appContext, TextViewerActivity.class)
                .putExtra("from", "filebrowser").putExtra("absolutePath", zip.getAbsolutePath())
                .putExtra("chapterName", "a.txt"));
        // At the end of a.txt, a forward turn shows jumpi_end instead of a new page.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(2000);
        View next = a.findViewById(R.id.jumpi_end);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        idle(1000);
        // The new reader is started with the next entry's name in chapterName.
        assertEquals("b.txt", shadowOf(a).getNextStartedActivity().getStringExtra("chapterName"));
    }

    static void bindSplitService(Intent bind) {
        // The real service is created and its binder registered for its component, so a
        // bindService call for SmartSplitChapter connects to this instance.
        SmartSplitChapter service = Robolectric.buildService(SmartSplitChapter.class, bind).create().get();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(ApplicationInit.appContext, SmartSplitChapter.class), service.onBind(bind));
    }

    static int splitStatus(com.baidu.shucheng91.common.db.ChapterDb db, File book) {
        // The database is opened and closed on every call, so each poll reads fresh rows.
        db.open(ApplicationInit.appContext);
        try {
            return db.queryStatus(book.getAbsolutePath(), "");
        } finally {
            db.close();
        }
    }

    static int listSize(android.app.Activity list) throws Exception {
        // chapters is a private field of ChapterIdentify, read by reflection. A null list counts
        // as empty.
        java.lang.reflect.Field f = com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify.class.getDeclaredField("chapters");
        f.setAccessible(true);
        java.util.List<?> items = (java.util.List<?>) f.get(list);
        return items == null ? 0 : items.size();
    }

    @Test
    public void addsANoteOnASelection() throws Exception {
        File book = writeBook("note.txt", "GBK");
        TextViewerActivity a = open(book);
        Thread.sleep(1100);
        idle(1000);
        // A long press on the first line selects a word, lifting the finger offers the note bar.
        float x = 40f;
        float y = a.textDraw.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // onLongPress is called directly, without waiting out the gesture timeout. The move 60
        // pixels to the right extends the selection along the line, and lifting the finger should
        // show popupWindowTwo.
        a.textDraw.onLongPress(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x + 60, y, 0));
        a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x + 60, y, 0));
        idle(500);
        assertNotNull("note bar shown", a.popupWindowTwo);
        a.popupWindowTwo.getContentView().findViewById(R.id.btn_note).performClick();
        idle(500);
        com.baidu.shucheng91.favorite.HistoryDb db = new com.baidu.shucheng91.favorite.HistoryDb();
        db.openDatabase();
        // The cursor is closed by try-with-resources and the database in finally, even when an
        // assertion fails.
        try (Cursor c = db.queryBookNotes(book.getAbsolutePath(), null, null, 0, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            String selected = c.getString(c.getColumnIndex("noteContent"));
            // The selected words of the page are stored with the note.
            String text = new String(java.nio.file.Files.readAllBytes(book.toPath()), "GBK");
            // The stored words must occur in the book within its first 200 characters, that is, on
            // the page the press was made on.
            assertTrue(selected, selected.length() > 0 && text.indexOf(selected) >= 0 && text.indexOf(selected) < 200);
        } finally {
            db.closeDatabase();
        }
    }

}
