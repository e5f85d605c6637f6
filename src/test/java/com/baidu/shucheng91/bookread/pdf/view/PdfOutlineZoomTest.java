/*
 * Drives PdfViewActivity under Robolectric the way a user would, on three-page PDFs that writePdf
 * builds with PDFBox, optionally with a two-level outline or a link annotation. Each test opens
 * its file through open, which polls until the selected page view has its image and a width.
 * Gestures are synthetic MotionEvents built by event and sent through pinch, doubleTap and tap,
 * and menu buttons are clicked after a menu key press. Queued work runs through idle, which
 * advances the main looper by the given milliseconds. Outcomes are read from page widths, the
 * displayed page index, toasts, started activities and the bookmark store.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The PDF reader as a user drives it: pinch and double tap zoom the page, the outline screen lists
 * the book's outline and goes to the entry picked, the bookmark button marks the page and unmarks
 * it, and a tap on a link goes to its target page.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfOutlineZoomTest {

	@Test
	public void pinchAndDoubleTapZoomThePageWithinBounds() throws Exception {
		PdfViewActivity reader = open(writePdf("zoom.pdf", false, false));
		View page = reader.readerView.getSelectedView();
		// Width at fit scale, before any zoom, is the unit for every later check.
		int fit = page.getWidth();
		assertTrue(fit > 0);
		pinch(reader.readerView, 100, 200); // fingers spread to twice their distance
		// Spreading fingers from 100 to 200 px gives a scale of 200/100 = 2, and the 2 px
		// tolerance absorbs rounding of the scaled width.
		assertEquals(2 * fit, page.getWidth(), 2);
		pinch(reader.readerView, 200, 100);
		// Pinching 200 back to 100 halves the scale again, returning exactly to fit.
		assertEquals(fit, page.getWidth());
		// A double tap at fit zooms to twice fit, and the next one returns to fit.
		doubleTap(reader.readerView);
		assertEquals(2 * fit, page.getWidth(), 2);
		doubleTap(reader.readerView);
		assertEquals(fit, page.getWidth());
		// The scale stays between fit size and five times it.
		pinch(reader.readerView, 100, 50);
		// Closing fingers from 100 to 50 asks for half of fit, yet the width stays at fit, so fit
		// is the lower bound.
		assertEquals(fit, page.getWidth());
		pinch(reader.readerView, 50, 200);
		pinch(reader.readerView, 50, 200);
		// Two spreads of 50 to 200 ask for 4 × 4 = 16 times fit, but the width stops at five times
		// fit, within 5 px.
		assertEquals(5 * fit, page.getWidth(), 5);
	}

	@Test
	public void pinchFromTheEdgeThenOneFingerMovesOn() throws Exception {
		PdfViewActivity reader = open(writePdf("edge.pdf", false, false));
		View view = reader.readerView;
		float y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// One finger lands a pixel from the left edge and a second at x 200. After the second
		// lifts, the first drags to x 30 and lifts, so one finger moves on after the pinch ends.
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, 1, y, 0, 0));
		// The pointer index 1 is shifted into the action so the event names the second finger.
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, 1, y, 200, y));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, 1, y, 200, y));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 1, 30, y, 0, 0));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 1, 30, y, 0, 0));
		idle(600);
		// The reader must stay open after this gesture.
		assertFalse(reader.isFinishing());
	}

	@Test
	public void outlineListsEntriesAndGoesToThePagePicked() throws Exception {
		PdfViewActivity reader = open(writePdf("outline.pdf", true, false));
		// The menu key shows the reader's menu, whose txt_content button opens the outline.
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		reader.findViewById(R.id.txt_content).performClick();
		// The request is kept so that its intent can route the outline's answer back to the reader
		// later.
		ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(PdfInfoActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The outline screen is built from the requested intent, because Robolectric only records
		// the start.
		PdfInfoActivity outline = Robolectric.buildActivity(PdfInfoActivity.class, asked.intent).setup().get();
		idle(200);
		ListView list = FileBrowserTest.findList(outline.getWindow().getDecorView());
		// Top level first; "Body" holds "Detail" and opens on a click.
		assertEquals("[Intro, Body]", rows(list).toString());
		// Position 1 is Body, the one row with a child.
		list.performItemClick(null, 1, 1);
		idle(100);
		assertEquals("[Intro, Body, Detail]", rows(list).toString());
		// The top level starts at the row's own padding; each level below steps in 25 px.
		int padding = (int) (outline.getResources().getDimension(R.dimen.lite_chapteritem_padding_lr) + 0.5f);
		assertEquals(padding, list.getChildAt(0).getPaddingLeft());
		assertEquals(padding + 25, list.getChildAt(2).getPaddingLeft());
		list.performItemClick(null, 1, 1); // closes again
		idle(100);
		assertEquals("[Intro, Body]", rows(list).toString());
		list.performItemClick(null, 1, 1);
		idle(100);
		// Position 2 is now Detail, whose destination is the third page; picking it ends the
		// outline screen.
		list.performItemClick(null, 2, 2);
		assertTrue(outline.isFinishing());
		// Delivers the outline's result intent to the reader as its activity result.
		shadowOf(reader).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(outline).getResultIntent());
		idle(100);
		// Index 2 is zero-based, so it is the third page, where Detail points.
		assertEquals(2, reader.readerView.getDisplayedViewIndex());
	}

	@Test
	public void outlineMissingShowsToastAndStaysInReader() throws Exception {
		// This file has no outline, so the outline button has nothing to list.
		PdfViewActivity reader = open(writePdf("flat.pdf", false, false));
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		reader.findViewById(R.id.txt_content).performClick();
		idle(100);
		assertEquals(reader.getString(R.string.no_chapter), ShadowToast.getTextOfLatestToast());
		// No outline screen is started; the reader only shows the toast.
		assertNull(shadowOf(reader).getNextStartedActivity());
	}

	@Test
	public void bookmarkButtonMarksThePageAndASecondTapRemovesTheMark() throws Exception {
		PdfViewActivity reader = open(writePdf("marked.pdf", false, false));
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Clears any toast left over from opening, so the null check below reads only the bookmark
		// tap.
		ShadowToast.reset();
		reader.findViewById(R.id.txt_bookmark).performClick();
		idle(100);
		// Adding a mark shows no toast, while removing one shows deleteSuccess.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(marked(reader.filePath, 1));
		reader.findViewById(R.id.txt_bookmark).performClick();
		idle(100);
		assertEquals(reader.getString(R.string.textBrowser_label_deleteSuccess), ShadowToast.getTextOfLatestToast());
		assertFalse(marked(reader.filePath, 1));
	}

	/**
	 * Opens a fresh ReadMarkStore for each query and closes it in finally, even if hasMark throws.
	 */
	private static boolean marked(String path, int page) {
		ReadMarkStore store = new ReadMarkStore();
		store.openDatabase();
		try {
			return store.hasMark(path, page);
		} finally {
			store.close();
		}
	}

	@Test
	public void tapOnLinkGoesToItsTargetAndElsewhereShowsMenu() throws Exception {
		PdfViewActivity reader = open(writePdf("link.pdf", false, true));
		View page = reader.readerView.getSelectedView();
		// Link data is loaded after the page appears; polls up to 200 rounds until linkInfos is
		// set, since an earlier tap would miss the link.
		for (int i = 0; i < 200 && ((PageView) page).linkInfos == null; i++) {
			Thread.sleep(20);
			idle(20);
		}
		// Horizontal middle of the page view; the two taps differ only in height.
		int x = page.getLeft() + page.getWidth() / 2;
		// The link covers the lower half of page 1 and leads to page 3.
		tap(reader.readerView, x, page.getTop() + page.getHeight() * 3 / 4);
		// The link's target is the third page, index 2.
		assertEquals(2, reader.readerView.getDisplayedViewIndex());
		// Page 3 has no link: a tap in the middle shows the menu, whose back button returns.
		tap(reader.readerView, x, page.getTop() + page.getHeight() / 4);
		// A tap with no link under it shows the reader's menu instead of moving.
		assertTrue(reader.menuShown);
		reader.findViewById(R.id.button_backwark).performClick();
		// Back returns to index 0, the page the link was followed from.
		assertEquals(0, reader.readerView.getDisplayedViewIndex());
	}

	private static PdfViewActivity open(File pdf) throws Exception {
		// The reader takes the file through the "absolutePath" extra.
		PdfViewActivity reader = Robolectric.buildActivity(PdfViewActivity.class,
				new Intent().putExtra("absolutePath", pdf.getAbsolutePath())).setup().get();
		// Waits up to 200 rounds of a 10 ms sleep plus 20 ms of looper time for the first page to
		// render and lay out.
		for (int i = 0; i < 200 && !pageSized(reader); i++) {
			Thread.sleep(10);
			idle(20);
		}
		assertTrue(pageSized(reader));
		return reader;
	}

	private static boolean pageSized(PdfViewActivity reader) {
		View v = reader.readerView.getSelectedView();
		// True only when the selected view is a PageView with its image view set and a positive
		// width.
		return v instanceof PageView && ((PageView) v).imageView != null && v.getWidth() > 0;
	}

	/**
	 * Reads the chaptername text of the laid-out children only, not of every adapter item.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.chaptername)).getText().toString());
		}
		return rows;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Both fingers sit on the view's horizontal midline, centred on it, from px apart, then move
	 * in one step to to px apart. For example, from 100 to 200 moves them from cx ± 50 to cx ±
	 * 100, a factor of 2.
	 */
	private static void pinch(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float cx = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, cx - from / 2, y, 0, 0));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, cx - from / 2, y, cx + from / 2, y));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 2, cx - to / 2, y, cx + to / 2, y));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, cx - to / 2, y, cx + to / 2, y));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 1, cx - to / 2, y, 0, 0));
		// Lets the zoom settle before the caller measures the page.
		idle(600);
	}

	private static void doubleTap(View view) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		// The two down/up pairs are sent without idling between them, so the second counts as the
		// double tap.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, x, y, 0, 0));
			view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 1, x, y, 0, 0));
		}
		idle(600);
	}

	/** One tap, then waits out the double-tap time so the next tap counts on its own. */
	private static void tap(View view, float x, float y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, x, y, 0, 0));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 1, x, y, 0, 0));
		idle(400);
		Thread.sleep(android.view.ViewConfiguration.getDoubleTapTimeout() + 20);
	}

	/**
	 * count must be 1 or 2, because at holds two pointer positions. The pointer ids equal their
	 * indexes.
	 */
	private static MotionEvent event(long t, int action, int count, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		float[][] at = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i][0];
			coords[i].y = at[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Down time and event time are both t. The remaining arguments give no meta or button
		// state, precision 1, device 0, and no edge flags, source or flags.
		return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Three pages; with an outline Intro (p1), Body (p2) > Detail (p3); with a link on p1 to p3. */
	private static File writePdf(String name, boolean outline, boolean link) throws Exception {
		// PDFBox on Android needs its resource loader set up from the application before any
		// document is built.
		PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
		File file = new File(FileResolver.getLibraryPath(), name);
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 3; i++) {
				// A no-argument PDPage uses PDFBox's default US Letter size.
				doc.addPage(new PDPage());
			}
			if (outline) {
				PDDocumentOutline root = new PDDocumentOutline();
				doc.getDocumentCatalog().setDocumentOutline(root);
				root.addLast(item("Intro", doc.getPage(0)));
				PDOutlineItem body = item("Body", doc.getPage(1));
				root.addLast(body);
				// Detail is added under Body, which makes Body the only entry with a child.
				body.addLast(item("Detail", doc.getPage(2)));
			}
			if (link) {
				PDAnnotationLink annotation = new PDAnnotationLink();
				PDRectangle box = doc.getPage(0).getCropBox();
				// PDF coordinates rise from the bottom left, so a box from y 0 to half the height
				// covers the page's lower half, as seen on screen.
				annotation.setRectangle(new PDRectangle(0, 0, box.getWidth(), box.getHeight() / 2));
				PDActionGoTo goTo = new PDActionGoTo();
				goTo.setDestination(destination(doc.getPage(2)));
				annotation.setAction(goTo);
				// Attaching the annotation to the first page puts the link there.
				doc.getPage(0).getAnnotations().add(annotation);
			}
			doc.save(file);
		}
		return file;
	}

	private static PDOutlineItem item(String title, PDPage page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		item.setDestination(destination(page));
		return item;
	}

	/**
	 * A fit destination shows the whole target page; outline items and the link share this
	 * builder.
	 */
	private static PDPageFitDestination destination(PDPage page) {
		PDPageFitDestination destination = new PDPageFitDestination();
		destination.setPage(page);
		return destination;
	}
}
