/*
 * Robolectric tests that drive the text reader through long presses and popup-bar buttons, then
 * check the clipboard, the latest toast and the notes stored in HistoryDb. press simulates a long
 * press, optionally followed by a drag. clip reads the clipboard. count and color each open their
 * own HistoryDb, query the book's notes by absolute path, then close it. Before each test, frames
 * are paused with a 16 ms delay so that frame work runs as the tests let time pass.
 */
package com.melmemex.shucheng.bookread.text;

import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.idle;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.open;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Notes of the text reader: a selection copied to the clipboard, and a saved note edited (colour),
 * copied and deleted from the bar a long press on it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TextNotesTest {

    @Before
    public void frames() {
        // While paused, the choreographer runs frame callbacks only once the frame delay has
        // passed on the clock, not at once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** A long press at (x, y); with dx > 0 the finger then moves right and lifts. */
    static void press(TextViewerActivity a, float x, float y, float dx) throws Exception {
        // The page takes no long press within 1 s of its layout.
        Thread.sleep(1100);
        idle(500);
        long t = SystemClock.uptimeMillis();
        // The long press goes straight to onLongPress, while the drag that follows goes through
        // dispatchTouchEvent, 600 ms and 700 ms after the down time.
        a.textDraw.onLongPress(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx > 0) {
            // The drag stretches the selection to x + dx, so with x = 40 and dx = 60 the finger
            // lifts at 100.
            a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x + dx, y, 0));
            a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x + dx, y, 0));
        }
        idle(500);
    }

    static String clip(TextViewerActivity a) {
        CharSequence text = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        // Null when the clipboard holds no text.
        return text == null ? null : text.toString();
    }

    static Cursor notes(HistoryDb db, File book) {
        // Notes are keyed by the book's absolute path, so count and color must get the same File
        // that was opened.
        return db.queryBookNotes(book.getAbsolutePath(), null, null, 0, null);
    }

    static int count(File book) {
        HistoryDb db = new HistoryDb();
        db.openDatabase();
        // Try-with-resources closes the cursor before the finally block closes the database.
        try (Cursor c = notes(db, book)) {
            return c.getCount();
        } finally {
            db.closeDatabase();
        }
    }

    static int color(File book) {
        HistoryDb db = new HistoryDb();
        db.openDatabase();
        try (Cursor c = notes(db, book)) {
            // Reads only the first row's color column, so callers use it only after a note has
            // been saved.
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("color"));
        } finally {
            db.closeDatabase();
        }
    }

    @Test
    public void copiesASelectionAndEditsCopiesAndDeletesItsNote() throws Exception {
        File book = writeBook("notes.txt", "GBK");
        // Decoding with the charset the book was written in lets indexOf compare characters rather
        // than bytes.
        String text = new String(java.nio.file.Files.readAllBytes(book.toPath()), "GBK");
        TextViewerActivity a = open(book);
        float x = 40f;
        // Pressing mid-height places the press on a line of text.
        float y = a.textDraw.getHeight() / 2f;
        press(a, x, y, 60);
        // Copy on the bar of the selection: its words go to the clipboard.
        a.popupWindowTwo.getContentView().findViewById(R.id.btn_copy).performClick();
        String selected = clip(a);
        // From the pressed character to the one under the lifted finger.
        assertTrue(selected, selected.length() >= 2 && text.indexOf(selected) >= 0 && text.indexOf(selected) < 200);
        assertEquals(a.getString(R.string.hint_copy_success), ShadowToast.getTextOfLatestToast());
        a.popupWindowTwo.getContentView().findViewById(R.id.btn_note).performClick();
        idle(500);
        assertEquals(1, count(book));
        // A note saved from the selection bar starts with colour 0.
        assertEquals(0, color(book));

        // A long press on the note opens its bar: copy, colour, delete.
        press(a, x, y, 0);
        assertTrue(a.popupWindowOne.isShowing());
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
        a.popupWindowOne.getContentView().findViewById(R.id.btn_copy).performClick();
        assertEquals(selected, clip(a));
        a.popupWindowOne.getContentView().findViewById(R.id.btn_color).performClick();
        idle(300);
        Dialog colors = ShadowDialog.getLatestDialog();
        assertTrue(colors.isShowing());
        // Clicks list position 2 with id 2, which the stored colour then matches.
        FileBrowserTest.findList(colors.getWindow().getDecorView()).performItemClick(null, 2, 2);
        idle(300);
        // Changing the colour updates the existing note rather than adding another one.
        assertEquals(2, color(book));
        assertEquals(1, count(book));
        // The list opens again on the note's colour.
        press(a, x, y, 0);
        a.popupWindowOne.getContentView().findViewById(R.id.btn_color).performClick();
        idle(300);
        ListView list = FileBrowserTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog marks the note's stored colour, 2, as the checked row.
        assertEquals(2, list.getCheckedItemPosition());
        list.performItemClick(null, 2, 2);
        idle(300);

        press(a, x, y, 0);
        a.popupWindowOne.getContentView().findViewById(R.id.btn_delete).performClick();
        idle(300);
        assertEquals(0, count(book));
        // Deleting the note also hides its bar.
        assertFalse(a.popupWindowOne.isShowing());
    }

    @Test
    public void cancelDropsTheSelectionAndStoresNothing() throws Exception {
        File book = writeBook("cancel.txt", "GBK");
        TextViewerActivity a = open(book);
        press(a, 40f, a.textDraw.getHeight() / 2f, 60);
        // Making a selection sets a current favourite, which cancel must clear.
        assertNotNull(ApplicationInit.getCurrentFavorite());
        a.popupWindowTwo.getContentView().findViewById(R.id.btn_cancel).performClick();
        idle(300);
        assertFalse(a.popupWindowTwo.isShowing());
        // Cancel saves nothing for the book.
        assertEquals(0, count(book));
        // No selection is left for the pages to draw as a mark.
        assertNull(ApplicationInit.getCurrentFavorite());
    }
}
