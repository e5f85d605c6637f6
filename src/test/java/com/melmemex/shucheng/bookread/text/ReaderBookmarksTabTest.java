/*
 * Tests the bookmark tab of the contents screens through helpers that other tests also call.
 * marksTab clicks the last tab and returns the visible DetailMarkFragment, and shown and rowOf
 * read marks out of its list while skipping title rows. The first test marks two pages of a local
 * txt book, checks their order, deletes one through the long-click dialog and ReadMarkStore, then
 * opens the other. The second test marks an online book, leaves the reader, and reopens the mark
 * from the book page's menu through BdlContentActivity.
 */
package com.melmemex.shucheng.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.fenlatra.lite.js.ptl.PtlBridgesTest;
import com.fenlatra.lite.ui.mark.DetailMarkFragment;
import com.fenlatra.lite.ui.mark.MarkBaseItem;
import com.fenlatra.lite.ui.mark.MarkListItem;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.widget.list.SwipeRefreshListStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabBarLinearStrip;
import com.melmemex.shucheng.bookread.chaptercache.BdlContentActivity;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bookmark tab of a txt book's contents screen (ChapterIdentify, opened from the reader's
 * menu): it lists the marks the reader added, a click reopens the reader at the mark, and a long
 * click deletes the mark after the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookmarksTabTest {

    @Before
    public void frames() {
        // Applies TextViewerActivityTest's frame setup through a new instance, so frames advance
        // the same way as in the reader tests.
        new TextViewerActivityTest().frames();
    }

    private static DetailMarkFragment marks(ContentActivity contents) {
        // Takes the first DetailMarkFragment the support fragment manager holds; null means the
        // tab is not added yet, which marksTab waits on.
        for (Fragment f : contents.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailMarkFragment) {
                return (DetailMarkFragment) f;
            }
        }
        return null;
    }

    static ListView list(DetailMarkFragment fragment) {
        // The fragment must already have a view, so this is called only after marksTab has shown
        // it.
        return ((SwipeRefreshListStrip) fragment.getView().findViewById(R.id.listStrip)).getListView();
    }

    /** The mark the list shows at a row, or null (a title row). */
    private static FavoriteBook markAt(ListView list, int row) {
        // Every row's adapter item is a MarkListItem, and its inner item is a MarkBaseItem only
        // for mark rows, whose content is the FavoriteBook.
        Object item = ((MarkListItem) list.getAdapter().getItem(row)).getItem();
        return item instanceof MarkBaseItem ? (FavoriteBook) ((MarkBaseItem) item).getContent() : null;
    }

    /** The marks the list shows (title rows left out). */
    static List<FavoriteBook> shown(DetailMarkFragment fragment) {
        ListView list = list(fragment);
        List<FavoriteBook> out = new ArrayList<>();
        // A missing adapter gives an empty list, so waitFor can poll before the list is bound.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (markAt(list, i) != null) {
                out.add(markAt(list, i));
            }
        }
        return out;
    }

    static int rowOf(DetailMarkFragment fragment, long location) {
        ListView list = list(fragment);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches a mark by getUpdateTime against the reader location passed in, and returns
            // -1 when no row matches.
            if (markAt(list, i) != null && markAt(list, i).getUpdateTime() == location) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void bookmarksAreListedOpenedAndDeleted() throws Exception {
        File book = TextViewerActivityTest.writeBook("marks-t1.txt", "GBK");
        TextViewerActivity reader = TextViewerActivityTest.open(book);
        // Calling the menu listener directly skips opening the menu; it acts on the reader it was
        // built with.
        TextViewerActivity.MenuActionListener menu = new TextViewerActivity.MenuActionListener(reader);
        String firstPage = reader.textDraw.getHorizontalText();
        long first = reader.textDraw.getHorizontalLocation();
        // Mark the second page, then the first.
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The volume key turns one page, and 2000 ms of frames lets the turn finish before the
        // text is read.
        TextViewerActivityTest.idle(2000);
        String secondPage = reader.textDraw.getHorizontalText();
        long second = reader.textDraw.getHorizontalLocation();
        // Fails early on a book that fits on one page, where both marks would be the same place.
        assertNotEquals(firstPage, secondPage);
        menu.onBookmarkClicked();
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        TextViewerActivityTest.idle(2000);
        assertEquals(firstPage, reader.textDraw.getHorizontalText());
        menu.onBookmarkClicked();
        // Counted in ReadMarkStore by the file's path, apart from any list.
        assertEquals(2, countMarks(book));

        // The reader's menu opens the contents screen; its second tab shows the bookmarks.
        menu.onDetailClicked();
        // getNextStartedActivity takes the contents intent, which is kept to address the reader's
        // result later.
        Intent open = shadowOf(reader).getNextStartedActivity();
        ChapterIdentify contents = Robolectric.buildActivity(ChapterIdentify.class, open).setup().get();
        DetailMarkFragment fragment = marksTab(contents);
        TextViewerActivityTest.waitFor(() -> shown(fragment).size() == 2);
        assertEquals(2, shown(fragment).size());
        // Under the book's title row, in the order of their places in the book.
        assertNull(markAt(list(fragment), 0));
        assertTrue(rowOf(fragment, first) < rowOf(fragment, second));

        // Long click, confirm: the first page's mark leaves the list and the store.
        ListView list = list(fragment);
        int row = rowOf(fragment, first);
        // The long-click listener is called directly with a null view, and the row index serves as
        // both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        TextViewerActivityTest.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextViewerActivityTest.waitFor(() -> shown(fragment).size() == 1);
        assertEquals(1, shown(fragment).size());
        // -1 shows the mark left the list, and the count below shows it also left the store.
        assertEquals(-1, rowOf(fragment, first));
        assertEquals(1, countMarks(book));

        // A click on the second page's mark hands its place to the reader, which shows that page.
        row = rowOf(fragment, second);
        list.performItemClick(null, row, row);
        assertTrue(contents.isFinishing());
        // A mark tap here answers with result code 45, not RESULT_OK, and that same code and
        // intent are passed back to the reader with the request it started.
        assertEquals(45, shadowOf(contents).getResultCode());
        shadowOf(reader).receiveResult(open, 45, shadowOf(contents).getResultIntent());
        TextViewerActivityTest.waitFor(() -> reader.textDraw.isTextReady()
                && secondPage.equals(reader.textDraw.getHorizontalText()));
        assertEquals(secondPage, reader.textDraw.getHorizontalText());
    }

    /** The contents screen's last tab, the bookmarks, once the screen is set up. */
    static DetailMarkFragment marksTab(ContentActivity contents) throws Exception {
        // Waits until the screen is initialized and the mark fragment exists, so the tab click
        // below has a fragment to show.
        TextViewerActivityTest.waitFor(() -> contents.initialized && marks(contents) != null);
        ViewGroup top = (ViewGroup) contents.findViewById(R.id.top_panel);
        TabBarLinearStrip tabs = null;
        // Searches only top_panel's direct children, and keeps the last TabBarLinearStrip among
        // them.
        for (int i = 0; i < top.getChildCount(); i++) {
            if (top.getChildAt(i) instanceof TabBarLinearStrip) {
                tabs = (TabBarLinearStrip) top.getChildAt(i);
            }
        }
        assertNotNull(tabs);
        // The last tab is the bookmarks; clicking it shows the fragment, which isVisible then
        // confirms.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        TextViewerActivityTest.idle(300);
        DetailMarkFragment fragment = marks(contents);
        assertTrue(fragment.isVisible());
        return fragment;
    }

    @Test
    public void anOnlineBooksBookmarkOpensFromItsBookPageAtItsPlace() throws Exception {
        // This test starts its own server and stops it in finally, since the class has no per-test
        // setup for one.
        StubServer server = new StubServer(new File("stubs/server/data")).start(0);
        try {
            ActivityController<TextViewerActivity> controller = ReadingHistoryScreenTest.readOnline(server);
            TextViewerActivity reader = controller.get();
            String marked = TextViewerActivityTest.page(reader);
            reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            TextViewerActivityTest.idle(500);
            reader.toolbar.findViewById(R.id.mark).performClick();
            TextViewerActivityTest.idle(500);
            // Leaves the reader before the book page opens, as a user would.
            ReadingHistoryScreenTest.leave(controller);

            // The book's page, its More button (bridge.js bookMenu), the list's Bookmarks tab, the mark.
            ShopDetailActivity page = PtlBridgesTest.openBookPage(server, "1002");
            // The JSON names book 1002, the book just marked, so the menu opens that book's
            // contents list.
            PtlBridgesTest.bookAccess(page).showbookmenu("{\"bookid\":\"1002\"}");
            BdlContentActivity contents = Robolectric.buildActivity(BdlContentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            DetailMarkFragment fragment = marksTab(contents);
            TextViewerActivityTest.waitFor(() -> shown(fragment).size() == 1);
            list(fragment).performItemClick(null, 1, 1); // under the book's title row
            // Here a mark tap starts a new reader instead of returning a result, so the test waits
            // for the started intent.
            TextViewerActivityTest.waitFor(() -> shadowOf(contents).peekNextStartedActivity() != null);
            Intent open = shadowOf(contents).getNextStartedActivity();
            assertNotNull("no reader started", open);
            // The newly opened reader must show the same page text that was recorded before
            // marking.
            assertEquals(marked, TextViewerActivityTest.page(TextViewerActivityTest.open(open)));
        } finally {
            server.stop();
        }
    }

    private static int countMarks(File book) {
        com.baidu.shucheng91.favorite.ReadMarkStore store = new com.baidu.shucheng91.favorite.ReadMarkStore();
        // Opens the database for a single query and always closes it. try-with-resources closes
        // the cursor before store.close runs, and a null cursor counts as no marks.
        store.openDatabase();
        try (android.database.Cursor c = store.queryFileMarks(book.getAbsolutePath())) {
            return c == null ? 0 : c.getCount();
        } finally {
            store.close();
        }
    }
}
