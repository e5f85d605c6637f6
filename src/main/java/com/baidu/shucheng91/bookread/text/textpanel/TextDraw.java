/*
 * Renders a paginated text book in a custom Android View and turns its pages in one of two layouts
 * chosen by the page-mode setting. Mode 0 keeps up to five stacked pages in pageList and scrolls
 * them continuously through the negative offset scrollY. Mode 1 keeps five fixed slots, numbered 0
 * to 4, with slot 2 on screen and its neighbours ready for a flip or curl animation. init must run
 * first: settings stays null until then, and onDraw, onTouchEvent and computeScroll return early
 * while it is null. Touches pass through onTouchEvent and the GestureDetector callbacks to
 * scrollBy, flipNext/flipPrev or the curl renderer. Position queries read back from pageList,
 * using findPageAt to turn scrollY into a page index and a pixel offset inside that page.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndl.NdlBookRecord;
import com.baidu.shucheng91.bookread.text.rolling.RollingCallback;
import com.baidu.shucheng91.bookread.text.rolling.RollingView;
import com.baidu.shucheng91.bookread.text.textpanel.cache.BasePageProvider;
import com.baidu.shucheng91.bookread.text.textpanel.cache.CacheItem;
import com.baidu.shucheng91.bookread.text.textpanel.cache.CacheManager;
import com.baidu.shucheng91.bookread.text.textpanel.cache.OnlinePageProvider;
import com.baidu.shucheng91.bookread.text.textpanel.page.PageCache;
import com.baidu.shucheng91.bookread.text.textpanel.page.PageProgressPainter;
import com.baidu.shucheng91.bookread.text.textpanel.page.PageRenderer;
import com.baidu.shucheng91.bookread.text.textpanel.page.TextPage;
import com.baidu.shucheng91.bookread.text.tts.PlayerCallback;
import com.baidu.shucheng91.bookread.text.tts.SegmentIndex;
import com.baidu.shucheng91.bookread.text.tts.TtsShadowView;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.BitmapUtils;
import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.common.NavigationBarUtils;
import com.baidu.shucheng91.common.PageCurlRenderer;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookSummary;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.color.FontFactory;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.book.BookCursor;
import com.nd.android.pandareaderlib.book.TextFileCursor;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.shucheng.bookread.text.PageBackground;
import com.melritix.engine.TextPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	public static boolean longPressEnabled = false;
	public static int bottomBarHeight = ReadInfoDrawUtils.getDetailHeight();
	/** Left and right margins of the text inside the page, set by updateLayout. */
	public static int textBorderLeft = 0;
	public static int textBorderRight = 0;
	/**
	 * Values of mode: setState, startCurl and computeScroll move between them, and resetMode
	 * returns to idle. onTouchEvent consumes every event while mode is not idle, and onDraw skips
	 * page drawing while it is MODE_ANIMATING.
	 */
	public static int MODE_IDLE = 0;
	public static int MODE_TURN_PREV = 1;
	public static int MODE_TURN_NEXT = 2;
	public static int MODE_ANIMATING = 3;
	/**
	 * Taken by tryLockPages while it copies the curl's current and adjacent pages; if another
	 * holder already has it, that update is skipped rather than waited for.
	 */
	public static ReentrantLock pageLock = new ReentrantLock();
	public static int headerHeight = CommonUtils.dpToPixelsInt(AppSettings.getInstance().getHeaderHeightDp());
	public static int indentWidth = CommonUtils.dpToPixelsInt(AppSettings.getInstance().getIndentWidthDp());
	public static int endMargin = CommonUtils.dpToPixelsInt(AppSettings.getInstance().getEndMarginDp());
	public static int footerHeight = CommonUtils.dpToPixelsInt(AppSettings.getInstance().getFooterHeightDp());
	/**
	 * Distance in pixels a finger must move before a move counts as a drag, both for starting a
	 * curl and for cancelling a pending note gesture.
	 */
	public static final int touchSlop = CommonUtils.getTouchSlop();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private boolean rollingShowing;
	private int rollingOffset;
	private boolean searchPanelShowing;
	private boolean keyWorkRequested;
	private PanelState slideState;
	Boolean cacheReady;
	private TextPanelController noteController;
	private PageCache pageCache;
	private String bookId;
	private String bookPath;
	private String bookUrl;
	private String bookKey;
	private PageCurlRenderer pageCurlRenderer;
	/**
	 * Pages the curl renderer draws as the front page and the page revealed under it; tryLockPages
	 * and startCurl fill them from the slots.
	 */
	private volatile TextPage currentPage;
	private volatile TextPage adjacentPage;
	/**
	 * Set once a curl drag has really moved past the threshold; together with dragTouched it
	 * blocks long presses and word taps and selects the curl branch in onDraw.
	 */
	private boolean dragPending;
	private boolean dragTouched;
	private boolean triggeredByKey;
	/**
	 * Curl side reported by the renderer: 1 turns back to slot 1, 2 forward to slot 3;
	 * handleCurlTap also treats 65 and 66 as a completed turn.
	 */
	private int curlDirection;
	private int ttsOffset;
	PageRenderer pageBuilder;
	private BasePageProvider bookReader;
	private int lineCount;
	private TtsShadowView ttsPanel;
	private RollingView rollingPanel;
	private PlayerCallback ttsListener;
	private RollingCallback rollingListener;
	/**
	 * Page built by reloadPages and shown alone by onDraw until commitPendingPage moves it into
	 * pageList.
	 */
	private TextPage pendingPage;
	private Rect bottomRect;
	private Rect topRect;
	AppSettings settings;
	int lineHeight;
	int lineSpacing;
	int columnGap;
	/**
	 * Set when the next page built is the book end or none could be built; while set,
	 * appendNextPage and loadNextPage build nothing and isAtEdge can report the bottom.
	 */
	boolean pageLoading;
	/**
	 * Monitor shared by hasAdjacentPageFor and the mode-1 branch of ScrollAnimator.animate, so a
	 * slot check does not interleave with a slot shift.
	 */
	private final byte[] lock = new byte[0];
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Character index inside the first paragraph at which the first page starts; restoreOffset and
	 * setOffset set it and every createNextPage call receives it.
	 */
	private int pageOffset = 0;
	BookCursor bookCursor = null;
	/**
	 * Mode-0 scroll position, zero or negative: page i starts at scrollY plus the heights of pages
	 * 0..i-1. With two 800 px pages and scrollY -1000, page 1 is on screen 200 px into its height.
	 */
	float scrollY = 0.0F;
	int textWidth = -1;
	int textAreaHeight = -1;
	boolean needsRedraw = true;
	private Handler drawFinishHandler = null;
	Handler toolHandler = null;
	Handler initHandler = null;
	int pageBottom = -1;
	/**
	 * In mode 0 a deque of at most five pages; in mode 1 the same object is used only through
	 * getSlot/setSlot with slots 0 to 4.
	 */
	CircularBuffer<TextPage> pageList = new CircularBuffer<>();
	private TextTypesetter layoutEngine = null;
	/**
	 * Set when no earlier page can be built (the head page is the book's first); scrolling and
	 * animation clamp at the first page's top while it is set, and appendNextPage clears it.
	 */
	boolean reachedEnd = false;
	private boolean percentPending = false;
	private String keywords = null;
	private FlingRunnable flingRunner = new FlingRunnable();
	private ScrollAnimator autoFlip = new ScrollAnimator();
	private boolean flinging = false;
	/**
	 * Set while pages are being built by commitPendingPage, loadNextSafe or loadPrevSafe;
	 * prefetches, flips and progress checks are skipped or deferred while it is set.
	 */
	volatile boolean busy = false;
	private boolean helperShowing = false;
	boolean overscrollBottom = false;
	boolean waiting = false;
	/**
	 * Target scrollY of the current mode-0 page animation; appendNextPage and appendPrevPage shift
	 * it by the same height as scrollY when they drop or add a head page, so it keeps pointing at
	 * the same text.
	 */
	private int scrollTarget = 0;
	private boolean animating = false;
	Context context = null;
	private int turnDirection = 0;
	private boolean autoNextEnabled = false;
	private boolean autoPrevEnabled = false;
	boolean noteGestureActive = false;
	private boolean showNote = false;
	private boolean longPressAllowed = true;
	private boolean noteEditing = false;
	private boolean popWndShowing = false;
	boolean exporting = false;
	private ArrayList<BookSummary> noteList = null;
	private ReadRecord curNoteBean = null;
	private PointF curlPoint = new PointF();
	private PointF downPoint = new PointF();
	private int tapDirection = 0;
	private boolean ttsShow = false;
	/**
	 * Indices of the first two pages drawPages actually painted, -1 when none.
	 */
	private int firstVisiblePage = -1;
	private int secondVisiblePage = -1;
	private float selStartX = 0.0F;
	private float selStartY = 0.0F;
	private float selEndX = 0.0F;
	private float selEndY = 0.0F;
	private float selCurY = 0.0F;
	boolean rollingMode = false;
	private boolean canFlip = true;
	/**
	 * Counts consecutive scroll steps in one direction, clamped to -2..2; scrollBy prefetches only
	 * once two steps in the same direction have been seen.
	 */
	private int flingCount = 0;
	private boolean scaleMode = false;
	private Matrix scaleMatrix = null;
	private Bitmap cacheBitmap = null;
	/**
	 * Time of the last startLoading; onLongPress ignores presses within 1000 ms of it.
	 */
	private long reloadTime = 0L;
	private int mode = TextDraw.MODE_IDLE;
	private ArrayList<TextPage> extraPages = null;
	/**
	 * Taken from the provider's start and end index in init; -1 makes layout fall back to the
	 * display width and height.
	 */
	private int screenWidthOverride = -1;
	private int screenHeightOverride = -1;
	boolean drawCacheEnabled = true;
	private int lastOffsetIndex = -1;
	private long lastBookOffset = -1L;
	/**
	 * Gate between reloadPages and onDraw: false while a pending page waits to be drawn, with
	 * pendingRedraw recording a reload that arrived meanwhile.
	 */
	private boolean drawReady = true;
	boolean needsRebuild = false;
	private boolean pendingRedraw = false;
	Handler pageHandler = new ReloadHandler(this);
	public boolean initDone = false;
	private boolean scrollStart = true;
	Handler scrollHandler = new InvalidateHandler(this);
	private TextPanelController.Host pageCallback = new TextDrawHost(this);
	private boolean ttsHighlight = false;
	private PlayerCallback ttsCallback = new TtsListener();
	private RollingCallback rollingCallback = new RollingListener();

	/**
	 * The constructors only pass through to View; init must be called before the view can draw or
	 * react to touch.
	 */
	public TextDraw(Context context) {
		super(context);
	}

	public TextDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextDraw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawBookCacheState(boolean drawCacheEnabled) {
		this.drawCacheEnabled = drawCacheEnabled;
	}

	/**
	 * In rolling mode only the context, settings and flag are kept; the other branch wires the
	 * cursor, gestures, caches and panels. updateLayout must run before pageBuilder.init, since it
	 * builds layoutEngine and sets textWidth and pageBottom, which init hands to the builder.
	 */
	public final void init(Context context, BasePageProvider bookReader, boolean useRolling) {
		this.context = context;
		settings = AppSettings.getInstance();
		pageLoading = false;
		if (useRolling) {
			rollingMode = useRolling;
		} else {
			bookCursor = bookReader.getCurrentPage().getCursor();
			// The cursor is cast to TextFileCursor here and throughout the class, so the
			// provider's page cursor must be of that type.
			lineCount = ((TextFileCursor) bookCursor).getLineCount();
			gestureDetector = new GestureDetector(context, this);
			gestureDetector.setIsLongpressEnabled(true);
			setLongClickable(true);
			scroller = new Scroller(getContext());
			bookId = bookReader.getCurrentPage().getBookId();
			if (bookReader instanceof OnlinePageProvider) {
				NdlBookRecord bookRecord = ((OnlinePageProvider) bookReader).buildInfo();
				bookPath = bookRecord.bookId;
				bookUrl = bookRecord.readUrl;
			}
			bookKey = bookReader.getCurrentPage().getBookKey();
			clearSelection();
			canFlip = true;
			slideState = new PanelState(context);
			screenWidthOverride = bookReader.getStartIndex();
			screenHeightOverride = bookReader.getEndIndex();
			bottomBarHeight = (int) ReadInfoPainter.getInstance().getDetailHeight();
			noteController = new TextPanelController(pageCallback);
			setDrawingCacheEnabled(false);
			pageCache = new PageCache();
			pageCache.setPages(pageList);
			pageBuilder = new PageRenderer();
			updateLayout();
			keywords = null;
			this.bookReader = bookReader;
			pageBuilder.init(pageCache, layoutEngine, textPaint, pageBottom, bookReader, textWidth);
			ReadInfoPainter painter = ReadInfoPainter.getInstance();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float multiple = getScaleFactor();
			float screenHeight = dm.heightPixels;
			float textHeight = screenHeight - ReadInfoPainter.getInstance().getHeaderHeight();
			// Height left for text after the header, detail area, header and footer bars, 10 dp in
			// mode 0, and 1.3 scaled lines plus one line for the info area.
			int fontRange = (int) (textHeight - ReadInfoPainter.getInstance().getDetailHeight() - headerHeight
					- (settings.getPageMode() == 0 ? CommonUtils.dpToPixelsInt(10.0F) : 0) - footerHeight
					- lineHeight * multiple * 0.4F - lineHeight * multiple * 0.9F) - lineHeight;
			// Number of info rows that fit, capped at 3 below: with 300 px left, lineHeight 40, a
			// scale of 1.5 and spacing 10, 300/(60+10) gives 4, so mode 3 is set.
			int lineRange = (int) ((!settings.isFullScreen()
					? fontRange - NavigationBarUtils.getNavigationBarHeight((Activity) context) : fontRange)
					/ (lineHeight * multiple + lineSpacing));
			painter.setMode(lineRange > 3 ? 3 : lineRange);
			rollingMode = useRolling;
			ttsPanel = new TtsShadowView(getContext());
			ttsPanel.setListener(ttsCallback);
			rollingPanel = new RollingView(getContext());
			rollingPanel.setCallback(rollingCallback);
		}
	}

	/**
	 * Returns to the idle state and allows flips again after a turn or a cancelled one.
	 */
	public final void resetMode() {
		mode = MODE_IDLE;
		canFlip = true;
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * Leaving scale mode drops the cached bitmap and matrix so the next entry fetches a fresh page
	 * bitmap.
	 */
	public void setScaleMode(boolean scaleMode) {
		if (!scaleMode) {
			cacheBitmap = null;
			scaleMatrix = null;
		}
		this.scaleMode = scaleMode;
	}

	public void setScaleMatrix(Matrix scaleMatrix) {
		this.scaleMatrix = scaleMatrix;
	}

	/**
	 * Positions the cursor for a fresh layout and resets text metrics. With bookPageStart 0,
	 * offset -1 means 60 bytes before the end of the book; otherwise the cursor goes to offset. A
	 * non-zero bookPageStart is moved back to the start of its paragraph, and pageOffset becomes
	 * the character index of bookPageStart inside that paragraph.
	 */
	public final void restoreOffset(long offset, int pageOffset, int bookPageStart) {
		if (turnDirection != 0) {
			scrollTo(0, 0);
			turnDirection = 0;
		}
		if (bookCursor.getFile() != null) {
			long cursorBegin;
			try {
				bookReader.getCurrentPage().prepare();
				if (bookPageStart == 0) {
					if (offset == -1L) {
						// A book no longer than 60 bytes starts from offset 0.
						if (bookCursor.getLength() > 60L) {
							bookCursor.seek(bookCursor.getLength() - 60L, false);
						} else {
							bookCursor.seek(0L, true);
						}
					} else {
						bookCursor.seek(offset, true);
					}
					cursorBegin = 0L;
				} else {
					bookCursor.seek(bookPageStart, true);
					// Stepping back and then forward lands on the start of the paragraph holding
					// bookPageStart; if that overshoots past it, one more step back corrects it.
					bookCursor.toPrevParagraph();
					if (bookCursor.getPosition() != 0L) {
						bookCursor.toNextParagraph();
					}
					if (bookCursor.getPosition() > bookPageStart) {
						bookCursor.toPrevParagraph();
					}
					cursorBegin = bookCursor.getPosition();
				}
			} catch (Exception e) {
				// A failed seek leaves bookCursor null and returns before any state is reset.
				ErrorLogger.error(e);
				bookCursor = null;
				return;
			}
			try {
				if (offset == -1L && bookCursor.getLength() > 60L) {
					this.pageOffset = ((TextFileCursor) bookCursor).getCharIndex(bookCursor.getPosition(),
							bookCursor.getLength() - 60L);
				} else if (bookPageStart == 0) {
					this.pageOffset = pageOffset;
				} else {
					this.pageOffset = ((TextFileCursor) bookCursor).getCharIndex(cursorBegin, bookPageStart);
				}
			} catch (IOException e) {
				ErrorLogger.debug();
			}
			pageLoading = false;
			pageCache.clear();
			lineSpacing = settings.getLineSpacing();
			columnGap = settings.getColumnGap();
			// Font size plus 12, in scaled pixels, rounded to the nearest pixel: density 2 and
			// font size 6 give 2*18+0.5 = 36.5, so 36.
			lineHeight = Float.valueOf(getContext().getResources().getDisplayMetrics().scaledDensity
					* (settings.getFontSize() + 12) + 0.5F).intValue();
			scrollY = 0.0F;
			applyTextStyle();
			// Only mode 1 uses the curl renderer; it is sized to the screen, less the navigation
			// bar outside full screen, and resized instead of rebuilt on later calls.
			if (settings.getPageMode() == 1) {
				int width;
				if (screenWidthOverride == -1) {
					width = context.getResources().getDisplayMetrics().widthPixels;
				} else {
					width = screenWidthOverride;
				}
				int height;
				if (screenHeightOverride == -1) {
					height = context.getResources().getDisplayMetrics().heightPixels;
				} else {
					height = screenHeightOverride;
				}
				if (!settings.isFullScreen()) {
					height -= NavigationBarUtils.getNavigationBarHeight((Activity) context);
				}
				if (pageCurlRenderer == null) {
					pageCurlRenderer = new PageCurlRenderer(width, height);
				} else {
					pageCurlRenderer.setSize(width, height);
				}
			}
		}
	}

	@Override
	public int getPaddingTop() {
		// Mode 1 places pages itself through the content insets, so it reserves no top padding;
		// mode 0 reserves the header height.
		return settings.getPageMode() == 1 ? 0 : headerHeight;
	}

	public final boolean isReachedEnd() {
		return reachedEnd;
	}

	/**
	 * Distance from the current scroll position to the line edge chosen by the page's alignToLine;
	 * highlightPosition subtracts it at the start of the book so rows sit on whole lines. A null
	 * page is logged and gives 0.
	 */
	public final float computeYOffset() {
		float yOffset;
		try {
			PagePosition position = findPageAt(scrollY, true);
			yOffset = pageList.get(position.pageIndex).alignToLine(position.yOffset, settings.getLeadingSpace(),
					lineHeight + lineSpacing, lineHeight) - position.yOffset;
		} catch (NullPointerException e) {
			ErrorLogger.error(e);
			yOffset = 0.0F;
		}
		return yOffset;
	}

	public final void clearSelection() {
		// -1 in every coordinate marks no selection; hasSelection requires all four to differ from
		// it.
		selStartX = -1.0F;
		selStartY = -1.0F;
		selEndX = -1.0F;
		selEndY = -1.0F;
		lastOffsetIndex = -1;
	}

	private boolean hasSelection() {
		// A selection only counts while the view is still, so nothing is shaded during a scroll,
		// fling or curl drag.
		return isIdle() && selStartX != -1.0F && selStartY != -1.0F && selEndX != -1.0F && selEndY != -1.0F;
	}

	public final boolean isIdle() {
		return !animating && !flinging && !dragPending;
	}

	public final boolean isSelectionVisible() {
		// True when a selection exists and its current row lies at or below the bottom of the text
		// area, as set when the highlighted word sits on a page after the shown one.
		return hasSelection() && selCurY >= textAreaHeight + getPaddingTop();
	}

	/**
	 * Places the selection over the word at index inside the paragraph starting at bookOffset. A
	 * repeat of the last offset and index, or a call while scrolling, returns false without work.
	 * Mode 0 scans every listed page from scrollY; mode 1 scans slots 2 to 4 from the inset top.
	 * Returns true once the rectangle is set.
	 */
	public final boolean highlightPosition(long bookOffset, int index) {
		if (isIdle() && (lastOffsetIndex != index || lastBookOffset != bookOffset)) {
			if (reachedEnd && settings.getPageMode() == 0) {
				scrollY -= computeYOffset();
			}
			lastOffsetIndex = index;
			lastBookOffset = bookOffset;
			long lastOffset = -1L;
			TextPage page = null;
			int pageIndex;
			int maxIndex;
			float baseY;
			if (settings.getPageMode() == 0) {
				maxIndex = pageList.size();
				baseY = scrollY;
				pageIndex = 0;
			} else {
				baseY = ContentInsets.getInsets().top + getPaddingTop();
				pageIndex = 2;
				maxIndex = 5;
			}
			for (; pageIndex < maxIndex; pageIndex++) {
				if (pageList != null) {
					if (settings.getPageMode() == 0) {
						page = pageList.get(pageIndex);
					} else {
						page = pageList.getSlot(pageIndex);
					}
				}
				if (page == null || !page.isReady()) {
					break;
				}
				int size = page.getLines().size();
				for (int i = 0; i < size; i++) {
					com.baidu.shucheng91.bookread.text.readfile.TextPage line = page.getLines().get(i);
					// Only the first line of each paragraph run is checked; a line with tail index
					// 0 resets lastOffset so the following line is checked too.
					if (lastOffset != line.getParaOffset()) {
						lastOffset = line.getParaOffset();
						if (line.getTailIndex() == 0) {
							lastOffset = -1L;
						}
						if (line.getParaOffset() == bookOffset) {
							// An index past the paragraph text cannot be highlighted.
							if (index > line.getText().length()) {
								ErrorLogger.debug();
								return false;
							}
							if (settings.getPageMode() == 0) {
								// In mode 0 the page's top is the scroll offset plus the heights
								// of the pages above it.
								baseY = computeSumPages(pageIndex) + baseY;
							}
							int[] range = line.getWordRange(index);
							selStartX = line.getCharX(range[0]);
							selStartY = page.getLineTop(bookOffset, line.getRow(range[0]), settings.getLeadingSpace(),
									lineHeight + lineSpacing) + baseY;
							selCurY = page.getLineTop(bookOffset, line.getRow(index), settings.getLeadingSpace(),
									lineHeight + lineSpacing) + baseY;
							// A word on a page after slot 2 gets a current row just below the text
							// area, which isSelectionVisible reports.
							if (settings.getPageMode() == 1 && pageIndex > 2) {
								selCurY = textAreaHeight + getPaddingTop() + 1;
							}
							selEndX = line.getCharX(range[1] + 1);
							// When the character after the word is unmeasured or lies left of the
							// last one (a wrap), the end becomes the last character's x plus its
							// width, capped at textWidth.
							if (selEndX == -1.0F || selEndX < line.getCharX(range[1])) {
								selEndX = line.getCharX(range[1]) + textPaint.measureText("" + line.getText().charAt(range[1]));
								if (selEndX >= textWidth) {
									selEndX = textWidth;
								}
							}
							selEndY = page.getLineTop(bookOffset, line.getRow(range[1]), settings.getLeadingSpace(),
									lineHeight + lineSpacing) + baseY + lineHeight + lineSpacing;
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	public final boolean isPagesEmpty() {
		// Mode 1 counts as empty when slot 2 is missing or holds no lines; mode 0 when the list is
		// empty.
		return pageList == null || settings.getPageMode() != 1 && pageList.size() == 0
				|| settings.getPageMode() == 1 && (pageList.getSlot(2) == null || pageList.getSlot(2).getLines() == null
						|| pageList.getSlot(2).getLines().size() == 0);
	}

	/**
	 * Fills the speech pager with at most 256 characters of text starting at the reading position
	 * and returns whether anything was added. A segment index in mode 1 picks the start line in
	 * slot 2 by its y; an empty pager starts at the top line on screen; otherwise the pager's
	 * saved offset and character start are reused after clearing it.
	 */
	public final boolean fillSegments(TextPager pager, SegmentIndex segIndex) {
		if (pager != null && pageList != null && (settings.getPageMode() == 1 || pageList.size() != 0)) {
			long currentOffset;
			int startPage;
			int charStart;
			if (segIndex != null && settings.getPageMode() == 1) {
				TextPage.ParaPosition index = pageList.getSlot(2).findPosition(segIndex.getIndex(),
						settings.getLeadingSpace(), lineHeight + lineSpacing);
				com.baidu.shucheng91.bookread.text.readfile.TextPage line = pageList.getSlot(2).getLines().get(index.paraIndex);
				currentOffset = line.getParaOffset();
				charStart = line.getCharOffset(index.lineIndex);
				pager.clear();
				startPage = 0;
			} else if (!pager.hasSegments()) {
				if (settings.getPageMode() == 0) {
					// One pixel above scrollY puts the probe one pixel inside the page, so a line
					// exactly at the top edge is taken as the start.
					PagePosition position = findPageAt(scrollY - 1.0F, true);
					startPage = position.pageIndex;
					TextPage.ParaPosition index = pageList.get(startPage).findPosition(position.yOffset,
							settings.getLeadingSpace(), lineHeight + lineSpacing);
					com.baidu.shucheng91.bookread.text.readfile.TextPage line = pageList.get(startPage).getLines().get(index.paraIndex);
					currentOffset = line.getParaOffset();
					charStart = line.getCharOffset(index.lineIndex);
				} else {
					currentOffset = pageList.getSlot(2).getLines().get(0).getParaOffset();
					charStart = pageList.getSlot(2).getLines().get(0).getFirstCharOffset();
					startPage = 0;
				}
			} else {
				currentOffset = pager.getOffset();
				charStart = pager.getCharStart();
				pager.clear();
				startPage = 0;
			}
			int totalSize = 0;
			long lastOffset = 0L;
			int lastTail = 0;
			boolean loadComplete = false;
			int stopIndex;
			if (settings.getPageMode() == 0) {
				stopIndex = pageList.size();
			} else {
				stopIndex = 5;
				// Mode 1 always walks slots 2 to 4, whatever start was chosen above.
				startPage = 2;
			}
			for (int a = startPage; !loadComplete && a < stopIndex; a++) {
				TextPage page;
				if (settings.getPageMode() == 0) {
					page = pageList.get(a);
				} else {
					page = pageList.getSlot(a);
					if (page == null || !page.isReady()) {
						break;
					}
				}
				int size = page.getLines().size();
				for (int b = 0; !loadComplete && b < size; b++) {
					com.baidu.shucheng91.bookread.text.readfile.TextPage line = page.getLines().get(b);
					// a paragraph continued from the previous page skips its indent character
					int skip;
					if (settings.getPageMode() == 1 && settings.isParagraphIndent() && a != startPage && b == 0
							&& lastOffset == line.getParaOffset()
							&& (lastTail - 1 == line.getStartIndex() || lastTail == -1)) {
						skip = 1;
					} else {
						skip = 0;
					}
					// Lines before the start paragraph, lines holding the U+001E control
					// character, and lines with no characters past the skipped indent are passed
					// over.
					if (line.getParaOffset() >= currentOffset && line.getText().indexOf("\u001e") == -1
							&& line.getCharCount() - line.getStartIndex() > skip) {
						if (b == size - 1) {
							lastOffset = line.getParaOffset();
							lastTail = line.getTailIndex();
						}
						// A value of -1 means the start of this line, after the indent skip, is
						// used.
						if (charStart == -1) {
							charStart = line.getCharOffset(skip + line.getStartIndex());
						}
						if (line.getTailIndex() == -1 || charStart < line.getCharOffset(line.getTailIndex())) {
							int charEnd;
							// segments are capped at 256 characters in total
							if (line.lengthFrom(charStart) + totalSize > 256) {
								// When the cap is exceeded the cut moves back to the start of the
								// word at the limit: 200 characters held and 100 more from index
								// 10 give a cut at the word holding index 66, then the walk ends.
								charEnd = line.getWordRange(charStart + 256 - totalSize)[0];
								if (charEnd <= charStart) {
									charEnd = charStart + 256 - totalSize;
								}
								loadComplete = true;
							} else if (line.getTailIndex() == -1) {
								charEnd = line.getText().length();
							} else {
								charEnd = line.getCharOffset(line.getTailIndex());
							}
							totalSize += charEnd - charStart;
							if (charStart < charEnd) {
								// An out-of-range pair falls back to the line from 0 to its length
								// minus one, so substring cannot throw.
								if (charStart < 0 || charEnd > line.getText().length()) {
									charStart = 0;
									charEnd = line.getText().length() - 1;
								}
								pager.addSegment(line.getParaOffset(), line.getText().substring(charStart, charEnd),
										charStart, charEnd);
							}
							// Every following line starts from its own beginning.
							charStart = -1;
						}
					}
				}
			}
			return pager.hasSegments();
		}
		return false;
	}

	/**
	 * Moves the cursor to a new position and clears the page cache so the next draw lays out from
	 * there. The builder is reinitialised first so it uses the current layout engine and width.
	 * Nothing moves while busy.
	 */
	public void setOffset(long stringOffset, int pageOffset, boolean newCursor, boolean rollUp) {
		pageBuilder.init(pageCache, layoutEngine, textPaint, pageBottom, bookReader, textWidth);
		if (bookCursor != null && !busy) {
			try {
				// Offset 0 with page offset 0 always seeks with the new-cursor flag set.
				if (stringOffset == 0L && pageOffset == 0) {
					bookCursor.seek(stringOffset, true);
				} else {
					bookCursor.seek(stringOffset, newCursor);
				}
				pageCache.clear();
				if (turnDirection != 0) {
					scrollTo(0, 0);
					turnDirection = 0;
				}
				this.pageOffset = pageOffset;
				// A roll-up recomputes the page offset as the character index of stringOffset
				// within the paragraph the cursor landed in.
				if (rollUp && (stringOffset != 0L || pageOffset != 0)) {
					this.pageOffset = ((TextFileCursor) bookCursor).getCharIndex(bookCursor.getPosition(), stringOffset);
				}
				pageLoading = false;
				scrollY = 0.0F;
			} catch (Exception e) {
				ErrorLogger.error(e);
			}
		}
	}

	public final void updateTextSize() {
		// Same rounding as restoreOffset: scaled density times font size plus 12, plus one half,
		// truncated.
		lineHeight = Float.valueOf(getContext().getResources().getDisplayMetrics().scaledDensity
				* (settings.getFontSize() + 12) + 0.5F).intValue();
		textPaint.setTextSize(lineHeight);
	}

	public void setKeywords(String words) {
		keywords = words;
		pageBuilder.setKeyword(words);
	}

	public final void clearKeywords() {
		if (keywords != null) {
			keywords = null;
		}
		if (pageBuilder != null) {
			// The builder receives an empty keyword rather than null.
			pageBuilder.setKeyword("");
		}
	}

	/**
	 * Lays out every held page again with the current paint: all list pages in mode 0, slots 0 to
	 * 4 in mode 1. Each page's book-end flag is read before resetLayout and set again after it, so
	 * the relayout keeps the page marked as the last.
	 */
	public final void redrawCurrentPages() {
		if (settings.getPageMode() == 0) {
			for (int a = 0; a < pageList.size(); a++) {
				boolean bookEnd = pageList.get(a).isBookEnd();
				pageList.get(a).resetLayout();
				if (pageList.get(a).needsRebuild()) {
					pageBuilder.prepareLines(pageList.get(a), bookReader.getChapterIndex());
				}
				pageList.get(a).setPaint(textPaint);
				pageList.get(a).setBookEnd(bookEnd);
				pageBuilder.fillLines(pageList.get(a), ((TextFileCursor) bookCursor).getLineCount());
			}
			return;
		}
		for (int a = 0; a <= 4; a++) {
			TextPage page = pageList.getSlot(a);
			if (page != null) {
				boolean bookEnd = page.isBookEnd();
				page.resetLayout();
				if (page.needsRebuild()) {
					pageBuilder.prepareLines(page, bookReader.getChapterIndex());
				}
				page.setPaint(textPaint);
				page.setBookEnd(bookEnd);
				pageBuilder.fillLines(page, ((TextFileCursor) bookCursor).getLineCount());
			}
		}
	}

	public final void releasePages() {
		if (settings.getPageMode() == 1) {
			for (int a = 0; a <= 4; a++) {
				TextPage page = pageList.getSlot(a);
				if (page != null) {
					page.release();
				}
			}
			return;
		}
		for (int a = 0; a < pageList.size(); a++) {
			TextPage page = pageList.get(a);
			if (page != null) {
				page.release();
			}
		}
	}

	/**
	 * Refreshes the lines of every held page without resetting their layout, unlike
	 * redrawCurrentPages.
	 */
	public final void rebuildPages() {
		if (settings.getPageMode() == 1) {
			for (int a = 0; a <= 4; a++) {
				TextPage page = pageList.getSlot(a);
				if (page != null) {
					pageBuilder.refreshLines(page, ((TextFileCursor) bookCursor).getLineCount());
				}
			}
			return;
		}
		for (int a = 0; a < pageList.size(); a++) {
			TextPage page = pageList.get(a);
			if (page != null) {
				pageBuilder.refreshLines(page, ((TextFileCursor) bookCursor).getLineCount());
			}
		}
	}

	/**
	 * Mode 0 relays out only the page at scrollY and its neighbours, wrapping at the ends: with
	 * five pages and current 0, previous is 4 and next is 1. Mode 1 relays out every slot.
	 */
	public final void refreshPages() {
		if (settings.getPageMode() == 1) {
			redrawCurrentPages();
		} else {
			int current = getCurrentPageIndex();
			int prev = current - 1;
			if (prev < 0) {
				prev = pageList.size() - 1;
			}
			int next = current + 1;
			if (next > pageList.size() - 1) {
				next = 0;
			}
			if (pageList.get(current) != null) {
				boolean bookEnd = pageList.get(current).isBookEnd();
				pageList.get(current).resetLayout();
				if (pageList.get(current).needsRebuild()) {
					pageBuilder.prepareLines(pageList.get(current), bookReader.getChapterIndex());
				}
				pageList.get(current).setPaint(textPaint);
				pageList.get(current).setBookEnd(bookEnd);
				pageBuilder.fillLines(pageList.get(current), ((TextFileCursor) bookCursor).getLineCount());
			}
			if (pageList.get(prev) != null) {
				boolean bookEnd = pageList.get(prev).isBookEnd();
				pageList.get(prev).resetLayout();
				if (pageList.get(prev).needsRebuild()) {
					pageBuilder.prepareLines(pageList.get(prev), bookReader.getChapterIndex());
				}
				pageList.get(prev).setPaint(textPaint);
				pageList.get(prev).setBookEnd(bookEnd);
				pageBuilder.fillLines(pageList.get(prev), ((TextFileCursor) bookCursor).getLineCount());
			}
			if (pageList.get(next) != null) {
				boolean bookEnd = pageList.get(next).isBookEnd();
				pageList.get(next).resetLayout();
				if (pageList.get(next).needsRebuild()) {
					pageBuilder.prepareLines(pageList.get(next), bookReader.getChapterIndex());
				}
				pageList.get(next).setPaint(textPaint);
				pageList.get(next).setBookEnd(bookEnd);
				pageBuilder.fillLines(pageList.get(next), ((TextFileCursor) bookCursor).getLineCount());
			}
		}
	}

	/**
	 * Starts a fresh layout on LayoutThread, marking the cache not ready, restarting the
	 * long-press guard clock and cancelling any note gesture.
	 */
	public final void startLoading() {
		cacheReady = false;
		reloadTime = System.currentTimeMillis();
		noteController.reset();
		noteGestureActive = false;
		new LayoutThread(this).start();
	}

	/**
	 * Copies the pages the curl renderer will draw: slot 1 behind for a back curl, slot 3 for a
	 * forward curl, and slot 2 on top.
	 */
	private void tryLockPages() {
		if (!pageLock.isLocked()) {
			pageLock.lock();
			try {
				if (curlDirection == 1) {
					adjacentPage = pageList.getSlot(1);
				} else if (curlDirection == 2) {
					adjacentPage = pageList.getSlot(3);
				}
				currentPage = pageList.getSlot(2);
			} catch (Exception e) {
				ErrorLogger.error(e);
			} finally {
				pageLock.unlock();
			}
		}
	}

	/**
	 * Shades the selection in mode 1, one rectangle per row from the start row to the end row. The
	 * first row begins at selStartX, the last ends at selEndX, and rows between span from the
	 * indent to the right margin.
	 */
	private void drawSelection(Canvas canvas) {
		if (hasSelection()) {
			Paint shadePaint = new Paint();
			shadePaint.setColor(ApplicationInit.getNoteColors()[AppSettings.getInstance().getNoteColorIndex()]);
			shadePaint.setAlpha(150);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			// Row count is the selection height over the row step; a remainder above 0.999 adds a
			// row to absorb float error: 149.96 px at a 50 px step gives 2 rows plus 1.
			int noteRange = (int) (selEndY - selStartY) / (lineHeight + lineSpacing);
			if ((selEndY - selStartY) / (lineHeight + lineSpacing) % 1.0F > 0.999) {
				noteRange++;
			}
			float left = selStartX - columnGap;
			float top = selStartY + (fontHeight - lineHeight) / 2.0F;
			float right = textWidth + ContentInsets.getInsets().left - endMargin;
			float minTop = getPaddingTop();
			if (settings.getPageMode() == 1 && pageList.getSlot(2) != null) {
				float pageTop = pageList.getSlot(2).getTop();
				minTop = pageTop + ReadInfoPainter.getInstance().getHeaderHeight() + minTop;
			}
			for (int a = 0; a < noteRange; a++) {
				float rowHeight = lineHeight + lineSpacing / 2;
				// A top within 5 px above the text top snaps to 0; rows further above are skipped,
				// and drawing stops at the first row below the text area or page bottom.
				if (top < minTop && top > minTop - 5.0F) {
					top = 0.0F;
				} else {
					if (top < minTop) {
						top = lineHeight + lineSpacing + top;
						left = 0.0F;
						continue;
					}
					if (top >= textAreaHeight || lineHeight + top > pageBottom + ContentInsets.getInsets().top) {
						return;
					}
				}
				if (a == noteRange - 1) {
					right = selEndX + ContentInsets.getInsets().left;
				}
				if (right > textWidth + ContentInsets.getInsets().left - endMargin) {
					right = textWidth + ContentInsets.getInsets().left - endMargin;
				}
				if (left < indentWidth + ContentInsets.getInsets().left - 2) {
					left = indentWidth + ContentInsets.getInsets().left - 2;
				}
				canvas.drawRect(left, top, right, rowHeight + top, shadePaint);
				left = indentWidth + ContentInsets.getInsets().left - 2;
				if (left > columnGap) {
					left -= (float) columnGap;
				}
				top = lineHeight + lineSpacing + top;
			}
		}
	}

	/**
	 * Finds the line under y and reports whether it is a link, with its offset and URL. In mode 0
	 * y is a scroll coordinate passed to findPageAt; in mode 1 it is a view y measured in slot 2.
	 * Paragraph indexes past the last line are clamped to the last line.
	 */
	LinkTarget getLinkAt(float y) {
		int line = 0;
		LinkTarget link;
		if (pageList == null) {
			link = null;
		} else {
			com.baidu.shucheng91.bookread.text.readfile.TextPage tLine;
			if (AppSettings.getInstance().getPageMode() == 0) {
				PagePosition position = findPageAt(y, false);
				TextPage page = pageList.get(position.pageIndex);
				if (page == null || page.getLines() == null || page.getLines().size() == 0
						|| position.pageIndex > pageList.size() || page == null || page.getLines() == null) {
					return null;
				}
				if (page.getLines().size() == 0 && position.pageIndex != 0) {
					page = pageList.get(position.pageIndex - 1);
				}
				int found = page.findPosition(position.yOffset, settings.getLeadingSpace(), lineHeight + lineSpacing).paraIndex;
				if (found >= 0) {
					line = found;
				}
				int index = line >= page.getLines().size() ? page.getLines().size() - 1 : line;
				tLine = page.getLines().get(index);
			} else {
				float top = y - getPaddingTop();
				TextPage page = pageList.getSlot(2);
				if (page == null || page.getLines() == null || page.getLines().size() == 0) {
					return null;
				}
				int found = page.findPosition(top, settings.getLeadingSpace(), lineHeight + lineSpacing).paraIndex;
				if (found >= 0) {
					line = found;
				}
				int index = line >= page.getLines().size() ? page.getLines().size() - 1 : line;
				tLine = page.getLines().get(index);
			}
			link = tLine == null ? null : new LinkTarget(tLine.isLink(), tLine.getLinkOffset(), tLine.getLinkUrl());
		}
		return link;
	}

	/**
	 * Derives the text area and page sizes from the display, or from the override sizes, and
	 * rebuilds the typesetter. Example: height 1920, bottom bar 60, padding 80 and footer 40 give
	 * a text area of 1740, and in mode 0 a page bottom of 1738.
	 */
	final void updateLayout() {
		applyTextStyle();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		Rect insets = ContentInsets.getInsets();
		textAreaHeight = (screenHeightOverride == -1 ? displayMetrics.heightPixels : screenHeightOverride)
				- bottomBarHeight - getPaddingTop() - footerHeight;
		if (!settings.isFullScreen()) {
			textAreaHeight -= NavigationBarUtils.getSmartBarHeight((Activity) context);
			// One device model, matched by Build.MODEL, loses a further 60 px outside full screen
			// and 29 px in full screen.
			if (Build.MODEL.equals("Kindle Fire")) {
				textAreaHeight -= 60;
			}
		} else if (Build.MODEL.equals("Kindle Fire")) {
			textAreaHeight -= 29;
		}
		if (settings.getPageMode() == 0) {
			textWidth = screenWidthOverride == -1 ? displayMetrics.widthPixels : screenWidthOverride;
			pageBottom = textAreaHeight - 2;
		} else {
			// Mode 1 pages sit inside the content insets, so their width excludes the left and
			// right insets and their bottom is the full text area.
			textWidth = (screenWidthOverride == -1 ? displayMetrics.widthPixels : screenWidthOverride) - insets.left
					- insets.right;
			pageBottom = textAreaHeight;
		}
		textBorderLeft = settings.getPageMode() == 0 ? 0 : insets.left;
		textBorderRight = settings.getPageMode() == 0 ? 0 : insets.right;
		// A new typesetter is built on every call, so any change of width, paint or column gap
		// takes effect here.
		layoutEngine = new TextTypesetter(textPaint, textWidth, settings.getColumnGap());
		updateBottomRect();
		updateTopRect();
	}

	public final void updateTypeface() {
		if (textPaint != null) {
			textPaint.setTypeface(FontFactory.getTypeface(settings.getFontName()));
		}
	}

	/**
	 * The text colour is mirrored onto the info painter's paint so page info matches the text.
	 */
	public final void updateTextColor() {
		textPaint.setColor(settings.getTextColor());
		Paint paint = ReadInfoPainter.getInstance().getPaint();
		if (paint != null) {
			paint.setColor(settings.getTextColor());
		}
	}

	/**
	 * Applies the font settings to textPaint: size from the rounded line height, fake bold when a
	 * bold style is set, and a -0.3 skew when an italic style is set. The info painter gets a copy
	 * of this paint scaled by getScaleFactor.
	 */
	private void applyTextStyle() {
		lineHeight = Float.valueOf(getContext().getResources().getDisplayMetrics().scaledDensity
				* (settings.getFontSize() + 12) + 0.5F).intValue();
		textPaint.setTextSize(lineHeight);
		textPaint.setSubpixelText(true);
		textPaint.setStrokeWidth(1.0F);
		textPaint.setColor(settings.getTextColor());
		textPaint.setTypeface(FontFactory.getTypeface(settings.getFontName()));
		if (settings.getBoldStyle() != null) {
			textPaint.setFakeBoldText(true);
		} else {
			textPaint.setFakeBoldText(false);
		}
		if (settings.getItalicStyle() != null) {
			textPaint.setTextSkewX(-0.3F);
		} else {
			textPaint.setTextSkewX(0.0F);
		}
		float multiple = getScaleFactor();
		Paint paint = new Paint(textPaint);
		paint.setTextSize((int) (multiple * lineHeight));
		ReadInfoPainter.getInstance().setPaint(paint);
	}

	/**
	 * Scale for info text: 1.5 unless 1.5 times (font size plus 12) exceeds 60. Past that, the
	 * rounded pixel size of 60 sp is divided by lineHeight in integer arithmetic: density 2 and
	 * font size 30 give 120/84 = 1, which caps the info text near 60 sp.
	 */
	private float getScaleFactor() {
		return (settings.getFontSize() + 12) * 1.5 > 60.0
				? Float.valueOf(ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity * 60.0F + 0.5F)
						.intValue() / lineHeight
				: 1.5F;
	}

	private boolean isNoteShowing() {
		return noteController == null ? false : noteController.isMenuShowing();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing to draw until init has joined the view to a book.
		if (settings == null) {
			return;
		}
		// Subpixel and antialiasing are set again on each frame.
		textPaint.setSubpixelText(true);
		textPaint.setAntiAlias(true);
		ErrorLogger.error("on draw begin ... ");
		// Scale mode shows only the page bitmap under scaleMatrix on a white or black fill,
		// rotated 270 degrees about a point on its width when the canvas is landscape.
		if (scaleMode && scaleMatrix != null) {
			if (settings.isLightTheme()) {
				canvas.drawColor(0xFFFFFFFF);
			} else {
				canvas.drawColor(0xFF000000);
			}
			if (cacheBitmap == null) {
				cacheBitmap = PageBackground.getInstance().getPageBitmap();
			}
			if (!BitmapUtils.isInvalid(cacheBitmap)) {
				canvas.save();
				if (canvas.getWidth() > canvas.getHeight()) {
					canvas.rotate(270.0F, cacheBitmap.getWidth() / 2, cacheBitmap.getWidth() / 2);
				}
				canvas.drawBitmap(cacheBitmap, scaleMatrix, textPaint);
				canvas.restore();
			}
		} else {
			PageBackground.getInstance().drawBackground(canvas);
			boolean drawPendingPage;
			// A page built by reloadPages is drawn alone until it is committed; drawing it reopens
			// the reload gate, and a reload that arrived meanwhile is resent to pageHandler as
			// message 1.
			if (pendingPage != null) {
				if (settings.isHeaderOnTop()) {
					pendingPage.draw(canvas, headerHeight, textPaint);
				} else {
					Rect bounds = ContentInsets.getInsets();
					pendingPage.drawAt(canvas, ContentInsets.adjustLeft(bounds.left), bounds.top, textPaint);
				}
				if (!drawReady) {
					drawReady = true;
					if (pendingRedraw) {
						pageHandler.sendEmptyMessage(1);
						pendingRedraw = false;
					}
				}
				drawPendingPage = true;
			} else {
				// With no pages yet, a cached snapshot of the same book stands in; the first such
				// draw dismisses the dialog, sends the init handler its message and applies the
				// text style once, guarded by initDone.
				if (drawCacheEnabled && (rollingMode || isPageEmpty() && !pageLoading)) {
					CacheItem cItem = CacheManager.getInstance().getCurrentItem();
					if (cItem != null && cItem.isReady()
							&& (TextUtils.isEmpty(bookId) || cItem.getPageInfo().getBookId().equals(bookId))) {
						PageProgressPainter drawer = cItem.getPageInfo().getPainter();
						if (drawer != null) {
							Rect bounds = ContentInsets.getInsets();
							ErrorLogger.error("draw cache ... ");
							if (!initDone) {
								((BaseActivity) context).dismissDialog();
								ErrorLogger.error("draw cache hide ... ");
								initDone = true;
								initHandler.sendEmptyMessage(60633);
								applyTextStyle();
								if (cItem.getPageInfo().isProgressShown()) {
									ReadInfoPainter.getInstance().setProgress(cItem.getPageInfo().getProgress(),
											cItem.getPageInfo().getProgressTotal());
								}
							}
							if (settings.isHeaderOnTop()) {
								drawer.draw(canvas, headerHeight, textPaint, cItem.getPageInfo().isProgressShown());
							} else {
								drawer.drawAt(canvas, ContentInsets.adjustLeft(bounds.left), bounds.top, textPaint,
										cItem.getPageInfo().isProgressShown(), null);
							}
						}
					}
				}
				drawPendingPage = false;
			}
			// The live page path runs only outside rolling mode, outside MODE_ANIMATING, and when
			// no pending page was drawn. turnPage is set only while a turn mode has both curl
			// pages ready.
			if (!drawPendingPage && !rollingMode && mode != MODE_ANIMATING) {
				boolean turnPage;
				if (mode != MODE_TURN_PREV && mode != MODE_TURN_NEXT || currentPage == null || adjacentPage == null) {
					if (pageList == null || bookCursor == null || mode == MODE_ANIMATING) {
						return;
					}
					turnPage = false;
				} else {
					turnPage = true;
				}
				if (textAreaHeight == -1 || layoutEngine == null) {
					updateLayout();
				}
				// An empty list starts a layout, or retries this draw after 100 ms while a build
				// is running.
				if (isPageEmpty() && !pageLoading) {
					if (busy) {
						postInvalidateDelayed(100L);
					} else {
						startLoading();
					}
					needsRedraw = true;
				} else if (!turnPage && isPageEmpty()) {
					needsRedraw = true;
				} else {
					if (hasSelection()) {
						// Mode 0 shades the selection inline, in view coordinates offset by the
						// top padding; rows partly below the text area are cut to fit.
						if (settings.getPageMode() == 0) {
							if (hasSelection()) {
								Paint shadePaint = new Paint();
								shadePaint.setColor(ApplicationInit.getNoteColors()[AppSettings.getInstance()
										.getNoteColorIndex()]);
								shadePaint.setAlpha(150);
								Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
								float fontHeight = fontMetrics.bottom - fontMetrics.top;
								int noteRange = (int) (selEndY - selStartY) / (lineHeight + lineSpacing);
								float rowHeight = lineHeight + lineSpacing / 2;
								float left = selStartX;
								float top = selStartY + getPaddingTop() + (fontHeight - lineHeight) / 2.0F;
								float right = textWidth - endMargin;
								for (int a = 0; a < noteRange; a++) {
									if (top < getPaddingTop() && top > getPaddingTop() - 5) {
										top = getPaddingTop();
									} else {
										if (top < getPaddingTop()) {
											top = lineHeight + lineSpacing + top;
											left = indentWidth;
											continue;
										}
										if (top >= textAreaHeight + getPaddingTop()) {
											break;
										}
										if (top + rowHeight > textAreaHeight + getPaddingTop()) {
											rowHeight = textAreaHeight + getPaddingTop() - top;
										}
									}
									if (a == noteRange - 1) {
										right = selEndX;
									}
									if (right > textWidth - endMargin) {
										right = textWidth - endMargin;
									}
									canvas.drawRect(left - 2.0F, top, right, top + rowHeight, shadePaint);
									left = indentWidth;
									top = lineHeight + lineSpacing + top;
								}
							}
						} else {
							drawSelection(canvas);
							if (ttsHighlight) {
								ttsPanel.drawShadow(canvas, ttsOffset);
							}
						}
					}
					if (isNoteShowing()) {
						if (settings.getPageMode() == 0) {
							noteController.drawNotes(canvas);
						} else {
							noteController.drawNotesVertical(canvas, lineCount);
						}
					}
					// Pages are drawn under the same class lock appendNextPage and loadPrevPage
					// take when they change the list.
					synchronized (TextTypesetter.class) {
						if (settings.getPageMode() == 0) {
							drawPages(canvas);
						} else {
							Rect bounds = ContentInsets.getInsets();
							if (settings.isCurlEnabled()) {
								// The static slot-2 page is drawn unless a turn mode, an animation
								// or a real drag is under way and touch is not blocked by an
								// overlay.
								if (mode != MODE_TURN_PREV && mode != MODE_TURN_NEXT
										&& (!animating && (!dragPending || !dragTouched) || !canHandleTouch())) {
									pageList.getSlot(2).drawAt(canvas, ContentInsets.adjustLeft(bounds.left), bounds.top,
											textPaint);
								} else {
									try {
										pageCurlRenderer.setPaint(textPaint);
										canvas.translate(0.0F, bounds.top);
										pageCurlRenderer.drawCurl(canvas, currentPage, adjacentPage, curlDirection);
									} catch (UnsupportedOperationException e) {
										stopAnim();
										pageList.getSlot(2).drawAt(canvas, ContentInsets.adjustLeft(bounds.left),
												bounds.top, textPaint);
										ErrorLogger.error(e);
									} catch (Throwable e) {
										stopAnim();
										pageList.getSlot(2).drawAt(canvas, ContentInsets.adjustLeft(bounds.left),
												bounds.top, textPaint);
										ErrorLogger.error(e);
									}
								}
							} else if (pageList.getSlot(2) != null) {
								if (!rollingShowing) {
									pageList.getSlot(2).drawAt(canvas, ContentInsets.adjustLeft(bounds.left), bounds.top,
											textPaint);
								} else {
									rollingPanel.drawRollingPages(canvas, rollingOffset, pageList.getSlot(2),
											pageList.getSlot(3), ContentInsets.adjustLeft(bounds.left), bounds.top,
											textPaint);
								}
							}
						}
					}
					// In mode 0 the header and bottom bar areas are repainted with background on
					// top, hiding text scrolled under them.
					if (settings.getPageMode() == 0) {
						if (headerHeight != 0) {
							PageBackground background = PageBackground.getInstance();
							if (topRect == null) {
								updateTopRect();
							}
							background.drawArea(canvas, topRect);
						}
						PageBackground background = PageBackground.getInstance();
						if (bottomRect == null) {
							updateBottomRect();
						}
						background.drawArea(canvas, bottomRect);
					}
					needsRedraw = true;
					// A requested progress update goes to drawFinishHandler 50 ms after the frame,
					// once no animation runs.
					if (percentPending && !animating) {
						drawFinishHandler.sendEmptyMessageDelayed(0, 50L);
						percentPending = false;
					}
					if (!initDone) {
						ErrorLogger.error("draw complete ... ");
						waiting = false;
						initHandler.sendEmptyMessage(60633);
						initDone = true;
					}
					ErrorLogger.error("draw end ...");
				}
			}
		}
	}

	/**
	 * Rebuilds the page at the reading position as a pending page and requests a draw. If the
	 * previous pending page has not been drawn yet, only pendingRedraw is set and onDraw resends
	 * the request later. Passing true also clears the typeset cache and font size so the whole
	 * layout is redone.
	 */
	public final void reloadPages(boolean needsRebuild) {
		synchronized (this) {
			this.needsRebuild = needsRebuild;
			if (!drawReady) {
				pendingRedraw = true;
				return;
			}
			drawReady = false;
		}
		lineSpacing = settings.getLineSpacing();
		columnGap = settings.getColumnGap();
		try {
			if (this.needsRebuild) {
				TextTypesetter.clearTypesetCache();
				updateTextSize();
			}
			pageBuilder.init(pageCache, layoutEngine, textPaint, pageBottom, bookReader, textWidth);
			// The old pending page goes back to the cache before a new one replaces it.
			if (pendingPage != null) {
				pageCache.recycle(pendingPage);
				pendingPage = null;
			}
			// Mode 0 restarts from the top paragraph and character index on screen; mode 1 from
			// slot 2's first paragraph and its first boundary.
			if (settings.getPageMode() == 0) {
				bookCursor.seek(getPageStartOffset(), true);
				getHeight();
				pendingPage = pageBuilder.createNextPage(bookReader.getChapterIndex(), null, getPageEndIndex());
			} else {
				bookCursor.seek(getFirstPageOffset(), true);
				getHeight();
				pendingPage = pageBuilder.createNextPage(bookReader.getChapterIndex(), null, getPageStartCount());
			}
			invalidate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the pending page into the list and builds its neighbours. Mode 1 fills slot 2, then 3
	 * and 4, then 1 and 0; mode 0 clears the list and scroll, then appends two pages after it and
	 * adds two before. busy is held for the whole build.
	 */
	public final synchronized void commitPendingPage() {
		if (pendingPage != null) {
			busy = true;
			if (settings.getPageMode() == 1) {
				pageList.setSlot(pendingPage, 2);
				loadNextPage(2);
				loadNextPage(3);
			} else {
				pageList.clear();
				scrollY = 0.0F;
				scrollTarget = 0;
				pageLoading = false;
				pageList.addLast(pendingPage);
				appendNextPage();
				appendNextPage();
			}
			if (settings.getPageMode() == 0) {
				appendPrevPage();
				appendPrevPage();
			} else {
				loadPrevPage(2);
				loadPrevPage(1);
			}
			busy = false;
			pendingPage = null;
			needsRebuild = false;
		}
	}

	public final boolean isDrawCacheEnabled() {
		return drawCacheEnabled;
	}

	public final boolean hasPendingPage() {
		return pendingPage != null;
	}

	/**
	 * Bottom area covers from the top of the bottom bar, less the navigation bar outside full
	 * screen, to the screen bottom; onDraw paints background over it.
	 */
	private void updateBottomRect() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int top = dm.heightPixels - bottomBarHeight - footerHeight;
		int barTop = !settings.isFullScreen() ? top - NavigationBarUtils.getNavigationBarHeight((Activity) context) : top;
		bottomRect = new Rect(0, barTop, dm.widthPixels, dm.heightPixels);
	}

	private void updateTopRect() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		topRect = new Rect(0, 0, dm.widthPixels, headerHeight);
	}

	/**
	 * Draws the mode-0 pages at scrollY plus their running top ty. A page is painted while its
	 * bottom is below the view top, and painting stops once the painted height passes
	 * textAreaHeight. Later pages only get their visibility flag, true when their top lies between
	 * 0 and twice the text area plus bottom bar.
	 */
	private void drawPages(Canvas canvas) {
		canvas.save();
		int totalHeight = (textAreaHeight + bottomBarHeight) * 2;
		float totalY = 0.0F;
		float ty = 0.0F;
		firstVisiblePage = -1;
		secondVisiblePage = -1;
		for (int count = 0; count < 5; count++) {
			if (pageList.get(count) == null) {
				for (int k = count + 1; k < 5; k++) {
					if (pageList.get(k) != null) {
						TextPage page = pageList.get(k);
						float pageHeight = page.getPageHeight();
						if (scrollY + ty >= 0.0F && scrollY + ty <= totalHeight) {
							pageList.get(k).setVisible(true);
						} else {
							pageList.get(k).setVisible(false);
						}
						ty += pageHeight;
					}
				}
				break;
			}
			TextPage page = pageList.get(count);
			float pageHeight = page.getPageHeight();
			if (scrollY > -(ty + pageHeight)) {
				pageList.get(count).draw(canvas, scrollY + ty + headerHeight, textPaint);
				if (scrollY + ty >= 0.0F && scrollY + ty <= totalHeight) {
					pageList.get(count).setVisible(true);
				} else {
					pageList.get(count).setVisible(false);
				}
				// The first painted page counts only its part below the view top: at -200 px, an
				// 800 px page adds 600.
				if (scrollY + ty < 0.01) {
					totalY = pageList.get(count).getPageHeight() + (scrollY + ty) + totalY;
				} else {
					totalY = pageList.get(count).getPageHeight() + totalY;
				}
				if (firstVisiblePage == -1) {
					firstVisiblePage = count;
				} else if (secondVisiblePage == -1) {
					secondVisiblePage = count;
				}
			} else if (scrollY + ty >= 0.0F && scrollY + ty <= totalHeight) {
				pageList.get(count).setVisible(true);
			} else {
				pageList.get(count).setVisible(false);
			}
			ty += pageHeight;
			if (!(totalY > textAreaHeight - 0.01)) {
				continue;
			}
			for (int k = count + 1; k < 5; k++) {
				if (pageList.get(k) != null) {
					TextPage nextPage = pageList.get(k);
					float nextHeight = nextPage.getPageHeight();
					if (scrollY + ty >= 0.0F && scrollY + ty <= totalHeight) {
						pageList.get(k).setVisible(true);
					} else {
						pageList.get(k).setVisible(false);
					}
					ty += nextHeight;
				}
			}
			break;
		}
		canvas.restore();
	}

	/**
	 * In mode 0 this calls appendNextPage, so it builds and appends a page (dropping the oldest
	 * when five are held) and returns that page, or null when building is blocked.
	 */
	public final TextPage getCurrentPage() {
		return settings.getPageMode() == 0 ? appendNextPage() : pageList.getSlot(2);
	}

	public final boolean isPageEmpty() {
		TextPage page = pageList.getSlot(2);
		return settings.getPageMode() == 0 && pageList.size() == 0 || settings.getPageMode() == 1 && page == null;
	}

	public final void prefetchPages(Handler handler) {
		new PreloadThread(this, handler).start();
	}

	/**
	 * Bottom of the body in view pixels: top padding (0 in mode 1) plus text area, bottom bar and
	 * footer, plus the navigation bar outside full screen.
	 */
	private final int getBodyBottom() {
		int top;
		if (settings.getPageMode() == 1) {
			top = 0;
		} else {
			top = getPaddingTop();
		}
		if (!settings.isFullScreen()) {
			return top + (textAreaHeight + bottomBarHeight) + footerHeight
					+ NavigationBarUtils.getNavigationBarHeight((Activity) context);
		}
		return top + (textAreaHeight + bottomBarHeight) + footerHeight;
	}

	/**
	 * Builds the page after the last one in mode 0 and appends it, returning null when building is
	 * blocked.
	 */
	final synchronized TextPage appendNextPage() {
		TextPage pageFrame;
		if (!pageLoading && pageList != null) {
			pageBuilder.setKeyword(keywords);
			ErrorLogger.error("pageBitmaps.size() " + pageList.size());
			// At five pages the head page is dropped and its height added to scrollY and
			// scrollTarget, so the text on screen stays put: scrollY -3000 with an 800 px head
			// becomes -2200.
			if (pageList.size() >= 5) {
				synchronized (TextTypesetter.class) {
					TextPage firstPage = pageList.pollFirst();
					firstPage.setBottom(pageBottom);
					scrollY = scrollY + firstPage.getPageHeight();
					scrollTarget = scrollTarget + firstPage.getPageHeight();
					pageCache.recycle(firstPage);
				}
			}
			reachedEnd = false;
			TextPage lastPage = pageList.peekLast();
			int chapterIndex = lastPage != null ? lastPage.getChapterIndex() : bookReader.getChapterIndex();
			getBodyBottom();
			pageFrame = pageBuilder.createNextPage(chapterIndex, lastPage, pageOffset);
			if (pageFrame != null) {
				synchronized (TextTypesetter.class) {
					// A book-end page blocks further appends and asks scrollHandler to stop.
					if (pageFrame.isBookEnd()) {
						pageLoading = true;
						needsRedraw = true;
						busy = false;
						scrollHandler.sendEmptyMessage(1);
					}
					pageList.addLast(pageFrame);
				}
			}
		} else {
			pageFrame = null;
		}
		return pageFrame;
	}

	public final void prefetchPage(int start, Handler handler) {
		new PagePreloadThread(this, start, handler).start();
	}

	/**
	 * Builds the page before the head in mode 0 and prepends it, subtracting its height from
	 * scrollY and scrollTarget so the screen does not jump. A null or empty result, or a head that
	 * is already the first page, sets reachedEnd instead.
	 */
	final synchronized void appendPrevPage() {
		if (!reachedEnd && pageList != null) {
			if (PageRenderer.isFirstPage(pageList.peekFirst())) {
				reachedEnd = true;
			} else {
				pageBuilder.setKeyword(keywords);
				TextPage page;
				synchronized (TextTypesetter.class) {
					pageCache.moveBackward();
					getBodyBottom();
					page = pageBuilder.createPrevPage(lineSpacing, pageList.peekFirst());
					if (pageList == null || page == null || page.getLines().size() <= 0) {
						reachedEnd = true;
						if (pageList != null && page != null) {
							page.recycle();
						}
						return;
					}
					pageList.addFirst(page);
					scrollY = scrollY - page.getPageHeight();
					scrollTarget = scrollTarget - page.getPageHeight();
				}
				// A page beginning at character 0 of file offset 0 is the book's start.
				if (page == null || page.getLines().getFirst().getStartIndex() == 0
						&& page.getLines().getFirst().getFileOffset(0) == 0L) {
					reachedEnd = true;
					busy = false;
					scrollHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * Starts a forward page turn and returns true, or false when it was refused. Mode 0 animates a
	 * one-screen scroll once the list is not empty. Mode 1 needs a filled slot 3 and no running
	 * animation or build. A missing page sends toolHandler message 1 and clears the drag flags.
	 */
	public final boolean flipNext() {
		boolean flipped;
		if (pageList == null) {
			flipped = false;
		} else {
			switch (settings.getPageMode()) {
				case 0:
					if (pageList.size() == 0) {
						toolHandler.sendEmptyMessage(1);
						return false;
					}
					autoFlip.animate(1);
					break;
				case 1: {
					TextPage page = pageList.getSlot(3);
					boolean needLoading = page == null || page.getLines() == null || page.getLines().size() <= 0;
					if (needLoading) {
						dragTouched = false;
						dragPending = false;
						toolHandler.sendEmptyMessage(1);
						return false;
					}
					if (!animating && !busy) {
						autoFlip.animate(1);
						break;
					}
					return false;
				}
				default:
					break;
			}
			flipped = true;
		}
		return flipped;
	}

	/**
	 * Backward counterpart of flipNext: mode 1 needs a filled slot 1, and a missing page sends
	 * toolHandler message 5.
	 */
	public final boolean flipPrev() {
		boolean flipped;
		if (pageList == null) {
			flipped = false;
		} else {
			if (settings.getPageMode() == 1) {
				TextPage page = pageList.getSlot(1);
				boolean needLoading = page == null || page.getLines() == null || page.getLines().size() <= 0;
				if (needLoading) {
					dragTouched = false;
					dragPending = false;
					toolHandler.sendEmptyMessage(5);
					return false;
				}
				if (animating || busy) {
					return false;
				}
			} else if (pageList.size() == 0) {
				toolHandler.sendEmptyMessage(5);
				return false;
			}
			autoFlip.animate(-1);
			flipped = true;
		}
		return flipped;
	}

	/**
	 * Moves the mode-0 scroll by deltaY, positive moving forward (scrollY decreases), and requests
	 * redraws through scrollHandler. With neither a redraw pending nor a build running it returns
	 * true without moving. An overscroll handled at either end returns false.
	 */
	public final boolean scrollBy(float deltaY) {
		boolean result;
		if (!needsRedraw && !busy) {
			result = true;
		} else if (handleOverscroll(deltaY, true)) {
			result = false;
		} else {
			if (searchPanelShowing) {
				Message message = new Message();
				message.what = 114;
				toolHandler.sendMessage(message);
			}
			if (deltaY > 0.0F) {
				// Past the last page with overscrollBottom set, forward scrolling stops.
				if (overscrollBottom && (int) scrollY <= -computeSumPages(pageList.size() - 1)) {
					result = true;
				} else {
					if (deltaY > 4.0F && reachedEnd) {
						toolHandler.sendEmptyMessage(-5);
					}
					if (isAtEdge()) {
						if (deltaY > 4.0F || AppSettings.getInstance().getFlingMode() == 0) {
							toolHandler.sendEmptyMessage(1);
							scrollHandler.sendEmptyMessage(1);
						}
						result = false;
					} else {
						flingCount++;
						// After two forward steps, a jump above 30 px, or a position 50 px past
						// the second-to-last page, the count is pinned at 2 so the next step can
						// prefetch.
						if (flingCount > 2 || deltaY > 30.0F || scrollY + computeSumPages(pageList.size() - 2) < -50.0F) {
							flingCount = 2;
						}
						scrollY -= deltaY;
						if (pageLoading) {
							scrollHandler.sendEmptyMessage(0);
							result = true;
						} else {
							if ((int) scrollY <= -computeSumPages(pageList.size() - 2) && flingCount > 1 && !busy) {
								prefetchPages(null);
							}
							// Reaching the last page pins scrollY to that page's top and stops the
							// scroll there.
							if (getCurrentPageIndex() == pageList.size() - 1) {
								scrollY = -computeSumPages(pageList.size() - 1);
								animating = false;
								overscrollBottom = true;
								stopScroll();
								scrollHandler.sendEmptyMessage(0);
								result = true;
							} else {
								scrollHandler.sendEmptyMessage(0);
								result = true;
							}
						}
					}
				}
			} else if (deltaY < 0.0F) {
				overscrollBottom = false;
				if (deltaY < -4.0F && pageLoading) {
					toolHandler.sendEmptyMessage(-1);
				}
				// With the book's first page at the top, scrolling back stops at that page's top.
				if (scrollY >= -pageList.peekFirst().getTop() && reachedEnd) {
					scrollY = -pageList.peekFirst().getTop();
					animating = false;
					stopScroll();
					scrollHandler.sendEmptyMessage(0);
					result = true;
				} else {
					flingCount--;
					if (flingCount < -2 || deltaY < -30.0F || scrollY + computeSumPages(2) > 50.0F) {
						flingCount = -2;
					}
					scrollY -= deltaY;
					// Within the first two pages, backward scrolling prefetches an earlier page,
					// unless the first page is already reached.
					if (scrollY >= -computeSumPages(2) && flingCount < -1 && !busy) {
						if (reachedEnd) {
							scrollHandler.sendEmptyMessage(0);
							return true;
						}
						prefetchPage(1, null);
					} else if (scrollY >= -computeSumPages(1)) {
						if (reachedEnd) {
							scrollHandler.sendEmptyMessage(0);
							return true;
						}
						return true;
					}
					scrollHandler.sendEmptyMessage(0);
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Sum of the heights of the first count pages, bounded by the list size; 0 or a negative count
	 * gives 0.
	 */
	final float computeSumPages(int count) {
		float y = 0.0F;
		if (pageList != null) {
			y = 0.0F;
			for (int a = 0; a < count && a < pageList.size(); a++) {
				y += pageList.get(a).getPageHeight();
			}
		}
		return y;
	}

	/**
	 * Maps a scroll coordinate to a page and a pixel offset from that page's top by walking down
	 * the heights. With 800 px pages, -1000 stops at page 1 with offset 200. Past the end,
	 * saveBackPage returns the last page at offset 0 instead of an index equal to the size.
	 */
	final PagePosition findPageAt(float yOffset, boolean saveBackPage) {
		PagePosition result = new PagePosition();
		int pageIndex = 0;
		float sumY = 0.0F;
		for (; pageIndex < pageList.size(); pageIndex++) {
			if (yOffset > -(pageList.get(pageIndex).getPageHeight() + sumY)) {
				break;
			}
			sumY += pageList.get(pageIndex).getPageHeight();
		}
		if (saveBackPage && pageIndex == pageList.size()) {
			result.pageIndex = pageIndex - 1;
			result.yOffset = 0.0F;
			ErrorLogger.warn("can not find page, yOffset=" + yOffset);
		} else {
			result.pageIndex = pageIndex;
			result.yOffset = -1.0F * (yOffset + sumY);
			// A fraction above 0.99 is nudged up by 0.01, so 199.995 becomes 200.005 and later int
			// casts give 200.
			if (result.yOffset - (int) result.yOffset + 0.01F > 1.0F) {
				result.yOffset += 0.01F;
			}
		}
		return result;
	}

	/**
	 * Handles swipes past either end of mode-0 content and returns true when the move should not
	 * scroll. Mode 1 never handles them here. With no pages, any swipe over 4 px stops the scroll
	 * and, when flips are allowed and requested, sends message 5 backward or 1 forward.
	 */
	private boolean handleOverscroll(float deltaY, boolean triggerFlip) {
		boolean handled;
		if (pageList != null && settings.getPageMode() == 1) {
			handled = false;
		} else if (pageList != null && pageList.size() != 0) {
			// At the top of the book the scroll is clamped to the first page's top before asking
			// for the previous chapter.
			if (deltaY < 0.0F && reachedEnd && scrollY >= -pageList.peekFirst().getTop()) {
				scrollY = -pageList.peekFirst().getTop();
				animating = false;
				stopScroll();
				if (deltaY < -4.0F && canFlip && triggerFlip) {
					toolHandler.sendEmptyMessage(5);
				}
				handled = true;
			} else if (deltaY > 0.0F && isAtEdge()) {
				if (deltaY > 4.0F || AppSettings.getInstance().getFlingMode() == 0) {
					stopScroll();
					if (canFlip && triggerFlip) {
						toolHandler.sendEmptyMessage(1);
					}
					scrollHandler.sendEmptyMessage(1);
				}
				handled = true;
			} else {
				handled = false;
			}
		} else {
			if (deltaY < -4.0F) {
				stopScroll();
				if (canFlip && triggerFlip) {
					toolHandler.sendEmptyMessage(5);
				}
			}
			if (deltaY > 4.0F) {
				stopScroll();
				if (canFlip && triggerFlip) {
					toolHandler.sendEmptyMessage(1);
				}
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * True for an empty mode-0 list; otherwise only when the book end has been built and the point
	 * one text area below the top lies past the list or on an empty last page.
	 */
	public final boolean isAtEdge() {
		boolean atEdge;
		if (settings.getPageMode() != 1 && (pageList == null || pageList.size() == 0)) {
			atEdge = true;
		} else {
			PagePosition position = findPageAt(scrollY - textAreaHeight, false);
			atEdge = pageLoading && (position.pageIndex >= pageList.size() || position.pageIndex == pageList.size() - 1
					&& pageList.get(pageList.size() - 1).getLines().size() == 0);
		}
		return atEdge;
	}

	/**
	 * Paragraph offset of the line at the top of the screen. An empty page falls back to the last
	 * line of the page before it, and 0 is returned when there is none.
	 */
	public final long getPageStartOffset() {
		long offset;
		if (pageList != null && pageList.size() != 0) {
			PagePosition position = findPageAt(scrollY, true);
			int pageIndex = position.pageIndex;
			if (pageList.get(pageIndex).getLines().size() == 0) {
				offset = 0L;
				Object tag;
				try {
					tag = pageList.get(pageIndex - 1).getLines().getLast();
				} catch (Exception e) {
					return offset;
				}
				offset = tag == null ? 0L : pageList.get(pageIndex - 1).getLines().getLast().getParaOffset();
			} else {
				TextPage.ParaPosition index = pageList.get(pageIndex).findPosition(position.yOffset,
						settings.getLeadingSpace(), lineHeight + lineSpacing);
				offset = pageList.get(pageIndex).getParaOffset(index.paraIndex);
			}
		} else {
			offset = 0L;
		}
		return offset;
	}

	/**
	 * Like getPageStartOffset, but a link line gives its end offset instead of its paragraph
	 * offset.
	 */
	public final long getPageEndOffset() {
		long offset;
		if (pageList != null && pageList.size() != 0) {
			PagePosition position = findPageAt(scrollY, false);
			int pageIndex = position.pageIndex;
			TextPage found = pageList.get(pageIndex);
			if (position.pageIndex <= pageList.size() && found != null) {
				if (pageList.get(pageIndex).getLines().size() == 0) {
					offset = pageList.get(pageIndex - 1).getLines().getLast().getParaOffset();
				} else {
					TextPage.ParaPosition paraIndex = pageList.get(pageIndex).findPosition(position.yOffset,
							settings.getLeadingSpace(), lineHeight + lineSpacing);
					com.baidu.shucheng91.bookread.text.readfile.TextPage tp = pageList.get(pageIndex).getLines().get(paraIndex.paraIndex);
					offset = tp.isLink() ? tp.getEndOffset() : pageList.get(pageIndex).getParaOffset(paraIndex.paraIndex);
				}
			} else {
				offset = 0L;
			}
		} else {
			offset = 0L;
		}
		return offset;
	}

	/**
	 * Offset of slot 2's first paragraph; any failure, such as a missing slot or no lines, leaves
	 * 0.
	 */
	public final long getFirstPageOffset() {
		long offset;
		if (pageList == null) {
			offset = 0L;
		} else {
			offset = 0L;
			try {
				offset = pageList.getSlot(2).getLines().getFirst().getParaOffset();
			} catch (Exception e) {
			}
		}
		return offset;
	}

	public final long getLastPageOffset() {
		long offset;
		if (pageList == null) {
			offset = 0L;
		} else {
			offset = 0L;
			try {
				// An empty slot fails in getFirst and the caught exception leaves 0.
				if (pageList.getSlot(2).getLines().size() == 0) {
					offset = pageList.getSlot(2).getLines().getFirst().getParaOffset();
				} else {
					int paraIndex = pageList.getSlot(2).getLastParaIndex();
					offset = pageList.getSlot(2).getParaOffset(paraIndex);
				}
			} catch (Exception e) {
			}
		}
		return offset;
	}

	/**
	 * Reading position as a fraction of the book length: offset 5000 of 20000 gives 0.25. At the
	 * end (mode 1 with an empty slot 3 and no build, or mode 0 at the edge) it reports 1; with no
	 * book length or an error it reports 0.
	 */
	public final float getReadProgress() {
		float progress;
		try {
			if (rollingMode) {
				progress = 0.0F;
			} else {
				long readOffset = getCurrentOffset();
				long bookLength;
				if (bookCursor != null) {
					bookLength = bookCursor.getLength();
				} else {
					bookLength = 0L;
				}
				if (bookLength != 0L && pageList != null) {
					if (settings.getPageMode() == 1) {
						TextPage page = pageList.getSlot(3);
						if (!busy && (page == null || page.getLines() == null || page.getLines().size() == 0)) {
							return 1.0F;
						}
					} else if (pageList.peekLast() != null && isAtEdge()) {
						return 1.0F;
					}
					progress = (float) readOffset / bookLength;
				} else {
					progress = 0.0F;
				}
			}
		} catch (Exception e) {
			ErrorLogger.error(e);
			progress = 0.0F;
		}
		return progress;
	}

	/**
	 * Character offset, inside its paragraph, of the line at the top of the screen; an empty page
	 * gives the last character of the previous page's last line.
	 */
	public final int getPageEndIndex() {
		int offset = 0;
		if (pageList != null && pageList.size() != 0) {
			PagePosition position = findPageAt(scrollY, false);
			int pageIndex = position.pageIndex;
			if (pageIndex >= 0 && pageIndex < pageList.size()) {
				if (pageList.get(pageIndex).getLines().size() == 0) {
					com.baidu.shucheng91.bookread.text.readfile.TextPage tag = pageList.get(pageIndex - 1).getLines().getLast();
					offset = tag.getCharOffset(tag.getCharCount() - 1);
				} else {
					TextPage.ParaPosition index = pageList.get(pageIndex).findPosition(position.yOffset,
							settings.getLeadingSpace(), lineHeight + lineSpacing);
					offset = pageList.get(pageIndex).getLines().get(index.paraIndex).getCharOffset(index.lineIndex);
				}
			}
		}
		return offset;
	}

	/**
	 * Character offset of the line after the top line: the next line of the same paragraph, else
	 * the next paragraph's first line, else the next page's first line, else 0.
	 */
	public final int getNextPageIndex() {
		int offset;
		if (pageList != null && pageList.size() != 0) {
			PagePosition position = findPageAt(scrollY, false);
			int pageIndex = position.pageIndex;
			if (pageIndex >= 0 && pageIndex < pageList.size()) {
				if (pageList.get(pageIndex).getLines().size() == 0) {
					com.baidu.shucheng91.bookread.text.readfile.TextPage tag = pageList.get(pageIndex - 1).getLines().getLast();
					offset = tag.getCharOffset(tag.getCharCount() - 1);
				} else {
					TextPage.ParaPosition index = pageList.get(pageIndex).findPosition(position.yOffset,
							settings.getLeadingSpace(), lineHeight + lineSpacing);
					com.baidu.shucheng91.bookread.text.readfile.TextPage line = pageList.get(pageIndex).getLines().get(index.paraIndex);
					if (index.lineIndex + 1 < line.getCharCount()) {
						offset = line.getCharOffset(index.lineIndex + 1);
					} else if (index.paraIndex + 1 < pageList.get(pageIndex).getLines().size()) {
						offset = pageList.get(pageIndex).getLines().get(index.paraIndex + 1).getCharOffset(0);
					} else {
						if (pageIndex + 1 < pageList.size()) {
							TextPage nextPage = pageList.get(pageIndex + 1);
							if (nextPage != null) {
								LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage> paras = nextPage.getLines();
								if (paras != null && paras.size() > 0) {
									com.baidu.shucheng91.bookread.text.readfile.TextPage firstVisibleLine = paras.get(0);
									if (firstVisibleLine != null) {
										return firstVisibleLine.getCharOffset(0);
									}
								}
							}
						}
						offset = 0;
					}
				}
			} else {
				offset = 0;
			}
		} else {
			offset = 0;
		}
		return offset;
	}

	public final int getPageStartCount() {
		int count;
		if (pageList == null) {
			count = 0;
		} else {
			count = 0;
			try {
				// Boundaries 1 and 2 of slot 2 give its start and end counts; any failure leaves
				// 0.
				count = pageList.getSlot(2).getBoundary(1);
			} catch (Exception e) {
			}
		}
		return count;
	}

	public final int getPageEndCount() {
		int count;
		if (pageList == null) {
			count = 0;
		} else {
			count = 0;
			try {
				count = pageList.getSlot(2).getBoundary(2);
			} catch (Exception e) {
			}
		}
		return count;
	}

	/**
	 * First non-blank line of slot 2, after removing CR and LF, cut to 30 characters; blank or
	 * failing pages give an empty string.
	 */
	public final String getPageSummary() {
		String summary;
		if (pageList == null) {
			summary = "";
		} else {
			TextPage firstPage = pageList.getSlot(2);
			if (firstPage != null) {
				try {
					int lineTotal = firstPage.getLines().size();
					for (int i = 0; i < lineTotal; i++) {
						com.baidu.shucheng91.bookread.text.readfile.TextPage firstVisibleLine = firstPage.getLines().get(i);
						String lineText = firstVisibleLine.getTextFrom(firstVisibleLine.getStartIndex());
						if (!TextUtils.isEmpty(lineText) && !TextUtils.isEmpty(lineText.replaceAll("\n|\r", ""))) {
							return lineText.length() > 30 ? lineText.substring(0, 30) : lineText;
						}
					}
					return "";
				} catch (Exception e) {
					ErrorLogger.warn(e);
					summary = "";
				}
			} else {
				summary = "";
			}
		}
		return summary;
	}

	/**
	 * Text of the top page from the line under the scroll position onward; a missing or empty page
	 * gives an empty string.
	 */
	public final String getPageText() {
		String text;
		if (pageList != null && pageList.size() != 0) {
			PagePosition position = findPageAt(scrollY, false);
			int pageIndex = position.pageIndex;
			if (pageIndex >= 0 && pageIndex < pageList.size()) {
				TextPage firstPageFrame = pageList.get(pageIndex);
				if (firstPageFrame != null && firstPageFrame.getLines() != null && firstPageFrame.getLines().size() != 0) {
					TextPage.ParaPosition index = firstPageFrame.findPosition(position.yOffset, settings.getLeadingSpace(),
							lineHeight + lineSpacing);
					int offset = firstPageFrame.getLines().get(index.paraIndex).getCharOffset(index.lineIndex);
					text = firstPageFrame.getText(index.paraIndex, offset);
				} else {
					text = "";
				}
			} else {
				text = "";
			}
		} else {
			text = "";
		}
		return text;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (settings == null) {
			// Not joined to a book yet.
			return true;
		}
		// Every touch is consumed while a turn is set up or animating.
		if (mode != MODE_IDLE) {
			ret = true;
		} else {
			// The masked action uses MotionEvent's codes: 0 down, 1 up, 2 move.
			int action = event.getAction() & 0xff;
			// On lift after an edge slide, the slide offset is folded into scrollY (snapping
			// within 1 px to 0), and the chosen action is sent unless it is -1001, the value
			// onScroll uses for none.
			if (action == 1 && slideState != null && slideState.getSlideOffset() != 0) {
				if (reachedEnd && !pageLoading && slideState.getSlideOffset() < 0) {
					slideState.setSlideOffset(0);
				}
				if (slideState.getSlideOffset() != 0) {
					scrollY -= (float) slideState.getSlideOffset();
					if (scrollY < 1.0F && scrollY > -1.0F) {
						scrollY = 0.0F;
					}
					postInvalidate();
					slideState.setSlideOffset(0);
				}
				if (slideState.getAction() != -1001) {
					toolHandler.sendEmptyMessage(slideState.getAction());
					return true;
				}
			}
			// While exporting or waiting, touches are swallowed; open speech or rolling panels get
			// them before the note controller and the page.
			if (!exporting && !waiting) {
				if (ttsShow) {
					ret = ttsPanel.handleTouch(event);
				} else if (rollingShowing) {
					ret = rollingPanel.handleTouch(event);
				} else {
					if (searchPanelShowing && keyWorkRequested) {
						toolHandler.sendEmptyMessage(112);
					}
					if (!rollingMode && noteController.isDragging()) {
						if (action == 1) {
							noteController.cancelTouch();
						}
						ret = true;
					} else {
						if (!rollingMode && action == 0) {
							noteController.cancelTouch();
						}
						if (!rollingMode && isNoteShowing() && noteController.handleTouch(event)) {
							ret = true;
						} else {
							if (action == 0) {
								scrollStart = true;
								downPoint.x = event.getX();
								downPoint.y = event.getY();
								if (popWndShowing) {
									toolHandler.sendEmptyMessage(107);
									toolHandler.sendEmptyMessage(106);
									toolHandler.sendEmptyMessage(107);
									return true;
								}
								// In mode 1 with the curl on, a down outside the center tap area
								// starts a drag at the finger and, when a neighbouring page exists
								// on that side, locks in the curl pages.
								if (settings.getPageMode() == 1) {
									if (settings.isCurlEnabled()) {
										if (!CommonUtils.matchesRange(100991, 100)) {
											return ret;
										}
										stopAnim();
										if (!dragPending && pageCurlRenderer != null) {
											dragPending = false;
											dragTouched = false;
											float x = event.getX();
											float y = event.getY();
											curlPoint.x = x;
											curlPoint.y = y;
											pageCurlRenderer.beginDrag(x, y, true);
											if (!isCenterTap(event)) {
												if (locateCurlHit(x, y, action) && canHandleTouch()) {
													pageCurlRenderer.dragTo(x, y, true);
													tryLockPages();
												}
												dragTouched = true;
											}
										}
									} else if (!isCenterTap(event)) {
										dragTouched = true;
									}
								}
								if (noteController != null) {
									noteController.startTouch(event, isNoteShowing());
								}
								if (isNoteShowing()) {
									toolHandler.sendEmptyMessage(108);
								}
							} else if (action == 2) {
								float moveX = event.getX();
								float moveY = event.getY();
								// A move past touchSlop during a pending note gesture cancels it.
								if (!rollingMode && !dragPending && !isNoteShowing() && noteGestureActive
										&& (Math.abs(noteController.getTouchStart().getX() - event.getX()) > touchSlop
												|| Math.abs(noteController.getTouchStart().getY() - event.getY()) > touchSlop)) {
									noteController.reset();
								}
								if (noteEditing) {
									return true;
								}
								if (showNote) {
									return true;
								}
								if (settings.getPageMode() == 1 && settings.isCurlEnabled() && event.getPointerCount() == 1
										&& canHandleTouch() && pageCurlRenderer != null) {
									// While a note handle is dragged the curl needs the renderer's
									// own threshold instead of touchSlop.
									float threshold;
									if (noteController.isHandleDragging()) {
										threshold = pageCurlRenderer.getDragThreshold();
									} else {
										threshold = touchSlop;
									}
									// Once the finger passes the threshold toward an existing
									// page, the curl follows it and the drag flags are set.
									if ((Math.abs(curlPoint.x - moveX) > threshold || Math.abs(curlPoint.y - moveY) > threshold)
											&& locateCurlHit(moveX, moveY, action)) {
										pageCurlRenderer.setCurlState(2);
										curlPoint.x = moveX;
										curlPoint.y = moveY;
										hideNoteMenu();
										pageCurlRenderer.dragTo(moveX, moveY, true);
										tryLockPages();
										dragPending = true;
										dragTouched = true;
										invalidate();
										return true;
									}
								} else {
									dragPending = false;
								}
								if (isNoteShowing()) {
									return noteController.handleDrag(event);
								}
							} else if (action == 1) {
								if (noteController != null) {
									noteController.finishDrag();
								}
								// Lifting while the note menu is open sends message 109 only when
								// the current record spans a range.
								if (isNoteShowing() && !noteGestureActive) {
									ReadRecord record = ApplicationInit.getCurrentFavorite();
									if (record != null && record.getStartTime() < record.getEndTime()) {
										toolHandler.sendEmptyMessage(109);
										invalidate();
									}
									return ret;
								}
								noteGestureActive = false;
								if (noteEditing) {
									if (!popWndShowing) {
										noteEditing = false;
									}
									return true;
								}
								if (showNote) {
									if (!popWndShowing) {
										showNote = false;
									}
									return true;
								}
								// In mode 1 the lift releases the curl at the finger, then the tap
								// is resolved by handleCurlTap.
								if (settings.getPageMode() == 1) {
									if (settings.isCurlEnabled() && canHandleTouch() && pageCurlRenderer != null) {
										float x = event.getX();
										float y = event.getY();
										if (dragTouched) {
											pageCurlRenderer.dragTo(x, y, true);
										}
										pageCurlRenderer.releaseCurl(x, y, true);
									}
									handleCurlTap(event);
								}
							}
							ret = gestureDetector == null ? true : gestureDetector.onTouchEvent(event);
						}
					}
				}
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Middle third of the width, rows 17/60 to 37/60 of the text area height, only when tap zones
	 * are off: a 1200 px area gives y from 340 to 740.
	 */
	private boolean isCenterTap(MotionEvent event) {
		return event.getX() > textWidth / 3 && event.getX() < textWidth * 2 / 3 && !settings.isTapZoneEnabled()
				&& event.getY() >= textAreaHeight * 17 / 60 && event.getY() <= textAreaHeight * 37 / 60;
	}

	private boolean locateCurlHit(float x, float y, int touchAction) {
		curlDirection = pageCurlRenderer.locateCurl(x, y, touchAction);
		return hasAdjacentPageFor(curlDirection);
	}

	/**
	 * True when the slot on the curl side (1 back, 2 forward) holds lines.
	 */
	private boolean hasAdjacentPageFor(int dir) {
		boolean found;
		if (pageList != null) {
			synchronized (lock) {
				TextPage pre = pageList.getSlot(1);
				TextPage next = pageList.getSlot(3);
				if (dir == 1 && pre != null && pre.getLines() != null && pre.getLines().size() > 0) {
					found = true;
				} else if (dir == 2 && next != null && next.getLines() != null && next.getLines().size() > 0) {
					found = true;
				} else {
					found = false;
				}
			}
		} else {
			found = false;
		}
		return found;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	public void setDrawFinishHandler(Handler handler) {
		drawFinishHandler = handler;
	}

	public void setInitFinishHandler(Handler handler) {
		initHandler = handler;
	}

	public void setToolControlHandler(Handler handler) {
		toolHandler = handler;
	}

	public void setPercentInvalidate() {
		percentPending = true;
	}

	/**
	 * Ends scrolling and flinging at once and asks scrollHandler for a final redraw; scroller must
	 * exist, so init must have run.
	 */
	public final void stopScroll() {
		animating = false;
		flinging = false;
		scroller.forceFinished(true);
		scrollHandler.sendEmptyMessage(1);
	}

	/**
	 * Flings only move mode 0; auto turning is switched off first. Velocity is negated because
	 * forward motion lowers scrollY.
	 */
	@Override
	public boolean onFling(MotionEvent event, MotionEvent moveEvent, float velocityX, float velocityY) {
		boolean ret = true;
		if (!isNoteShowing() && !popWndShowing && !waiting) {
			flinging = true;
			switch (settings.getPageMode()) {
				case 0:
					if (autoNextEnabled) {
						toggleAutoNext();
					}
					if (autoPrevEnabled) {
						toggleAutoPrev();
					}
					if (!handleOverscroll(-velocityY, true)) {
						flingRunner.fling((int) -velocityY);
					}
					break;
				default:
					ret = false;
					break;
			}
		}
		return ret;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		if (flinging) {
			stopScroll();
			animating = false;
		}
		return true;
	}

	public final void hideNoteMenu() {
		if (noteController != null) {
			noteController.hideMenu();
		}
	}

	public final void disableLongPress() {
		longPressAllowed = false;
	}

	public final void enableLongPress() {
		longPressAllowed = true;
	}

	/**
	 * Starts or opens a note at the press point. Presses are ignored during export, overlays,
	 * builds, animations, real curl drags and the first second after a reload. y is clamped to the
	 * text area.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		if (!exporting) {
			if (helperShowing) {
				toolHandler.sendEmptyMessage(-1);
				toolHandler.sendEmptyMessage(-5);
				helperShowing = false;
			} else if (longPressAllowed && !isNoteShowing() && !popWndShowing && !busy && !animating && !exporting
					&& (!dragPending || !dragTouched) && System.currentTimeMillis() - reloadTime >= 1000L) {
				float y = event.getY();
				if (y < getPaddingTop()) {
					y = getPaddingTop();
				}
				if (y > textAreaHeight + getPaddingTop()) {
					y = textAreaHeight + getPaddingTop();
				}
				// When the press is not on an existing note and the page reports no text at y, a
				// new note starts; a press on a note sends message 110 with y and enters note
				// editing.
				if (longPressEnabled) {
					if (!noteController.isNoteHit(event.getX(), y)) {
						boolean isInText;
						if (pageList == null) {
							isInText = false;
						} else if (settings.getPageMode() == 1) {
							TextPage page = pageList.getSlot(2);
							isInText = page != null ? !(y < page.getTop()) && !(y > page.getBottom()) ? page.isTextAt(y) : false
									: false;
						} else if (pageList.size() == 0) {
							isInText = false;
						} else {
							// The scroll coordinate combines scrollY and the view y, measured past
							// the top padding.
							PagePosition position = findPageAt(
									scrollY <= 0.0F ? scrollY - y + getPaddingTop() : scrollY + y - getPaddingTop(), false);
							TextPage page = pageList.get(position.pageIndex);
							isInText = position.pageIndex <= pageList.size() && page != null
									? (page.getLines().size() == 0 && position.pageIndex != 0
											? pageList.get(position.pageIndex - 1) : page).isTextAt(y)
									: false;
						}
						if (!isInText) {
							noteController.startNote(event);
						}
					}
					if (noteController.isNoteHit(event.getX(), y) && (!dragPending || !dragTouched)) {
						noteController.setAnchorY(y);
						Message message = new Message();
						message.what = 110;
						message.obj = y;
						toolHandler.sendMessage(message);
						noteEditing = true;
					}
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent event, MotionEvent moveEvent, float distanceX, float distanceY) {
		boolean ret = false;
		boolean slide;
		if (pageList != null && pageList.peekFirst() != null) {
			if (settings.getPageMode() == 0) {
				if (scrollY >= -pageList.peekFirst().getTop() && reachedEnd) {
					scrollY -= distanceY;
					float y = scrollY;
					if (pageList.peekFirst().getTop() + y > slideState.getThreshold()) {
						slideState.setAction(5);
					} else {
						slideState.setAction(-1001);
					}
					slideState.setSlideOffset((int) (scrollY - pageList.peekFirst().getTop()));
					postInvalidate();
					slide = true;
				} else if (isAtEdge()) {
					int offset = (int) (slideState.getSlideOffset() - distanceY);
					if (offset > 0) {
						offset = 0;
					}
					slideState.setSlideOffset(offset);
					if (offset <= slideState.getThreshold() * -1) {
						slideState.setAction(1);
					} else {
						slideState.setAction(-1001);
					}
					scrollY -= distanceY;
					postInvalidate();
					slide = true;
				} else {
					slide = false;
				}
			} else {
				slide = false;
			}
		} else {
			slide = false;
		}
		// Only the first scroll of a gesture may be taken by handleOverscroll; later ones go to
		// scrollBy in mode 0.
		if (!slide && (!scrollStart || !handleOverscroll(distanceY, false))) {
			scrollStart = false;
			if (settings.getPageMode() == 0) {
				scrollBy(distanceY);
				ret = true;
			}
		} else {
			scrollStart = false;
			ret = true;
		}
		return ret;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return settings.getPageMode() == 0 ? handleSingleTap(event) : true;
	}

	/**
	 * Resolves a mode-0 tap. A word tap sends message 111; a GIF link sends message 9; then the
	 * screen is split in thirds: top third flips back, middle sends message 2, bottom flips
	 * forward. On a 1920 px screen, y below 640 flips back. A middle tap during a fling falls to
	 * flipNext.
	 */
	private boolean handleSingleTap(MotionEvent event) {
		float screenHeight = screenHeightOverride;
		if (screenHeight == -1.0F) {
			screenHeight = getResources().getDisplayMetrics().heightPixels;
		}
		if (helperShowing) {
			toolHandler.sendEmptyMessage(-1);
			toolHandler.sendEmptyMessage(-5);
			helperShowing = false;
		} else {
			if (!busy && !animating && ApplicationInit.getFavoriteList() != null) {
				String word = getTextAt(event.getX(), event.getY());
				if (word != null && !word.equals("")) {
					Message message = new Message();
					message.obj = word;
					message.what = 111;
					toolHandler.sendMessage(message);
					return true;
				}
			}
			if (autoNextEnabled) {
				toggleAutoNext();
			}
			if (autoPrevEnabled) {
				toggleAutoPrev();
			}
			float y = event.getY();
			if (!rollingMode) {
				LinkTarget link = getLinkAt(scrollY - y);
				if (link != null && link.isLink && CommonUtils.isGif89a(link.url)) {
					Message message = new Message();
					message.obj = link.url;
					message.what = 9;
					toolHandler.sendMessage(message);
					return true;
				}
			}
			if (y > screenHeight / 3.0F && y < screenHeight / 3.0F * 2.0F && !flinging) {
				toolHandler.sendEmptyMessage(2);
			} else if (y < screenHeight / 3.0F) {
				try {
					flipPrev();
				} catch (Exception e) {
					ErrorLogger.error(e);
				}
			} else {
				flipNext();
			}
		}
		return true;
	}

	/**
	 * Resolves a mode-1 tap. shift is 1 for back, 2 for forward and 0 for none, with 2 the
	 * default. With the curl on, the renderer's direction decides; without it, a horizontal swipe
	 * beyond the thresholds wins over position, so a tap in the left third with tap zones off
	 * flips back.
	 */
	private boolean handleCurlTap(MotionEvent event) {
		boolean flipped = false;
		int shift = 2;
		if (helperShowing) {
			toolHandler.sendEmptyMessage(-1);
			toolHandler.sendEmptyMessage(-5);
			helperShowing = false;
		} else {
			if (!busy && !animating && (!dragPending || !dragTouched) && ApplicationInit.getFavoriteList() != null) {
				String word = getTextAt(event.getX(), event.getY());
				if (word != null && !word.equals("")) {
					Message message = new Message();
					message.obj = word;
					message.what = 111;
					toolHandler.sendMessage(message);
					return true;
				}
			}
			if (autoNextEnabled) {
				toggleAutoNext();
			} else if (autoPrevEnabled) {
				toggleAutoPrev();
			} else {
				float x = event.getX();
				if (isCenterTap(event) && !dragTouched) {
					float y = event.getY();
					if (!rollingMode) {
						LinkTarget link = getLinkAt(y);
						if (link != null && link.isLink && CommonUtils.isGif89a(link.url)) {
							Message message = new Message();
							message.obj = link.url;
							message.what = 9;
							toolHandler.sendMessage(message);
							return true;
						}
					}
					animating = false;
					dragTouched = false;
					dragPending = false;
					toolHandler.sendEmptyMessage(2);
				} else {
					try {
						if (settings.isCurlEnabled() && pageCurlRenderer != null) {
							curlDirection = pageCurlRenderer.getCurlDirection();
							if (curlDirection == 1) {
								flipped = flipPrev();
							} else if (curlDirection == 2) {
								flipped = flipNext();
							} else if (curlDirection == 65 || curlDirection == 66) {
								flipped = true;
							}
							// Key-triggered turns run their own animation, so only touch-started
							// ones start it here.
							if (flipped && !triggeredByKey) {
								animating = true;
								startFlipAnim(curlDirection);
							}
						} else {
							float startX = downPoint.x;
							float y = event.getY();
							int direction = tapDirection;
							int screenWidth = getWidth();
							float diffX = startX - x;
							if (direction == 1 && diffX < -screenWidth / 24) {
								shift = 1;
							} else if ((direction != 1 || !(diffX > ContentInsets.tapShiftThreshold))
									&& (direction != 2 || !(diffX > screenWidth / 24))) {
								if (direction == 2 && diffX < -ContentInsets.tapShiftThreshold) {
									shift = 1;
								} else if (x < textWidth / 3 || x < textWidth * 2 / 3 && y < textAreaHeight * 17 / 60) {
									if (!AppSettings.getInstance().isTapZoneEnabled()) {
										shift = 1;
									}
								} else if (!(x > textWidth * 2 / 3 || x > textWidth / 3 && y > textAreaHeight * 37 / 60)) {
									if (diffX < -ContentInsets.tapShiftThreshold) {
										shift = 1;
									} else if (!(diffX > ContentInsets.tapShiftThreshold)) {
										if (startX < screenWidth / 3) {
											if (!AppSettings.getInstance().isTapZoneEnabled()) {
												shift = 1;
											}
										} else if (!(startX > screenWidth * 2 / 3)) {
											shift = 0;
										}
									}
								}
							}
							tapDirection = shift;
							switch (tapDirection) {
								case 1:
									flipPrev();
									break;
								case 2:
									flipNext();
									break;
								default:
									break;
							}
						}
					} catch (Exception e) {
						ErrorLogger.error(e);
					}
				}
			}
		}
		return true;
	}

	public void setHEshow(boolean isShowHelp) {
		helperShowing = isShowHelp;
		if (!isShowHelp) {
			autoNextEnabled = false;
			autoPrevEnabled = false;
		}
	}

	public void setWaiting(boolean wait) {
		waiting = wait;
	}

	public final boolean isWaiting() {
		return waiting;
	}

	public final void resetLayoutEngine() {
		layoutEngine = null;
	}

	/**
	 * Steps the mode-1 curl animation. Once the curl passes a third of its scroll, a turn mode
	 * sends its message (1 for TURN_PREV, 5 for TURN_NEXT) and switches to MODE_ANIMATING.
	 */
	@Override
	public void computeScroll() {
		if (settings == null) {
			return;
		}
		if (!rollingMode && settings.getPageMode() == 1 && settings.isCurlEnabled() && scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			if (x <= scroller.getFinalX() / 3 && mode == MODE_TURN_PREV) {
				toolHandler.sendEmptyMessage(1);
				mode = MODE_ANIMATING;
			} else if (x >= scroller.getFinalX() / 3 && mode == MODE_TURN_NEXT) {
				toolHandler.sendEmptyMessage(5);
				mode = MODE_ANIMATING;
			}
			pageCurlRenderer.scrollCurl(x, y, false);
			boolean abort = scroller.isFinished();
			if (x == scroller.getFinalX() && y == scroller.getFinalY()) {
				scroller.abortAnimation();
				abort = true;
			}
			if (abort) {
				if (settings.getPageMode() == 1) {
					TextPage page = pageList.getSlot(2);
					// If slot 2 waited on a load, slots 3 and 4 are dropped and rebuilt after the
					// curl stops.
					if (page != null && page.isLoadPending()) {
						TextPage next = pageList.getSlot(3);
						if (next != null) {
							next.recycle();
						}
						pageList.setSlot(null, 3);
						TextPage afterNext = pageList.getSlot(4);
						if (afterNext != null) {
							afterNext.recycle();
						}
						pageList.setSlot(null, 4);
						loadNextSafe(2);
						loadNextSafe(3);
						page.setLoadPending(false);
						reachedEnd = true;
					}
				}
				animating = false;
				pageCurlRenderer.setAnimating(false);
			}
			setPercentInvalidate();
			postInvalidate();
		}
	}

	/**
	 * busy keeps concurrent builds out; a call while busy does nothing.
	 */
	public final void loadPrevSafe() {
		if (!busy) {
			busy = true;
			loadPrevPage(1);
			busy = false;
		}
	}

	/**
	 * Builds the page before slot index into slot index-1, and sets reachedEnd when slot index or
	 * the new page is the book's first, or nothing could be built.
	 */
	final void loadPrevPage(int index) {
		TextPage page = pageList.getSlot(index);
		if (!reachedEnd) {
			reachedEnd = PageRenderer.isFirstPage(page);
		}
		if (!reachedEnd && pageList != null && page != null) {
			pageBuilder.setKeyword(keywords);
			getBodyBottom();
			TextPage newPage = pageBuilder.createPrevPage(lineSpacing, page);
			if (newPage != null) {
				synchronized (TextTypesetter.class) {
					reachedEnd = PageRenderer.isFirstPage(newPage);
					pageList.setSlot(newPage, index - 1);
					newPage.setBookmarked(hasBookmark(newPage));
				}
			} else {
				reachedEnd = true;
			}
		}
	}

	public final void loadNextSafe(int index) {
		if (!busy) {
			busy = true;
			loadNextPage(index);
			busy = false;
		}
	}

	/**
	 * Builds the page after slot index into slot index+1, and blocks further builds when the new
	 * page is the book end or none was built.
	 */
	final void loadNextPage(int index) {
		if (!pageLoading && pageList != null) {
			ErrorLogger.debug("start startDrawHNext begin");
			pageBuilder.setKeyword(keywords);
			TextPage next = pageList.getSlot(index);
			int chapterIndex = next != null ? next.getChapterIndex() : bookReader.getChapterIndex();
			int pageOffset = this.pageOffset;
			getHeight();
			TextPage newPage = pageBuilder.createNextPage(chapterIndex, next, pageOffset);
			int nextIndex = index + 1;
			if (newPage != null) {
				if (newPage.isBookEnd()) {
					pageLoading = true;
					needsRedraw = true;
				}
				pageList.setSlot(newPage, nextIndex);
				newPage.setBookmarked(hasBookmark(newPage));
			} else {
				pageLoading = true;
			}
			ErrorLogger.debug("start startDrawHNext end");
		}
	}

	/**
	 * Switches auto forward turning: on sends message 5, off sends -5.
	 */
	private void toggleAutoNext() {
		if (!autoNextEnabled) {
			autoNextEnabled = true;
			toolHandler.sendEmptyMessage(5);
		} else {
			autoNextEnabled = false;
			toolHandler.sendEmptyMessage(-5);
		}
	}

	/**
	 * Switches auto backward turning: on sends message 1, off sends -1.
	 */
	private void toggleAutoPrev() {
		if (!autoPrevEnabled) {
			autoPrevEnabled = true;
			toolHandler.sendEmptyMessage(1);
		} else {
			autoPrevEnabled = false;
			toolHandler.sendEmptyMessage(-1);
		}
	}

	public final void cancelTask(Runnable task) {
		removeCallbacks(task);
	}

	// ---- Names the reader activity, the players and the loader threads call the view by ----

	/** Set by the preload thread when its page is built. */
	volatile boolean pendingLoad = false;
	/** Set while the layout needs rebuilding; read by TextDrawHost. */
	volatile boolean dirty = false;
	/** Auto-scroll flag handed in by TextDrawHost. */
	boolean autoScroll = false;

	/** Builds the page after the given flip slot (LayoutThread's chapter load). */
	final void loadChapter(int slot) {
		loadNextPage(slot);
	}

	/** Builds the page before the given flip slot. */
	final void preloadChapter(int slot) {
		loadPrevPage(slot);
	}

	/**
	 * Reopens both ends of the book and marks the cache not ready before a new layout.
	 */
	static void resetLoadState(TextDraw draw) {
		draw.pageLoading = false;
		draw.reachedEnd = false;
		draw.cacheReady = false;
	}

	static void initTextSettings(TextDraw draw) {
		draw.lineSpacing = draw.settings.getLineSpacing();
		draw.columnGap = draw.settings.getColumnGap();
		draw.updateTextSize();
	}

	/**
	 * Reopens the reload gate and requests a progress update on the next draw.
	 */
	static void onLoadComplete(TextDraw draw) {
		draw.drawReady = true;
		draw.percentPending = true;
	}

	/** Nothing was laid out at the cursor: try the neighbours of the current slot. */
	static void prefetchAdjacent(TextDraw draw) {
		if (draw.settings.getPageMode() == 1) {
			draw.loadNextPage(1);
		} else {
			draw.appendNextPage();
		}
	}

	static void notifyLoadFinished(TextDraw draw) {
		if (draw.drawFinishHandler != null) {
			draw.drawFinishHandler.sendEmptyMessage(0);
		}
	}

	/** Records which pages are on screen, for the progress and the note overlay. */
	static void updateVisiblePages(TextDraw draw) {
		if (draw.pageList == null || draw.pageList.size() == 0) {
			draw.firstVisiblePage = -1;
			draw.secondVisiblePage = -1;
			return;
		}
		if (draw.settings.getPageMode() == 1) {
			draw.firstVisiblePage = 2;
			draw.secondVisiblePage = -1;
		} else {
			// Mode 0 takes the page at scrollY and the one after it, if any.
			draw.firstVisiblePage = draw.findPageAt(draw.scrollY, true).pageIndex;
			int next = draw.firstVisiblePage + 1;
			draw.secondVisiblePage = next < draw.pageList.size() ? next : -1;
		}
	}

	/** The book is laid out and has a cursor. */
	public final boolean isTextReady() {
		// Also false before the first draw sets initDone.
		return bookCursor != null && initDone && !isPagesEmpty();
	}

	public final boolean canTurnPage() {
		return canFlip && !busy && !animating && isTextReady();
	}

	/** Sets the page-turn state (MODE_IDLE, MODE_TURN_PREV, MODE_TURN_NEXT). */
	public final void setState(int state) {
		mode = state;
	}

	/** Turns a page: 2 forward, 1 backward (with the curl in flip mode). */
	public final void turnPage(int direction) {
		if (settings.getPageMode() == 1 && settings.isCurlEnabled() && pageCurlRenderer != null) {
			startCurl(direction);
		} else if (direction == 2) {
			flipNext();
		} else {
			flipPrev();
		}
	}

	public final boolean handleKeyNext(boolean force) {
		return flipNextByKey(force);
	}

	/** In flip mode the page after the shown one is missing, or scrolling reached the end. */
	public final boolean isAtLastPage() {
		// Mode 1 checks slot 3 for lines; mode 0 uses isAtEdge.
		if (settings.getPageMode() == 1) {
			TextPage next = pageList.getSlot(3);
			return next == null || next.getLines() == null || next.getLines().size() == 0;
		}
		return isAtEdge();
	}

	public final long getVerticalLocation() {
		return getPageStartOffset();
	}

	public final long getHorizontalLocation() {
		return getFirstPageOffset();
	}

	public final int getVerticalIndex() {
		return getPageEndIndex();
	}

	public final int getHorizontalIndex() {
		return getPageStartCount();
	}

	public final String getVerticalText() {
		return getPageText();
	}

	public final String getHorizontalText() {
		return getPageSummary();
	}

	public final float getPercent() {
		return getReadProgress();
	}

	public final float getPageProgress() {
		return getReadProgress();
	}

	public final long getCharOffset() {
		return getCurrentOffset();
	}

	public final long getActualOffset() {
		return getCurrentOffset();
	}

	public final ReadRecord getCurrentNote() {
		return getCurNoteBean();
	}

	public final void hideSelection() {
		clearSelection();
		invalidate();
	}

	public final int getViewHeight() {
		return getHeight();
	}

	/** Lays out the shown pages again (settings or notes changed). */
	public final void refreshLayout() {
		if (isTextReady()) {
			refreshPages();
		}
	}

	public final void relayout() {
		if (isTextReady()) {
			redrawCurrentPages();
		}
	}

	/** Drops the search keyword highlight. */
	public final void clearMarks() {
		clearKeywords();
	}

	/** Ends note selection. */
	public final void clearNoteState() {
		if (noteController != null) {
			noteController.reset();
		}
		noteGestureActive = false;
		clearSelection();
	}

	public final void reloadNotes() {
		setBookNotes();
	}

	public final void refreshNoteView() {
		setBookNotes();
		refreshLayout();
	}

	/** Drops the page snapshot cache, so the next open lays out afresh. */
	public final void resetPageCache() {
		CacheManager.getInstance().clearCurrent();
	}

	/** Y of the note start on screen, searching up from anchor (-1: the touch point). */
	public final float getNoteY(ReadRecord note, float anchor) {
		return findNoteOffset(note, anchor);
	}

	public final float getNoteY(ReadRecord note) {
		return findNoteOffsetEnd(note);
	}

	/** Y of the start of the selection being noted. */
	public final float getNoteAnchor() {
		return noteController != null ? noteController.getBaseY() : 0.0F;
	}

	/** Y of the end of the selection being noted. */
	public final float getNoteAnchorEnd() {
		return noteController != null ? noteController.yAt(noteController.getOffsetY()) : 0.0F;
	}

	/** View y to screen y. */
	public final float toScreenY(float y) {
		// Adds the view's top on screen to a view y.
		int[] location = new int[2];
		getLocationOnScreen(location);
		return y + location[1];
	}

	final void postRunnable(Runnable runnable) {
		post(runnable);
	}

	/** Total height of the first count pages of the scroll list. */
	final float sumPageHeights(int count) {
		return computeSumPages(count);
	}

	public final boolean seekToSegment(TextPager pager, SegmentIndex segIndex) {
		return fillSegments(pager, segIndex);
	}

	public void setNoting(boolean noting) {
		noteController.setNoting(noting);
	}

	public final void closeNote() {
		noteController.closeNote();
	}

	public void setShowNote(boolean showNote) {
		this.showNote = showNote;
	}

	public void setNoteEditing(boolean noteEditing) {
		this.noteEditing = noteEditing;
	}

	public void setNoteList(ArrayList<BookSummary> noteList) {
		this.noteList = noteList;
	}

	public final float getNoteOffsetY() {
		return noteController.getOffsetY();
	}

	/**
	 * Walks up from the anchor row one line at a time until the text offset there is no later than
	 * the note's start or y goes negative, and returns that row's y.
	 */
	public final float findNoteOffset(ReadRecord tag, float anchor) {
		if (anchor < 0.0F) {
			anchor = noteController.getBaseY();
		}
		float y = noteController.yAt(anchor);
		long last = noteController.offsetAt(indentWidth + 1, anchor, anchor);
		if (tag != null) {
			for (; y >= 0.0F && last > tag.getStartTime(); last = noteController.offsetAt(indentWidth + 1, y, y)) {
				y -= (float) (lineHeight + lineSpacing);
			}
			return y;
		}
		return y;
	}

	/**
	 * Walks down from the base row until the text offset reaches the note's end or y passes the
	 * text area, then returns that row's y minus one line height.
	 */
	public final float findNoteOffsetEnd(ReadRecord tag) {
		float baseY = noteController.yAt(noteController.getBaseY());
		long last = noteController.offsetAt(indentWidth + 1, baseY, baseY);
		int maxY = textAreaHeight;
		if (tag != null) {
			for (; baseY <= maxY && last < tag.getEndTime(); last = noteController.offsetAt(indentWidth + 1, baseY, baseY)) {
				baseY += (float) (lineHeight + lineSpacing);
			}
		}
		return baseY - lineHeight;
	}

	public final float getNoteY() {
		return noteController.getBaseY();
	}

	/**
	 * Mode 1 always shows slot 2; mode 0 finds the page at scrollY, or 0 when empty.
	 */
	public final int getCurrentPageIndex() {
		return settings.getPageMode() == 0
				? pageList != null && pageList.size() != 0 ? findPageAt(scrollY, true).pageIndex : 0
				: 2;
	}

	/**
	 * Reloads this book's notes from the history database into the global list. The list is
	 * cleared first, so an empty result or a failure leaves no notes. Each row fills a record from
	 * fixed column positions, and the cursor and database are closed in every case.
	 */
	public void setBookNotes() {
		ApplicationInit.setFavoriteList((ArrayList<ReadRecord>) null);
		HistoryDb db = new HistoryDb();
		if (db.openDatabase() && bookReader != null) {
			Cursor cursor = null;
			try {
				cursor = db.queryBookNotes(bookReader.getFilePath(), bookPath, bookUrl, bookReader.getChapterIndex(),
						bookKey);
				if (cursor != null && cursor.getCount() > 0) {
					ArrayList<ReadRecord> list = new ArrayList<>();
					cursor.moveToFirst();
					for (int a = 0; a < cursor.getCount(); a++) {
						ReadRecord tag = new ReadRecord();
						tag.setPageIndex(cursor.getInt(0));
						tag.setStartTime(cursor.getLong(17));
						tag.setEndTime(cursor.getLong(18));
						tag.setReadCount(cursor.getInt(19));
						tag.setNote(cursor.getString(20));
						list.add(tag);
						cursor.moveToNext();
					}
					ApplicationInit.setFavoriteList(list);
				}
			} catch (Exception e) {
				ErrorLogger.error(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.closeDatabase();
			}
		}
	}

	/**
	 * Returns the word at a tap: mode 1 asks slot 2 at the y below the top padding and inset; mode
	 * 0 maps the tap through findPageAt. An empty mode-0 list gives null.
	 */
	private String getTextAt(float x, float y) {
		String link;
		if (settings.getPageMode() == 1) {
			try {
				if (pageList == null) {
					link = "";
				} else {
					TextPage page = pageList.getSlot(2);
					link = page != null ? page.getTextAt(x, y - (getPaddingTop() + ContentInsets.getInsets().top)) : "";
				}
			} catch (Exception e) {
				ErrorLogger.error(e);
				link = "";
			}
		} else if (pageList != null && pageList.size() == 0) {
			link = null;
		} else {
			float top = y - getPaddingTop();
			PagePosition position = findPageAt(scrollY <= 0.0F ? scrollY - top : top + scrollY, false);
			int pageIndex = position.pageIndex;
			link = pageIndex < pageList.size() && pageList.get(pageIndex) != null
					? pageList.get(pageIndex).getTextAt(x, position.yOffset) : null;
		}
		return link;
	}

	public final ReadRecord getCurNoteBean() {
		return curNoteBean;
	}

	public void setCurNoteBean(ReadRecord curNoteBean) {
		this.curNoteBean = curNoteBean;
	}

	public final boolean isPopWndShowing() {
		return popWndShowing;
	}

	public void setPopWndShowing(boolean popWndShowing) {
		this.popWndShowing = popWndShowing;
	}

	/**
	 * Prepares the background for export with the current page; in mode 0 getCurrentPage builds a
	 * page.
	 */
	public final void startExport() {
		PageBackground.getInstance().prepareExport(getCurrentPage(), textPaint, pageCallback.isNoteOpen());
		exporting = true;
	}

	public final void endExport() {
		exporting = false;
	}

	public final int getTextAreaHeight() {
		return textAreaHeight;
	}

	public final String getBookId() {
		return bookId;
	}

	/**
	 * File offset of the reading position: slot 2's start offset in mode 1, or in mode 0 the top
	 * line on screen. An empty page gives the last character of the previous page.
	 */
	public final long getCurrentOffset() {
		long offset;
		if (settings.getPageMode() == 1) {
			if (pageList == null) {
				offset = 0L;
			} else {
				TextPage page = pageList.getSlot(2);
				offset = page == null ? 0L : page.getStartOffset();
			}
		} else if (pageList != null && pageList.size() != 0) {
			PagePosition position = findPageAt(scrollY, false);
			int pageIndex = position.pageIndex;
			if (pageIndex >= 0 && pageIndex < pageList.size() && pageList.get(pageIndex) != null) {
				if (pageList.get(pageIndex).getLines().size() == 0) {
					com.baidu.shucheng91.bookread.text.readfile.TextPage aLine = pageList.get(pageIndex - 1).getLines().getLast();
					offset = aLine.getFileOffset(aLine.getCharCount() - 1);
				} else {
					TextPage.ParaPosition index = pageList.get(pageIndex).findPosition(position.yOffset,
							settings.getLeadingSpace(), lineHeight + lineSpacing);
					offset = pageList.get(pageIndex).getLines().get(index.paraIndex).getFileOffset(index.lineIndex);
				}
			} else {
				offset = 0L;
			}
		} else {
			offset = 0L;
		}
		return offset;
	}

	/**
	 * File offset of the first character of the paragraph line at the reading position.
	 */
	public final long getCurrentStart() {
		long offset;
		if (pageList == null) {
			offset = 0L;
		} else if (settings.getPageMode() == 1) {
			TextPage page = pageList.getSlot(2);
			offset = page != null ? page.getLines().getFirst().getFileOffset(0) : 0L;
		} else if (pageList.size() == 0) {
			offset = 0L;
		} else {
			PagePosition position = findPageAt(scrollY, false);
			int pageIndex = position.pageIndex;
			if (pageIndex >= 0 && pageIndex < pageList.size() && pageList.get(pageIndex) != null) {
				if (pageList.get(pageIndex).getLines().size() == 0) {
					offset = pageList.get(pageIndex - 1).getLines().getLast().getFileOffset(0);
				} else {
					TextPage.ParaPosition index = pageList.get(pageIndex).findPosition(position.yOffset,
							settings.getLeadingSpace(), lineHeight + lineSpacing);
					offset = pageList.get(pageIndex).getLines().get(index.paraIndex).getFileOffset(0);
				}
			} else {
				offset = 0L;
			}
		}
		return offset;
	}

	/**
	 * Offset just past the reading position's first character: a link line gives its end offset,
	 * otherwise the next character of the line, or the paragraph end on its last character.
	 */
	public final long getNextOffset() {
		long nextOffset = 0L;
		if (pageList != null) {
			if (settings.getPageMode() == 1) {
				nextOffset = getPageFirstOffsetOf(pageList.getSlot(2));
			} else if (pageList.size() != 0) {
				PagePosition position = findPageAt(scrollY, false);
				int pageIndex = position.pageIndex;
				if (pageIndex >= 0 && pageIndex < pageList.size()) {
					if (pageList.get(pageIndex).getLines().size() == 0) {
						com.baidu.shucheng91.bookread.text.readfile.TextPage aLine = pageList.get(pageIndex - 1).getLines().getLast();
						nextOffset = aLine.getFileOffset(aLine.getCharCount() - 1);
					} else {
						TextPage.ParaPosition index = pageList.get(pageIndex).findPosition(position.yOffset,
								settings.getLeadingSpace(), lineHeight + lineSpacing);
						com.baidu.shucheng91.bookread.text.readfile.TextPage aLine = pageList.get(pageIndex).getLines().get(index.paraIndex);
						nextOffset = aLine.isLink() ? aLine.getEndOffset()
								: index.lineIndex + 1 < aLine.getCharCount() ? aLine.getFileOffset(index.lineIndex + 1)
										: aLine.getEndOffset();
					}
				}
			}
		}
		return nextOffset;
	}

	/**
	 * For a link line, its end offset; otherwise the file offset of the second character on the
	 * page, from the first line or, when it has only one, the second line's start. An empty page
	 * gives 0.
	 */
	private static long getPageFirstOffsetOf(TextPage frame) {
		try {
			if (frame != null) {
				com.baidu.shucheng91.bookread.text.readfile.TextPage aLine = frame.getLines().getFirst();
				if (aLine.isLink()) {
					return aLine.getEndOffset();
				}
				if (aLine.getCharCount() - aLine.getStartIndex() > 1) {
					return aLine.getFileOffset(aLine.getStartIndex() + 1);
				}
				if (frame.getLines().size() > 1) {
					com.baidu.shucheng91.bookread.text.readfile.TextPage second = frame.getLines().get(1);
					return second.getFileOffset(second.getStartIndex());
				}
			}
		} catch (NoSuchElementException e) {
		}
		return 0L;
	}

	public final boolean isCacheReady() {
		return cacheReady == null ? false : cacheReady.booleanValue();
	}

	public final boolean isBusy() {
		return busy;
	}

	/**
	 * Starts the curl release animation from the current curl point over the renderer's duration;
	 * sides 1 and 2 use getScrollPoint and 65 and 66 getScrollPointAlt. Any failure is logged and
	 * the curl stays put.
	 */
	private void startFlipAnim(int direction) {
		ErrorLogger.debug(Integer.valueOf(direction));
		try {
			if (pageCurlRenderer != null) {
				dragTouched = false;
				dragPending = false;
				PointF point = pageCurlRenderer.getCurlPosition();
				pageCurlRenderer.setCurlState(255);
				pageCurlRenderer.setAnimating(true);
				int duration = pageCurlRenderer.getDuration(direction);
				if (direction != 65 && direction != 66) {
					if (direction == 1 || direction == 2) {
						Point tPoint = pageCurlRenderer.getScrollPoint(direction);
						scroller.startScroll((int) point.x, (int) point.y, tPoint.x, tPoint.y, duration);
					}
				} else {
					Point tPoint = pageCurlRenderer.getScrollPointAlt(direction);
					scroller.startScroll((int) point.x, (int) point.y, tPoint.x, tPoint.y, duration);
				}
				setPercentInvalidate();
				if (CommonUtils.isMainThread()) {
					invalidate();
				} else {
					postInvalidate();
				}
			}
		} catch (Exception e) {
			ErrorLogger.error(e);
		}
	}

	/**
	 * Aborts a running curl animation and redraws, on the main thread directly or by posting
	 * otherwise. A null pointer, as before init, is ignored.
	 */
	private void stopAnim() {
		try {
			animating = false;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				setPercentInvalidate();
				if (CommonUtils.isMainThread()) {
					invalidate();
				} else {
					postInvalidate();
				}
			}
			if (pageCurlRenderer != null) {
				pageCurlRenderer.setAnimating(false);
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Touches drive the curl only when no help, note menu, note editing or note display is open.
	 */
	private boolean canHandleTouch() {
		return !helperShowing && !isNoteShowing() && !noteEditing && !showNote;
	}

	public final boolean isAnimating() {
		return animating;
	}

	public final boolean isFlinging() {
		return flinging;
	}

	public final boolean isDragPending() {
		return dragPending;
	}

	public final boolean isDragTouched() {
		return dragTouched;
	}

	/**
	 * Turns forward on a key press. An open help screen or active auto turn is closed first and
	 * consumes the key unless force is true. In mode 1 with the curl on and the activity resumed,
	 * the turn is drawn as a curl from the corner.
	 */
	public final boolean flipNextByKey(boolean force) {
		if (helperShowing) {
			toolHandler.sendEmptyMessage(-1);
			toolHandler.sendEmptyMessage(-5);
			helperShowing = false;
			if (!force) {
				return true;
			}
		}
		if (autoNextEnabled) {
			toggleAutoNext();
			if (!force) {
				return true;
			}
		}
		if (autoPrevEnabled) {
			toggleAutoPrev();
			if (!force) {
				return true;
			}
		}
		try {
			if (settings.getPageMode() == 1 && settings.isCurlEnabled() && pageCurlRenderer != null
					&& ((BaseActivity) context).isResumed()) {
				startCurlAt(2);
				if (flipNext()) {
					animating = true;
					startFlipAnim(2);
				}
			} else {
				// triggeredByKey is set only for the call, so handleCurlTap and animate skip the
				// touch curl handling.
				triggeredByKey = true;
				flipNext();
				triggeredByKey = false;
			}
		} catch (Exception e) {
			ErrorLogger.error(e);
		}
		return true;
	}

	public final boolean isCurlMode() {
		return mode == MODE_IDLE && settings.getPageMode() == 1 && settings.isCurlEnabled();
	}

	/**
	 * Starts a curl turn without a touch, using slot 0 and slot 2 or blank pages held in
	 * extraPages when a slot is empty. Direction 2 sets MODE_TURN_PREV and any other value
	 * MODE_TURN_NEXT, which computeScroll reads as the curl runs.
	 */
	public final void startCurl(int direction) {
		if (extraPages == null) {
			extraPages = new ArrayList<>();
		}
		if (pageList.getSlot(0) != null) {
			adjacentPage = pageList.getSlot(0);
		} else {
			int width = textWidth;
			getBodyBottom();
			int bottom = pageBottom;
			adjacentPage = new TextPage(width, bottom);
			extraPages.add(adjacentPage);
		}
		adjacentPage.reset();
		currentPage = pageList.getSlot(2);
		if (currentPage == null) {
			int width = textWidth;
			getBodyBottom();
			int bottom = pageBottom;
			currentPage = new TextPage(width, bottom);
			currentPage.reset();
			extraPages.add(currentPage);
		}
		stopAnim();
		triggeredByKey = false;
		if (pageCurlRenderer != null) {
			PointF corner = pageCurlRenderer.getCornerPoint(direction);
			pageCurlRenderer.beginDrag(corner.x, corner.y, false);
			curlDirection = direction;
			pageCurlRenderer.setDirection(curlDirection);
			pageCurlRenderer.dragTo(corner.x, corner.y, false);
			pageCurlRenderer.releaseCurl(corner.x, corner.y, false);
		}
		if (direction == 2) {
			mode = MODE_TURN_PREV;
		} else {
			mode = MODE_TURN_NEXT;
		}
		startFlipAnim(direction);
	}

	/**
	 * Backward key turn; unlike flipNextByKey an open help screen or auto turn always consumes the
	 * key.
	 */
	public final boolean flipPrevByKey() {
		if (helperShowing) {
			toolHandler.sendEmptyMessage(-1);
			toolHandler.sendEmptyMessage(-5);
			helperShowing = false;
		} else if (autoNextEnabled) {
			toggleAutoNext();
		} else if (autoPrevEnabled) {
			toggleAutoPrev();
		} else {
			try {
				if (settings.getPageMode() == 1 && settings.isCurlEnabled() && pageCurlRenderer != null) {
					startCurlAt(1);
					if (flipPrev()) {
						animating = true;
						startFlipAnim(1);
					}
				} else {
					triggeredByKey = true;
					flipPrev();
					triggeredByKey = false;
				}
			} catch (Exception e) {
				ErrorLogger.error(e);
			}
		}
		return true;
	}

	/**
	 * Simulates a drag from the corner on the given side so the curl has a start point before
	 * flipNext or flipPrev animate it.
	 */
	private void startCurlAt(int direction) {
		stopAnim();
		triggeredByKey = false;
		PointF corner = pageCurlRenderer.getCornerPoint(direction);
		pageCurlRenderer.beginDrag(corner.x, corner.y, false);
		curlDirection = direction;
		pageCurlRenderer.setDirection(curlDirection);
		pageCurlRenderer.dragTo(corner.x, corner.y, false);
		tryLockPages();
		pageCurlRenderer.releaseCurl(corner.x, corner.y, false);
	}

	public final boolean isTtsShow() {
		return ttsShow;
	}

	public void setTtsShow(boolean show) {
		ttsShow = show;
	}

	public void setOnTtsListener(PlayerCallback listener) {
		ttsListener = listener;
	}

	public void setOnRollingListener(RollingCallback listener) {
		rollingListener = listener;
	}

	public void setRollingShow(boolean show) {
		rollingShowing = show;
	}

	/**
	 * Resets the rolling offset through the listener's end callback.
	 */
	public final void resetRolling() {
		rollingOffset = 0;
		if (rollingCallback != null) {
			rollingCallback.onScrollEnd();
		}
	}

	public final void scrollRolling(int length) {
		if (rollingCallback != null) {
			rollingCallback.onScrollTo(255, length, true);
		}
	}

	public final boolean isRollingShow() {
		return rollingShowing;
	}

	public void setSearchPanelShow(boolean show) {
		searchPanelShowing = show;
	}

	public final boolean isSearchPanelShowing() {
		return searchPanelShowing;
	}

	public void setKeyWorkRequest(boolean show) {
		keyWorkRequested = show;
	}

	/**
	 * Recycles blank pages made by startCurl; the list keeps its entries.
	 */
	public final void recycleExtraPages() {
		if (extraPages != null) {
			int size = extraPages.size();
			for (int a = 0; a < size; a++) {
				extraPages.get(a).recycle();
			}
		}
	}

	public final void clearNotesAndPages() {
		if (noteController != null) {
			noteController.clear();
		}
		recycleExtraPages();
	}

	public void setCurrentPageMarkIconState(boolean state) {
		if (!settings.isHeaderOnTop()) {
			TextPage page = getCurrentPage();
			if (page != null) {
				page.setBookmarked(state);
			}
		}
	}

	private boolean hasBookmark(TextPage frame) {
		frame.getStartOffset();
		// False when bookReader is null; otherwise the provider checks the page's start offset and
		// its second-character offset.
		return frame != null && bookReader == null ? false
				: bookReader.hasBookmark(frame.getStartOffset(), getPageFirstOffsetOf(frame));
	}

	/**
	 * Counts non-link characters across every held page; fewer than 10 means the layout holds
	 * almost no text.
	 */
	public final boolean hasFewChars() {
		int count;
		if (pageList != null) {
			if (settings.getPageMode() == 1) {
				count = 0;
				for (int a = 0; a <= 4; a++) {
					TextPage page = pageList.getSlot(a);
					if (page != null) {
						LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage> lines = page.getLines();
						if (lines != null) {
							int size = lines.size();
							for (int b = 0; b < size; b++) {
								count = !lines.get(b).isLink() ? lines.get(b).getText().length() + count : count;
							}
						}
					}
				}
			} else {
				count = 0;
				for (int a = 0; a < pageList.size(); a++) {
					TextPage frame = pageList.get(a);
					if (frame != null) {
						LinkedList<com.baidu.shucheng91.bookread.text.readfile.TextPage> lines = frame.getLines();
						if (lines != null) {
							int size = lines.size();
							for (int b = 0; b < size; b++) {
								count = !lines.get(b).isLink() ? lines.get(b).getText().length() + count : count;
							}
						}
					}
				}
			}
		} else {
			count = 0;
		}
		return count < 10;
	}

	public final boolean isNoteVisible() {
		return !rollingMode && noteController != null ? noteController.isMenuShowing() : false;
	}

	public final float noteYAt(float y) {
		return noteController.yAt(y);
	}

	public final long noteOffsetAt(float x, float startY, float yPos) {
		return noteController.offsetAt(x, startY, yPos);
	}

	public final class LinkTarget {
		public boolean isLink = false;
		public float offset = 0.0F;
		public String url;

		public LinkTarget(boolean isLink, float offset, String url) {
			this.isLink = isLink;
			this.offset = offset;
			this.url = url;
		}
	}

	/**
	 * Drives a mode-0 fling by reading the scroller every 50 ms and scrolling by the change since
	 * the last read.
	 */
	private final class FlingRunnable implements Runnable {
		int direction;
		private int lastY;
		private boolean firstTick = true;

		public final void fling(int velocity) {
			if (velocity != 0) {
				direction = velocity <= 0 ? -1 : 1;
				removeCallbacks(this);
				int startY;
				if (velocity < 0) {
					// A negative velocity counts down from Integer.MAX_VALUE so the scroller stays
					// inside its 0..MAX_VALUE bounds.
					startY = Integer.MAX_VALUE;
				} else {
					startY = 0;
				}
				lastY = startY;
				scroller.fling(0, startY, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
				post(this);
				firstTick = true;
			}
		}

		@Override
		public final void run() {
			if (flinging) {
				scroller.computeScrollOffset();
				int y = scroller.getCurrY();
				// On the first tick a scroller still at 0 or unchanged is nudged by one, so the
				// fling makes at least one step.
				if ((y == 0 || lastY == y) && firstTick) {
					firstTick = false;
					if (y == 0) {
						y = 1;
					} else {
						y--;
					}
				}
				firstTick = false;
				int delta = lastY - y;
				// A zero change ends the fling, prefetching toward the direction of travel first.
				if (delta != 0) {
					if (!handleOverscroll(-delta, false)) {
						scrollBy((float) -delta);
						lastY = y;
						postDelayed(this, 50L);
					}
				} else {
					if (direction == 1) {
						if (scrollY < -computeSumPages(2)) {
							prefetchPages(scrollHandler);
						}
					} else if (direction == -1 && scrollY > -computeSumPages(2)) {
						prefetchPage(2, scrollHandler);
					}
					needsRedraw = false;
					stopScroll();
					scrollHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * Accumulates the rolling scroll in pixels, clamped to 0..screen height, and redraws the
	 * rolling panel at that offset. With loop set, passing the screen height resets it to 0 and
	 * posts a reload.
	 */
	final class RollingListener implements RollingCallback {
		final TextDraw textDraw = TextDraw.this;
		private int offset;
		private final int screenHeight = getResources().getDisplayMetrics().heightPixels;

		@Override
		public final void onScrollStart() {
			if (rollingListener != null) {
				rollingListener.onScrollStart();
			}
		}

		@Override
		public final void onScrollEnd() {
			offset = 0;
		}

		@Override
		public final void onScrollTo(int range, int length, boolean loop) {
			if (rollingListener != null) {
				rollingListener.onScrollTo(range, length, loop);
			}
			offset += length;
			if (offset < 0) {
				offset = 0;
			}
			if (offset > screenHeight) {
				if (loop) {
					offset = 0;
					post(new ReloadRunnable(this));
					return;
				}
				offset = screenHeight;
			}
			rollingOffset = offset;
			postInvalidate();
		}
	}

	/**
	 * Forwards speech player events to the outer listener and moves the shadow that marks the
	 * spoken text.
	 */
	final class TtsListener implements PlayerCallback {
		private int offset;
		private final int screenHeight = getResources().getDisplayMetrics().heightPixels;

		@Override
		public final void onStart() {
			if (ttsListener != null) {
				ttsListener.onStart();
			}
		}

		/**
		 * Adds length to offset and clamps to 0..screen height.
		 */
		private int clampOffset(int offset, int length) {
			int result = offset + length;
			if (result < 0) {
				result = 0;
			}
			return result > screenHeight ? screenHeight : result;
		}

		@Override
		public final void onRangeChanged(int type, int length) {
			// Type 0 starts at the selection bottom. Types 1 and 3 report a page change above the
			// selection or a speed change below it, then reset. Type 2 moves and shows the shadow.
			switch (type) {
				case 0:
					ttsHighlight = false;
					offset = (int) selEndY;
					break;
				case 1:
				case 3:
					offset = clampOffset(offset, length);
					if (offset < selStartY) {
						onPageChanged(offset);
					} else if (offset > selEndY) {
						onSpeedChanged(offset);
					}
					ttsHighlight = false;
					offset = 0;
					break;
				case 2:
					ttsHighlight = true;
					if (ttsListener != null) {
						ttsListener.onRangeChanged(type, length);
					}
					offset = clampOffset(offset, length);
					ttsOffset = offset;
					postInvalidate();
					break;
				default:
					break;
			}
		}

		@Override
		public final void onPageChanged(int length) {
			if (ttsListener != null) {
				ttsListener.onPageChanged(length);
			}
		}

		@Override
		public final void onSpeedChanged(int length) {
			if (ttsListener != null) {
				ttsListener.onSpeedChanged(length);
			}
		}
	}

	/**
	 * pageIndex is the list index and yOffset the pixels from that page's top, as produced by
	 * findPageAt.
	 */
	public final class PagePosition {
		public int pageIndex = 0;
		public float yOffset = 0.0F;
	}

	/**
	 * Animates a one-screen page turn in mode 0 by stepping scrollY toward scrollTarget; in mode 1
	 * it shifts the slots at once without animating.
	 */
	private final class ScrollAnimator implements Runnable {
		int direction;
		private int distance;
		private int step;
		private int progress;
		int targetOffset = Integer.MAX_VALUE;

		/**
		 * Scroll target for one screen forward or back, overlapping one line when paragraphs are
		 * indented, then snapped to a line edge. Going back within one screen of the top lands on
		 * the top when the first page is reached. A target past the list gives pageBottom.
		 */
		private int computeScrollTarget(boolean down) {
			int targetY;
			if (pageList != null) {
				float lineY;
				if (down) {
					lineY = scrollY - textAreaHeight;
					if (settings.isParagraphIndent()) {
						lineY += (float) (lineHeight + lineSpacing);
					}
				} else {
					lineY = scrollY + textAreaHeight;
					if (settings.isParagraphIndent()) {
						lineY -= (float) (lineHeight + lineSpacing);
					}
				}
				if (!down && textAreaHeight >= -scrollY) {
					targetY = reachedEnd ? (int) -scrollY : (int) lineY;
				} else {
					PagePosition position = findPageAt(lineY, false);
					targetY = position.pageIndex >= pageList.size() ? pageBottom
							: (int) (lineY - (pageList.get(position.pageIndex).alignToLine(position.yOffset,
									settings.getLeadingSpace(), lineHeight + lineSpacing, lineHeight)
									- position.yOffset * 1.0F));
				}
			} else {
				ErrorLogger.error("error ");
				targetY = pageBottom;
			}
			return targetY;
		}

		public final void animate(int dir) {
			// A turn refused by handleOverscroll at either end does nothing.
			if ((dir != -1 || !handleOverscroll(-5.0F, true)) && (dir != 1 || !handleOverscroll(5.0F, true))) {
				direction = dir;
				int waited = 0;
				// Waits at most one 100 ms sleep for a fling or build to finish.
				while ((flinging || busy) && waited <= 0) {
					waited++;
					try {
						Thread.sleep(100L);
					} catch (Exception e) {
						ErrorLogger.error(e);
					}
				}
				if (settings.getPageMode() == 0) {
					flinging = true;
					if (direction == 1) {
						scrollTarget = computeScrollTarget(true);
						targetOffset = scrollTarget - (int) scrollY;
					} else {
						scrollTarget = computeScrollTarget(false);
						targetOffset = scrollTarget - (int) scrollY;
					}
				}
				animating = true;
				removeCallbacks(this);
				switch (settings.getPageMode()) {
					case 0:
						// distance is the pixels still to move: scrollY -200 toward -1900 gives
						// 1700, taken in steps of 340 with smooth scroll or one step of 1699
						// without.
						distance = -targetOffset;
						if (settings.useSmoothScroll) {
							step = distance / 5;
							if (step == 0) {
								step = distance;
							}
						} else {
							step = distance / 1 - direction;
						}
						progress = 0;
						post(this);
						return;
					case 1: {
						turnDirection = direction;
						// turn keeps the requested direction; the curl side only changes
						// turnDirection, so the slot shift below follows the request.
						int turn = turnDirection;
						synchronized (lock) {
							if (settings.isCurlEnabled() && !triggeredByKey) {
								int curl = pageCurlRenderer.getCurlDirection();
								if (curl == 1) {
									turnDirection = -1;
								} else if (curl == 2) {
									turnDirection = 1;
								}
							}
							switch (turn) {
								case -1:
									if (pageList.getSlot(4) != null) {
										pageLoading = false;
									}
									pageCache.moveBackward();
									loadPrevSafe();
									break;
								case 1:
									if (pageList.getSlot(0) != null) {
										reachedEnd = false;
									}
									pageCache.moveForward();
									loadNextSafe(3);
									break;
								default:
									break;
							}
						}
						dragTouched = false;
						dragPending = false;
						animating = false;
						setPercentInvalidate();
						postInvalidate();
						return;
					}
					default:
						return;
				}
			}
		}

		@Override
		public final void run() {
			// Each run moves one step, trimming the last so the total equals distance exactly, and
			// reposts itself until done.
			if (Math.abs(progress) < Math.abs(distance)) {
				if (Math.abs(progress + step) > Math.abs(distance)) {
					step = distance - progress;
				}
				int stepY = step;
				if (pageList != null && pageList.size() != 0) {
					if (stepY > 0) {
						if (!overscrollBottom) {
							if (stepY > 4) {
								toolHandler.sendEmptyMessage(-5);
							}
							if (isAtEdge()) {
								if (stepY > 4) {
									scrollHandler.sendEmptyMessage(1);
								}
							} else {
								scrollY = scrollY - stepY;
								if (pageLoading) {
									scrollHandler.sendEmptyMessage(0);
								} else {
									if ((int) scrollY <= -computeSumPages(pageList.size() - 2) && !busy) {
										prefetchPages(null);
									}
									if (getCurrentPageIndex() == pageList.size() - 1) {
										scrollY = -computeSumPages(pageList.size() - 1);
										animating = false;
										overscrollBottom = true;
									} else {
										scrollHandler.sendEmptyMessage(0);
									}
								}
							}
						}
					} else if (stepY < 0) {
						overscrollBottom = false;
						if (stepY < -4) {
							toolHandler.sendEmptyMessage(-1);
						}
						if (scrollY >= -pageList.peekFirst().getTop() && reachedEnd) {
							scrollY = -pageList.peekFirst().getTop();
							animating = false;
						} else {
							scrollY = scrollY - stepY;
							if (scrollY >= -computeSumPages(2) && !busy) {
								if (reachedEnd) {
									scrollHandler.sendEmptyMessage(0);
								} else {
									prefetchPage(2, null);
									scrollHandler.sendEmptyMessage(0);
								}
							} else if (scrollY >= -computeSumPages(1)) {
								if (reachedEnd) {
									scrollHandler.sendEmptyMessage(0);
								}
							} else {
								scrollHandler.sendEmptyMessage(0);
							}
						}
					}
				} else {
					if (stepY < -4) {
						toolHandler.sendEmptyMessage(5);
					}
					if (stepY > 4) {
						toolHandler.sendEmptyMessage(1);
					}
				}
				progress += step;
				if (step != 0) {
					post(this);
				}
			} else {
				// At the end, scrollY snaps to the exact target unless the book end was passed,
				// then the next pages are prefetched and scrolling stops.
				if (animating) {
					PagePosition position;
					try {
						position = findPageAt(scrollY, false);
					} catch (Exception e) {
						stopScroll();
						return;
					}
					if (pageLoading && position.pageIndex >= pageList.size()) {
						stopScroll();
						return;
					}
					scrollY = scrollTarget;
					animating = false;
				}
				if (pageList == null) {
					stopScroll();
				} else {
					if (direction == 1) {
						if (scrollY < -computeSumPages(2)) {
							prefetchPages(scrollHandler);
						}
					} else if (direction == -1 && scrollY > -computeSumPages(2)) {
						prefetchPage(2, scrollHandler);
					}
					if (ActivityStack.isAppOnTop()) {
						needsRedraw = false;
					}
					stopScroll();
					scrollHandler.sendEmptyMessage(1);
				}
			}
		}
	}
}
