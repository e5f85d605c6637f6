/*
 * Hosts the reading screen for a text file that ViewerActivity resolved. onCreate builds every
 * handler before the superclass can post to them. resolveReadPath hands control to openBook on the
 * UI thread, and openBook wires a LocalPageProvider into TextDraw; TextDraw's init-finish handler
 * then builds the menus and starts auto-play. Navigation branches three ways: online read mode
 * uses chapter threads, book-page chapters go through BdlChapterStore and ChapterJumpTask, and
 * local files use ViewerActivity's chapter methods. Many package-private fields are shared with
 * handlers and listeners in this package. saveProgress runs before every chapter change, pause and
 * reload, so the history keeps the last position.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.chm.CHMIndex2Activity;
import com.baidu.shucheng91.bookread.epub.EpubInfoActivity;
import com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify;
import com.baidu.shucheng91.bookread.text.rolling.RollingController;
import com.baidu.shucheng91.bookread.text.textpanel.PanelState;
import com.baidu.shucheng91.bookread.text.textpanel.StateBannerView;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.TimeBatteryReceiver;
import com.baidu.shucheng91.bookread.text.textpanel.cache.ChapterData;
import com.baidu.shucheng91.bookread.text.textpanel.cache.LocalPageProvider;
import com.baidu.shucheng91.bookread.text.tts.TtsController;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.common.popup.WizardManager;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.favorite.model.BookSummary;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.baidu.shucheng91.preread.menu.PreReadMenuView;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.fenlatra.lite.config.AppConfig;
import com.fenlatra.lite.js.ptl.PtlBookAccess;
import com.melmemex.shucheng.bookread.chaptercache.BdlContentActivity;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.book.TextBook;
import com.nd.android.pandareaderlib.book.TextBookReader;
import com.nd.android.pandareaderlib.search.TextSearcher;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文本阅读界面.
 * <p>
 * Reads the text file that ViewerActivity resolved (txt, html, or the text extracted from an
 * archive, ndz/ndb/umd/chm/epub or an online chapter) in a TextDraw. It joins the page engine,
 * the status banner, the reading menu, bookmarks, notes, keyword search, auto-scroll, read-aloud
 * and the chapter split service.
 * </p>
 */
public class TextViewerActivity extends ViewerActivity {

    /** Request code of the chapter list (ChapterIdentify returns result 45). */
    static final int REQUEST_CHAPTER_LIST = 989;
    /** Request code of TtsDownloadActivity. */
    static final int REQUEST_TTS_DOWNLOAD = 1239;
    /** Request code of NdbType1OnlineActivity.openChapter. */
    public static final int REQUEST_NDB_CHAPTER = 9990;
    /** Request code of EndRecommendActivity (its "go to discover" returns goto_discover). */
    static final int REQUEST_END_RECOMMEND = 12004;
    /** Request code of ROChapterActivity (the chapter list of a readonline book). */
    static final int REQUEST_RO_CHAPTER = 9991;
    /** Request code of an epub's or chm's contents (EpubInfoActivity, CHMIndex2Activity). */
    static final int REQUEST_BOOK_CONTENTS = 9992;
    /** Result code of ChapterIdentify. */
    public static final int RESULT_CHAPTER_SELECTED = 45;

    // ---- views ----
    TextDraw textDraw;
    StateBannerView bannerView;
    PreReadMenuView toolbar;
    PreReadMenuView markStrip;
    SeekBar progressSeekBar;
    View progressHint;
    TextView sizeText;
    View bottomBar2;
    EditText inputBox;
    View searchPanel;
    View jumpBar;
    View jumpHead;
    /**
     * The three popups are closed together by dismissPopups in onDestroy.
     */
    PopupWindow popupWindowOne;
    PopupWindow popupWindowTwo;
    PopupWindow popupWindowThree;
    /**
     * Used only by saveCurrentNote. When it is a TextBook, the note's text is cut from it;
     * otherwise the note is saved with empty text.
     */
    Object pageView;
    PanelChangeListener panelListener;
    AppSettings settings;

    // ---- state ----
    boolean active;
    /**
     * True from construction, and set again by reloadWithIntent, until openBook has started laying
     * out the first pages.
     */
    boolean initializing = true;
    /**
     * openBook sets 2 while it builds the page provider and 0 once loading has started;
     * dispatchMessage case 105 also resets it to 0.
     */
    int chapterLoadState;
    /**
     * Comes from key_jump_state. A value of -1 makes openBook open the chapter at its end instead
     * of at startLocation.
     */
    int jumpState;
    boolean restorePending;
    /**
     * When true, InitFinishHandler reloads at the current location instead of starting auto-play;
     * loadCurrentChapter clears it.
     */
    boolean orientationPending;
    /**
     * Chooses, in InitFinishHandler, between the delayed redraw and showing the text viewer
     * wizard; refreshDisplay clears it.
     */
    boolean useDelayedRefresh;
    boolean isNoting;
    /**
     * Boxed because InitFinishHandler synchronises on it. startReadAloud and InitFinishHandler
     * both set it to TRUE.
     */
    Boolean isTtsMode = Boolean.FALSE;
    boolean autoScroll;
    /**
     * 0 means nothing plays after opening. 2 switches to read-aloud when AutoPlayHandler fires,
     * and any other nonzero value keeps auto-scroll.
     */
    int autoPlayBook;
    /**
     * Set true by openNextChapter and false by gotoPreviousPage, so it records the direction of
     * the last chapter change.
     */
    boolean goingForward = true;
    long lastOpenTime;
    AtomicInteger loadSequence = new AtomicInteger();
    File currentFile;
    PanelState pageMarker;
    /**
     * The launch offset from the location extra. getCurrentLocation falls back to it until
     * TextDraw has text.
     */
    long startLocation;
    int startSectOffset;

    // ---- handlers and callbacks ----
    /** Reader messages (search results, waiting state); hides BaseActivity's own uiHandler. */
    Handler uiHandler;
    Handler mainHandler;
    Handler autoPlayHandler;
    Handler readerHandler;
    Handler positionHandler;
    Handler refreshHandler;
    WizardManager.WizardCallback wizardCallback;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private TimeBatteryReceiver timeBatteryReceiver;
    /**
     * Schedules the RefreshTask that follows each resume; it is cancelled in onDestroy.
     */
    private Timer longPressTimer;

    // ---- services ----
    SmartSplitChapterService bookPageCache;
    SplitChapterClient splitClient;
    /**
     * Bound by startChapterSplit. onDestroy unbinds it only when bookPageCache is set.
     */
    ServiceConnection serviceConnection2;

    /**
     * Created on the first pre-read choice, handed to the toolbar, and shut down in onDestroy.
     */
    com.melmemex.shucheng.bookread.chaptercache.ChapterAdvancer chapterAdvancer;

    // ---- players ----
    TtsController ttsController;
    RollingController autoPlayController;

    // ---- search ----
    TextSearcher searchEngine;
    /**
     * Set to searchEngine when a search starts; releaseEngine clears both fields together.
     */
    TextSearcher reader;
    String searchKeyword;
    long searchOffset;
    int searchPageIndex;
    int searchResultCount;
    boolean searchDirty;
    boolean searchFinished;
    /**
     * -1 means no search result is selected; resetSearch puts it back to -1.
     */
    int searchIndex = -1;
    String content;
    long location;

    @Override
    public BaseActivity.PageType getPageType() {
        return BaseActivity.PageType.text_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Handlers first: ViewerActivity.onCreate already posts messages that reach
        // dispatchMessage.
        uiHandler = new ViewerUiHandler(this);
        mainHandler = new MainMessageHandler(this);
        readerHandler = new ReaderMessageHandler(this);
        positionHandler = new PositionHandler(this);
        refreshHandler = new RefreshMessageHandler(this);
        autoPlayHandler = new AutoPlayHandler(this);
        wizardCallback = new ReadSeekbarCallback(this);
        panelListener = new PanelChangeListener(this);
        splitClient = new ServiceCallback(this);
        serviceConnection2 = new SplitServiceConnection(this);
        super.onCreate(savedInstanceState);
        settings = AppSettings.getInstance();
        // The page has the screen to itself: no action bar, and no status bar in full screen.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        if (settings.isFullScreen()) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The window feature and fullscreen flag above must be set before the content view, as
        // Android requires.
        setContentView(R.layout.lite_layout_text_viewer);
        initViews();
        // Launch extras are read after the views exist but before any chapter opens, because
        // openBook reads startLocation, jumpState and autoScroll.
        readLaunchExtras(getIntent());
        // Time and battery updates go to TimeBatteryListener until onDestroy unregisters the
        // receiver.
        timeBatteryReceiver = new TimeBatteryReceiver(this);
        timeBatteryReceiver.setCallback(new TimeBatteryListener(this));
        timeBatteryReceiver.register();
        longPressTimer = new Timer();
    }

    /**
     * Looks up every view the reader uses and attaches its listener. Each lookup is null-checked,
     * so a layout that lacks a view only loses that control.
     */
    private void initViews() {
        textDraw = (TextDraw) findViewById(R.id.text_draw);
        bannerView = (StateBannerView) findViewById(R.id.state_banner);
        progressSeekBar = (SeekBar) findViewById(R.id.progress_seekbar);
        progressHint = findViewById(R.id.progress_hint);
        sizeText = (TextView) findViewById(R.id.size_text);
        bottomBar2 = findViewById(R.id.bottom_bar2);
        inputBox = (EditText) findViewById(R.id.search_input);
        searchPanel = findViewById(R.id.search_panel);
        jumpBar = findViewById(R.id.jump_bar);
        jumpHead = findViewById(R.id.jump_head);
        if (progressSeekBar != null) {
            // The seek bar works in whole percent, to match the getReadPercent() * 100 that
            // showTextSettings puts on it.
            progressSeekBar.setMax(100);
            progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        }
        if (inputBox != null) {
            inputBox.setOnFocusChangeListener(new KeyWorkFocusListener(this));
        }
        View searchButton = findViewById(R.id.search_button);
        if (searchButton != null) {
            searchButton.setOnClickListener(new KeywordSearchClickListener(this));
        }
        View searchClose = findViewById(R.id.search_close);
        if (searchClose != null) {
            searchClose.setOnClickListener(new SearchCloseListener(this));
        }
        if (searchPanel != null) {
            searchPanel.setOnTouchListener(new ConsumeTouchListener(this));
        }
        View jumpEnd = findViewById(R.id.jumpi_end);
        if (jumpEnd != null) {
            jumpEnd.setOnClickListener(new JumpClickListener(this));
        }
        View jumpStart = findViewById(R.id.jumpi_head);
        if (jumpStart != null) {
            jumpStart.setOnClickListener(new PreviousJumpListener(this));
        }
        if (bottomBar2 != null) {
            bottomBar2.setOnClickListener(new ControlClickListener(this));
        }
        // One listener serves all three rolling buttons and tells them apart by view id; the
        // settings buttons below work the same way.
        RollingBarListener rollingBar = new RollingBarListener(this);
        int[] rollingButtons = {R.id.rolling_slower, R.id.rolling_faster, R.id.rolling_stop};
        for (int id : rollingButtons) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(rollingBar);
            }
        }
        TextSettingsListener textSettings = new TextSettingsListener(this);
        int[] settingButtons = {R.id.font_smaller, R.id.font_larger, R.id.spacing_smaller,
                R.id.spacing_larger, R.id.day_night};
        for (int id : settingButtons) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(textSettings);
            }
        }
    }

    /** Shows the text settings and progress bar at the bottom. */
    final void showTextSettings() {
        // The settings row replaces the toolbar. The size label shows level plus 12, so level 0
        // reads 12 and the highest level, 28, reads 40.
        hideToolbar();
        if (sizeText != null) {
            sizeText.setText(getString(R.string.text_size,
                    String.valueOf(settings.getFontSizeLevel() + 12)));
        }
        if (progressSeekBar != null) {
            // The cast truncates: a read percent of 0.374 puts the bar at 37, and 0.999 puts it at
            // 99.
            progressSeekBar.setProgress((int) (getReadPercent() * 100));
        }
        if (bottomBar2 != null) {
            bottomBar2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the position and auto-mode extras. The file extras are read by ViewerActivity.
     */
    private void readLaunchExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing location or sectOffset extra defaults to 0.
        startLocation = intent.getLongExtra("location", 0L);
        startSectOffset = intent.getIntExtra("sectOffset", 0);
        // When the extra is absent, chapterIndex keeps its current value, which matters when
        // reloadWithIntent calls this with a new intent.
        chapterIndex = intent.getIntExtra("chapterIndex", chapterIndex);
        autoScroll = intent.getBooleanExtra("key_auto_scroll", false);
        autoPlayBook = intent.getIntExtra("key_auto_playbook", 0);
        jumpState = intent.getIntExtra("key_jump_state", 0);
        // The book's id and site, which an online chapter opened in place hands on (MainMessageHandler),
        // or the book page's.
        boolean bookPage = intent.getBooleanExtra("markFromBDLChapter", false);
        novelId = intent.getStringExtra(bookPage ? "markBookId" : "bookID");
        novelName = intent.getStringExtra(bookPage ? "markSiteId" : "siteID");
    }

    // ------------------------------------------------------------------ loading

    /**
     * ViewerActivity resolves textPath on a worker thread; the book opens on the UI thread once it
     * is known.
     */
    @Override
    protected void resolveReadPath() {
        super.resolveReadPath();
        // An HTML chapter (epub, chm, .html) is laid out as the document's text, not its tags.
        if (textPath != null && hasAnySuffix(textPath, new int[] {R.array.fileEndingHTML})) {
            textPath = TextBookReader.toTextFile(textPath);
        }
        // openBook touches views, so it is posted to the UI thread rather than run on the worker
        // thread that resolved the path.
        runOnUiThread(new OpenBookRunnable(this));
    }

    @Override
    protected boolean hasContent() {
        // Only an existing regular file counts. A missing path or a directory makes openBook send
        // the parse-error message.
        return textPath != null && new File(textPath).isFile();
    }

    /**
     * Builds the page provider on textPath and starts the TextDraw layout at the launch position.
     */
    final void openBook() {
        // The activity may have finished while the path was being resolved on the worker thread.
        if (isFinishing()) {
            return;
        }
        if (!hasContent()) {
            // Message 1 shows the parse error and finishes.
            uiHandler2.sendEmptyMessage(1);
            return;
        }
        chapterLoadState = 2;
        // Bookmarks and notes are filed under the chapter that is open.
        lastChapterIndex = chapterIndex;
        // filePath is preferred over textPath whenever it is set, so the file, the chapter path
        // and the page provider are all keyed by the book's own file.
        currentFile = new File(filePath != null ? filePath : textPath);
        // The chapter's title heads its first page; a file read whole shows its name.
        String title = chapterName != null ? chapterName : currentFile.getName();
        ChapterData chapter = new ChapterData();
        chapter.setUrl(textPath);
        chapter.setPath(filePath != null ? filePath : textPath);
        chapter.setName(chapterName);
        chapter.setTitle(title);
        chapter.setIndex(chapterIndex);
        bookmarkStore = new LocalPageProvider(this, filePath != null ? filePath : textPath,
                chapterIndex, chapter);
        // The provider is the activity's bookmarkStore; setKey gives it the id from getBookId.
        bookmarkStore.setKey(getBookId());
        // A load failure is only logged. TextDraw still receives the provider and the init below
        // goes ahead.
        try {
            bookmarkStore.loadContent();
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        TextView nameLabel = (TextView) findViewById(R.id.name_label);
        if (nameLabel != null) {
            nameLabel.setText(title);
        }
        preparePageBackground();
        // A long press on the text selects it for a note (TextDraw reads this switch).
        TextDraw.longPressEnabled = true;
        // The handlers are attached after init. Draw-finished messages go to
        // ProgressMessageHandler, init-finished ones to InitFinishHandler, and tool-control
        // messages to readerHandler.
        textDraw.init(this, bookmarkStore, false);
        textDraw.setDrawFinishHandler(new ProgressMessageHandler(this));
        textDraw.setInitFinishHandler(new InitFinishHandler(this));
        textDraw.setToolControlHandler(readerHandler);
        // After init, which opened the chapter's reader: the task reads the same reader.
        new LoadChapterTask(this).execute();
        // Example: with location 5000 and jumpState 0, layout starts at offset 5000. With
        // jumpState -1 the offset becomes -1, which opens at the chapter end.
        long offset = startLocation;
        if (jumpState == -1) {
            // Coming back from the next chapter: open at the end of this one.
            offset = -1L;
        }
        textDraw.restoreOffset(offset, startSectOffset, 0);
        textDraw.startLoading();
        textDraw.invalidate();
        chapterLoadState = 0;
        initializing = false;
        // A key_auto_scroll launch becomes autoPlayBook 1, which InitFinishHandler later turns
        // into auto-scroll.
        if (autoScroll) {
            autoPlayBook = 1;
        }
        splitChaptersIfNew();
    }

    /** Paints the reading background (colour or picture, frame) for the screen size. */
    final void preparePageBackground() {
        // Uses the full display size. Failures are only logged, so opening the book goes on.
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            PageBackground.getInstance().prepare(this, metrics.widthPixels, metrics.heightPixels);
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * A local txt book that was never split gets its chapter list built in the background by the
     * SmartSplitChapter service, so the catalogue is ready when it is opened.
     */
    private void splitChaptersIfNew() {
        // Only a local .txt file with a path qualifies: not online or book-page, with no split
        // service already bound, and no split already running.
        if (filePath == null || !isFileType(".txt") || isOnlineReadMode() || isFromBdlChapter()
                || bookPageCache != null || SmartSplitChapter.isSplitting()) {
            return;
        }
        com.baidu.shucheng91.common.db.ChapterDb chapterDb =
                new com.baidu.shucheng91.common.db.ChapterDb();
        int status;
        try {
            chapterDb.open(this);
            // The status is looked up by file path and split entry name. The database closes in
            // finally, even when the query throws; in that case no split starts.
            status = chapterDb.queryStatus(filePath, splitChapterName());
        } catch (Exception e) {
            ErrorLogger.debug(e);
            return;
        } finally {
            chapterDb.close();
        }
        // Only a stored status of 0 starts a split; any other status leaves the file alone.
        if (status == 0) {
            startChapterSplit();
        }
    }

    /**
     * Called when there is no next chapter or file to open.
     */
    @Override
    protected void onNoFileLoaded() {
        Toast.makeText(this, R.string.textBrowser_label_isEnd, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void reloadWithIntent(Bundle bundle, Intent intent) {
        // Order matters here. Progress is saved from the old pages before releaseEngine drops
        // them, and the new extras are read before the superclass reloads.
        saveProgress();
        releaseEngine();
        readLaunchExtras(intent);
        initializing = true;
        super.reloadWithIntent(bundle, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        if (textDraw != null) {
            // A touch that brought the screen back must not start a note: long press comes back
            // after a moment.
            textDraw.disableLongPress();
            if (longPressTimer != null) {
                longPressTimer.schedule(new RefreshTask(this), 600L);
            }
            textDraw.invalidate();
        }
        if (bannerView != null) {
            // Brings the banner's clock up to date after the pause.
            bannerView.setToNow();
        }
    }

    @Override
    protected void onPause() {
        active = false;
        // Progress is saved on every pause, so the history survives if Android later kills the
        // process.
        saveProgress();
        // Only a running scroll (state 1) is paused. A controller in any other state is left as it
        // is.
        if (autoPlayController != null && autoPlayController.getState() == 1) {
            autoPlayController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isNoting = false;
        if (timeBatteryReceiver != null) {
            timeBatteryReceiver.unregister();
        }
        if (longPressTimer != null) {
            longPressTimer.cancel();
        }
        // Auto-scroll, search and pages go first; then read-aloud is released and the split
        // service unbound.
        releaseEngine();
        if (ttsController != null) {
            ttsController.release();
            ttsController = null;
        }
        if (bookPageCache != null) {
            try {
                // An unbind failure is logged, not thrown, so the rest of the teardown still runs.
                unbindService(serviceConnection2);
            } catch (Exception e) {
                ErrorLogger.debug(e);
            }
            bookPageCache = null;
        }
        dismissPopups();
        if (chapterAdvancer != null) {
            chapterAdvancer.shutdown();
            chapterAdvancer = null;
        }
        super.onDestroy();
    }

    /**
     * Shared by reloadWithIntent, dispatchMessage case 6 and onDestroy. It stops auto-scroll,
     * closes the search engine and releases TextDraw's pages, so a following openBook starts from
     * empty.
     */
    private void releaseEngine() {
        if (autoPlayController != null) {
            autoPlayController.stop();
        }
        if (searchEngine != null) {
            searchEngine.close();
            searchEngine = null;
            reader = null;
        }
        if (textDraw != null) {
            textDraw.releasePages();
        }
    }

    private void dismissPopups() {
        if (popupWindowOne != null) {
            popupWindowOne.dismiss();
        }
        if (popupWindowTwo != null) {
            popupWindowTwo.dismiss();
        }
        if (popupWindowThree != null) {
            popupWindowThree.dismiss();
        }
    }

    /**
     * Stores the reading position in the history.
     */
    final void saveProgress() {
        // Nothing is saved before TextDraw has text, so a pause before the first layout leaves the
        // stored history untouched.
        if (textDraw == null || !textDraw.isTextReady() || textPath == null) {
            return;
        }
        ReadProgress progress = getReadProgress();
        // The history row shows the chapter name, or else the start of the page's text.
        String name = chapterName;
        if (TextUtils.isEmpty(name)) {
            // Page mode 0 reads the vertical layout and every other mode the horizontal one;
            // getReadProgress and getCurrentLocation use the same switch.
            String text = settings.getPageMode() == 0 ? textDraw.getVerticalText()
                    : textDraw.getHorizontalText();
            // Example: a page starting "Chapter One\nIt was late" gives "Chapter One It was late",
            // which is then cut to its first 30 characters.
            name = text == null ? "" : text.trim().replace('\n', ' ');
            if (name.length() > 30) {
                name = name.substring(0, 30);
            }
        }
        try {
            saveReadingHistory(name, progress.position, progress.progress, progress.offset);
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    @Override
    protected ReadProgress getReadProgress() {
        // Callers must make sure textDraw is set; saveProgress checks this first. Position and
        // index come from whichever layout the page mode uses.
        long position = settings.getPageMode() == 0 ? textDraw.getVerticalLocation()
                : textDraw.getHorizontalLocation();
        int offset = settings.getPageMode() == 0 ? textDraw.getVerticalIndex()
                : textDraw.getHorizontalIndex();
        return new ReadProgress(filePath, position, getReadPercent(), offset);
    }

    /**
     * Messages of uiHandler and uiHandler2 that ViewerActivity does not handle itself.
     */
    @Override
    protected void dispatchMessage(int what, Object obj, Bundle data) {
        switch (what) {
            case 4:
                // Loading takes longer than the delay: show the waiting state, unless the page
                // is already there.
                if (isPageReady()) {
                    break;
                }
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
                showLoading();
                break;
            case 5:
                dismissWaiting();
                break;
            case 6:
                // A reload follows (message 2): drop the current pages and position.
                saveProgress();
                releaseEngine();
                break;
            // A search hit: data carries the hit's location and index. TextDraw highlights
            // searchKeyword and jumps there, then the results panel shows. searchFinished goes
            // back to false while results keep coming.
            case 102: {
                long hitLocation = data.getLong("location");
                int index = data.getInt("index");
                searchFinished = false;
                if (textDraw != null) {
                    textDraw.setKeywords(searchKeyword);
                    textDraw.setOffset(hitLocation, index, true, false);
                    textDraw.startLoading();
                    textDraw.invalidate();
                }
                showSearchResult();
                break;
            }
            // End of the search. The toast says end of book when at least one hit was found, and
            // not found when searchResultCount is 0.
            case 103:
                searchFinished = true;
                isNoting = false;
                Toast.makeText(this, searchResultCount > 0 ? R.string.search_end_of_book
                        : R.string.search_not_found, Toast.LENGTH_SHORT).show();
                break;
            // The search stopped without the end toast.
            case 104:
                searchFinished = true;
                isNoting = false;
                break;
            case 105:
                chapterLoadState = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Undoes case 4: TextDraw leaves the waiting state, and the loading dialog closes if it is
     * showing.
     */
    final void dismissWaiting() {
        if (textDraw != null) {
            textDraw.setWaiting(false);
        }
        if (getDialogHelper() != null && getDialogHelper().isShowing()) {
            dismissDialog();
        }
    }

    // ------------------------------------------------------------------ navigation

    /**
     * Whether the current pages may be replaced: false while a page turn is running, or when
     * the pending state forbids a turn.
     */
    final boolean canOpenInTextViewer(int offset) {
        // Before the text is ready there is nothing to interrupt, so replacing the pages is
        // allowed.
        if (textDraw == null || !textDraw.isTextReady()) {
            return true;
        }
        // Example: ready, not animating, not busy and offset 0 gives true; a negative offset
        // always gives false.
        return !(textDraw.isAnimating() || textDraw.isBusy()) && offset >= 0;
    }

    final boolean canOpenInTextViewer(boolean autoPlaying) {
        // This overload always passes 0 or 1, so for it only the animation and busy checks decide.
        return canOpenInTextViewer(autoPlaying ? 1 : 0);
    }

    /**
     * Opens the next chapter (or the next file of the folder).
     */
    final void openNextChapter(boolean autoScrollNext, boolean fromTurn, int action) {
        // Direction and progress are recorded before branching, so every path, even the
        // end-of-book toast, keeps the old position.
        goingForward = true;
        saveProgress();
        if (isOnlineReadMode()) {
            // Online mode moves chapterIndex first, and PreviousChapterThread then loads the
            // chapter at the new index.
            chapterIndex++;
            new PreviousChapterThread(this, true, false, 0, autoScrollNext).start();
            return;
        }
        if (isFromBdlChapter()) {
            openAdjacentBdlChapter(1, autoScrollNext);
            return;
        }
        boolean hasNext = hasNextChapter();
        if (fromTurn && !autoScrollNext) {
            // Paging past the end shows the end page first; its button goes on.
            showEndRecommend();
            return;
        }
        if (hasNext) {
            // The slide-in plays only when gotoNextChapter reports that the chapter changed.
            if (gotoNextChapter(autoScrollNext, action)) {
                overrideTransition(R.anim.in_from_right);
            }
            return;
        }
        Toast.makeText(this, R.string.textBrowser_label_isEnd, Toast.LENGTH_SHORT).show();
    }

    /**
     * Book-page reader: the next chapter (step 1), or the previous one at its last page (step -1),
     * from the chapter cache (fetched when it is not there yet) opens in place through
     * ChapterJumpTask; past the last chapter the recommendations open.
     */
    private void openAdjacentBdlChapter(final int step, final boolean autoScrollNext) {
        // next is fixed before the thread starts, so a later change to chapterIndex does not move
        // this jump.
        final int next = chapterIndex + step;
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.melmemex.shucheng.bookread.chaptercache.BdlChapterStore store =
                        new com.melmemex.shucheng.bookread.chaptercache.BdlChapterStore(getBookId(), getSiteId());
                try {
                    // getChapter runs on this worker thread with WriteMode.APPEND, as the method
                    // comment says it may fetch a chapter that is not cached.
                    com.fenlatra.lite.storage.Chapter chapter =
                            store.getChapter(next, com.fenlatra.lite.storage.WriteMode.APPEND);
                    String path = store.getChapterPath(chapter);
                    if (chapter == null) {
                        // Past the last chapter of the list, the recommendations; else the end page.
                        final boolean pastLast = next >= store.getTotalCount();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pastLast) {
                                    openEndRecommend();
                                } else {
                                    showEndRecommend();
                                }
                            }
                        });
                    } else if (TextUtils.isEmpty(path)) {
                        // A chapter that has no file path is reported as a network error, and
                        // nothing opens.
                        com.baidu.shucheng91.common.ToastUtil.show(R.string.lite_network_error);
                    } else {
                        // Forward steps pass page index -2 and backward steps -1. ChapterJumpTask
                        // then releases the players and jumps on the UI thread.
                        new ChapterJumpTask(TextViewerActivity.this, step > 0 ? -2 : -1, false, autoScrollNext, autoPlayBook)
                                .jump(chapter, path);
                    }
                } finally {
                    // The store is cleared in finally, whichever branch ran, and also when a
                    // lookup throws.
                    store.clear();
                }
            }
        }).start();
    }

    /**
     * Static entry point for callers that hold only the activity; it forwards unchanged to
     * openNextChapter.
     */
    static void openAdjacentPage(TextViewerActivity activity, boolean autoScrollNext,
            boolean fromTurn, int action) {
        activity.openNextChapter(autoScrollNext, fromTurn, action);
    }

    static void gotoPreviousPage(TextViewerActivity activity) {
        activity.goingForward = false;
        activity.saveProgress();
        if (activity.isOnlineReadMode()) {
            // Example: at chapter 0 the index would become -1, so it is set back to 0 and only the
            // first-chapter toast shows.
            activity.chapterIndex--;
            if (activity.chapterIndex < 0) {
                activity.chapterIndex = 0;
                Toast.makeText(activity, R.string.textBrowser_label_isHead,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // NextChapterThread loads the already-decremented index.
            new NextChapterThread(activity).start();
            return;
        }
        // Book-page chapters step back through the chapter store, except at chapter 0, which falls
        // through to gotoPreviousChapter.
        if (activity.isFromBdlChapter() && activity.chapterIndex > 0) {
            activity.openAdjacentBdlChapter(-1, false);
            return;
        }
        // gotoPreviousChapter shows the "first chapter" hint itself when there is none.
        if (activity.gotoPreviousChapter(-1)) {
            activity.overrideTransition(R.anim.in_from_left);
        }
    }

    /**
     * Turns to the neighbour chapter without the progress step: code 1 forwards, 5 backwards.
     */
    static void handleNavigation(TextViewerActivity activity, int code) {
        // Example: code 1 with autoScroll off passes fromTurn true without auto-scroll, so a local
        // book shows the end page instead of opening the next chapter. Any code other than 1 or 5
        // is ignored.
        if (code == 1) {
            activity.openNextChapter(activity.autoScroll, true, 0);
        } else if (code == 5) {
            gotoPreviousPage(activity);
        }
    }

    /**
     * Reloads this activity in place with the current extras, a new absolutePath and the position
     * reset to 0. An empty path does nothing.
     */
    static void openChapterFromPath(TextViewerActivity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(activity, TextViewerActivity.class);
        intent.putExtras(activity.getIntent());
        intent.putExtra("absolutePath", path);
        intent.putExtra("location", 0L);
        intent.putExtra("sectOffset", 0);
        activity.reloadWithIntent(null, intent);
    }

    /**
     * Opens the chapter list of the current book.
     */
    final void openChapterActivity() {
        // The checks run in a fixed order: book-page, then online with a loaded catalogue (not
        // ndb1), then any other online or ndb1 book, epub or chm, umd, ndz or ndb, and finally the
        // txt chapter list.
        if (isFromBdlChapter()) {
            openBdlChapter();
            return;
        }
        if (isOnlineReadMode() && !ndb1Online
                && com.baidu.shucheng91.zone.novelzone.ChapterLoader.getInstance() != null) {
            // With the book's file, id and link, from which its Bookmarks tab finds the book's marks.
            startActivityForResult(new Intent(this, com.baidu.shucheng91.zone.novelzone.ROChapterActivity.class)
                    .putExtra("chapterIndex", chapterIndex).putExtra("filepath", filePath)
                    .putExtra("markBookId", getBookId())
                    .putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url")), REQUEST_RO_CHAPTER);
            return;
        }
        if (ndb1Online || isOnlineReadMode()) {
            openOnlineChapter();
            return;
        }
        if (isFileType(".epub") || isFileType(".chm")) {
            // The book's own contents; the entry picked comes back as the result.
            startActivityForResult(new Intent(this, isFileType(".epub") ? EpubInfoActivity.class
                    : CHMIndex2Activity.class).putExtra("absolutePath", filePath)
                    .putExtra("chapterIndex", chapterIndex), REQUEST_BOOK_CONTENTS);
            return;
        }
        if (isFileType(".umd")) {
            // UMDContents marks the chapter at this offset and opens the one picked itself.
            startActivity(new Intent(this, UMDContents.class).putExtra("absolutePath", filePath)
                    .putExtra("totalOffset", getCurrentLocation()));
            return;
        }
        if (isFileType(".ndz") || isFileType(".ndb")) {
            openFileReader();
            return;
        }
        // ChapterIdentify gets the split entry name and the current location. A result of 45
        // reloads this activity at the chosen chapter in onActivityResult.
        Intent intent = new Intent(this, ChapterIdentify.class);
        intent.putExtra("absolutePath", filePath);
        intent.putExtra("chapterName", splitChapterName());
        intent.putExtra("location", getCurrentLocation());
        startActivityForResult(intent, REQUEST_CHAPTER_LIST);
    }

    /**
     * Hands the reader over to the book-page contents. finish() follows at once, so this reader
     * does not stay below that screen.
     */
    final void openBdlChapter() {
        Intent intent = new Intent(this, BdlContentActivity.class);
        intent.putExtra("markBookId", getBookId());
        intent.putExtra("markSiteId", getSiteId());
        intent.putExtra("markBookName", getBookName());
        intent.putExtra("filepath", filePath);
        intent.putExtra("chapterIndex", chapterIndex);
        intent.putExtra("markFromBDLChapter", true);
        startActivity(intent);
        finish();
    }

    /** The reading sources of this chapter (BookSourceActivity, action 13004). */
    final void openBookSource() {
        Intent intent = new Intent(this, com.fenlatra.lite.ui.source.BookSourceActivity.class);
        intent.putExtra("markBookId", getBookId());
        intent.putExtra("markSiteId", getSiteId());
        intent.putExtra("markBookName", getBookName());
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("chapterIndex", chapterIndex);
        startActivity(intent);
    }

    /**
     * Online books: back to the chapter list of the book shop (ChapterLoader's catalogue).
     */
    final void openOnlineChapter() {
        // The launch extras are copied into a new Bundle, so the activity's own intent is not
        // changed.
        String primeval = getIntent().getStringExtra("key_primeval_url");
        Intent intent = new Intent(this, com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity.class);
        Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras())
                : new Bundle();
        extras.putString("key_primeval_url", primeval);
        extras.putInt("chapterIndex", chapterIndex);
        // The position goes as both read_location and percent. The auto-play keys are dropped, so
        // the reopened chapter neither scrolls nor reads aloud by itself.
        extras.putLong("read_location", getCurrentLocation());
        extras.putFloat("percent", getReadPercent());
        extras.remove("key_auto_scroll");
        extras.remove("key_auto_playbook");
        com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity.openChapter(this, extras);
    }

    /**
     * Returns to the format's own contents screen (the opener of this text).
     */
    final void openFileReader() {
        // Without a file path there is nothing to open. An open failure is logged and shown as a
        // parse-error toast that names the file.
        if (filePath == null) {
            return;
        }
        try {
            com.baidu.shucheng91.browser.filebrowser.FileOpener.create(this)
                    .openFile(new File(filePath));
        } catch (Exception e) {
            ErrorLogger.error(e);
            handleUnknownFile();
        }
    }

    final void handleUnknownFile() {
        Toast.makeText(this, String.format(getString(R.string.parse_error), filePath),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * End of the book: the end page with the jump bar to the next file when there is one.
     */
    final void showEndRecommend() {
        // When the layout has no jump bar, this goes straight to the recommendations.
        if (jumpBar != null) {
            TextView goal = (TextView) findViewById(R.id.jumpgoal_end);
            if (goal != null) {
                // The label comes from the next_chapter extra first, then the next chapter's title
                // or the next file's name, and otherwise the end-of-book text.
                String next = getIntent().getStringExtra("next_chapter");
                if (next == null && nextFile != null) {
                    next = TextUtils.isEmpty(nextChapterTitle) ? nextFile.getName() : nextChapterTitle;
                }
                goal.setText(next != null ? next : getString(R.string.textBrowser_label_isEnd));
            }
            View go = findViewById(R.id.jumpi_end);
            if (go != null) {
                // The go button shows only when there is a next chapter or the book is read
                // online.
                go.setVisibility(hasNextChapter() || isOnlineReadMode()
                        ? View.VISIBLE : View.GONE);
            }
            jumpBar.setVisibility(View.VISIBLE);
        } else {
            openEndRecommend();
        }
    }

    final void openEndRecommend() {
        // Local books have no recommendations, only the end-of-book toast.
        if (!isOnlineReadMode() && !isFromBdlChapter()) {
            Toast.makeText(this, R.string.textBrowser_label_isEnd, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, com.fenlatra.lite.ui.read.EndRecommendActivity.class);
        intent.putExtra("BookId", getBookId());
        intent.putExtra("BookName", getBookName());
        intent.putExtra("SiteId", getSiteId());
        // BookUrl is the configured share URL with the book id appended.
        intent.putExtra("BookUrl", AppConfig.getInstance().getShareUrl() + getBookId());
        startActivityForResult(intent, REQUEST_END_RECOMMEND);
    }

    final void exitReading() {
        // Saves before finishing, so the history keeps the exact page that was left.
        saveProgress();
        finish();
    }

    public final void applyPageAnimation(int animRes) {
        overrideTransition(animRes);
    }

    /**
     * Plays the in-animation on the text when the chapter is replaced in place.
     */
    final void overrideTransition(int animRes) {
        if (textDraw == null) {
            return;
        }
        // A resource that fails to load is logged, and no animation plays.
        try {
            Animation animation = AnimationUtils.loadAnimation(this, animRes);
            textDraw.startAnimation(animation);
        } catch (Exception e) {
            ErrorLogger.debug(e);
        }
    }

    final boolean isPageReady() {
        return textDraw != null && textDraw.isTextReady();
    }

    /**
     * Lays the shown pages out again; after a jump (setOffset emptied the pages) the layout
     * starts afresh at the new position.
     */
    final void redrawPage() {
        if (textDraw == null) {
            return;
        }
        // Empty pages mean setOffset has just cleared them, so a fresh load is needed instead of a
        // re-layout.
        if (textDraw.isPagesEmpty()) {
            textDraw.startLoading();
        } else {
            textDraw.refreshLayout();
        }
        textDraw.invalidate();
    }

    final void updateProgress(float percent) {
        // Writes only while the hint is hidden, so a hint on screen keeps the text that
        // updateSeekProgress wrote. Example: 0.4567 shows "45.7%".
        if (progressHint instanceof TextView && progressHint.getVisibility() != View.VISIBLE) {
            ((TextView) progressHint).setText(String.format("%.1f%%", percent * 100F));
        }
    }

    final void updateSeekProgress(double percent) {
        // Same format, but always written: 0.5 shows "50.0%".
        if (progressHint instanceof TextView) {
            ((TextView) progressHint).setText(String.format("%.1f%%", percent * 100D));
        }
    }

    final void reloadBareSetup() {
        // The AutoAddBdl preference in bare_setup decides whether a book-page book is reloaded on
        // a background thread.
        SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("bare_setup", 0);
        boolean autoAdd = prefs.getBoolean("AutoAddBdl", false);
        if (autoAdd && isFromBdlChapter()) {
            new Thread(new BdlReloadRunnable(this)).start();
        }
    }

    // ------------------------------------------------------------------ menus and panels

    final void hideControlers() {
        hideToolbar();
        if (bottomBar2 != null) {
            bottomBar2.setVisibility(View.GONE);
        }
        if (progressHint != null) {
            progressHint.setVisibility(View.GONE);
        }
    }

    final void hideJumpBar() {
        if (jumpBar != null) {
            jumpBar.setVisibility(View.GONE);
        }
    }

    final void hideJumpHead() {
        if (jumpHead != null) {
            jumpHead.setVisibility(View.GONE);
        }
    }

    final boolean isToolbarVisible() {
        return toolbar != null && toolbar.isShowing();
    }

    final void hideToolbar() {
        // Also closes the search panel and tells TextDraw, so each menu action starts from a plain
        // page.
        if (toolbar != null && toolbar.isShowing()) {
            toolbar.dismiss();
        }
        if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
            searchPanel.setVisibility(View.GONE);
            if (textDraw != null) {
                textDraw.setSearchPanelShow(false);
            }
        }
    }

    final void showToolbar() {
        showMenu(this);
    }

    static void showMenu(TextViewerActivity activity) {
        // The menu is built lazily. The bookmark state and the add-to-shelf state are recomputed
        // every time it is shown.
        if (activity.toolbar == null) {
            activity.initReadMenu();
        }
        activity.toolbar.setBookmarked(activity.hasSavedBookmark());
        activity.toolbar.updateAddToShelf(activity.isFromBdlChapter(),
                BookCacheHelper.getBookFilePath(activity.getBookId()));
        activity.toolbar.show();
    }

    static void closeReadMenu(TextViewerActivity activity) {
        activity.hideToolbar();
    }

    static int getPopupHeight(TextViewerActivity activity) {
        // 48 dp in pixels, rounded: density 1.5 gives 72.5, which the cast makes 72.
        return (int) (activity.getResources().getDisplayMetrics().density * 48F + 0.5F);
    }

    final void initReadMenu() {
        if (toolbar != null) {
            return;
        }
        toolbar = new PreReadMenuView(this);
        // markStrip and toolbar are the same view, so bookmark icon updates through either one
        // reach the menu.
        markStrip = toolbar;
        toolbar.setMenuCallback(new MenuActionListener(this));
        toolbar.setSourceUrl(getChapterSourceUrl());
        toolbar.setPreReadTabVisible(isFromBdlChapter());
    }

    final void initSettingsPanel() {
        if (sizeText != null) {
            sizeText.setText(getString(R.string.text_size,
                    String.valueOf(settings.getFontSizeLevel() + 12)));
        }
        if (bottomBar2 != null) {
            bottomBar2.setVisibility(View.GONE);
        }
    }

    /**
     * Starts caching chapters ahead of the current one: item 0 the next 10, 1 the next 50,
     * 2 the whole book (ChapterAdvancer modes 1 to 3).
     */
    static void selectPrereadItem(TextViewerActivity activity, int id) {
        // One advancer per activity: it is created on first use and handed to the toolbar when the
        // toolbar exists.
        if (activity.chapterAdvancer == null) {
            activity.chapterAdvancer = new com.melmemex.shucheng.bookread.chaptercache.ChapterAdvancer(
                    activity.getBookId(), activity.getSiteId());
            if (activity.toolbar != null) {
                activity.toolbar.setChapterAdvancer(activity.chapterAdvancer);
            }
        }
        // Example: item 1 starts mode 2 from the current chapter index.
        activity.chapterAdvancer.startAdvance(id + 1, activity.chapterIndex, 1);
    }

    /**
     * Read aloud from the shown page: the player panel (voice, speed, sleep timer) opens and the
     * controller starts speaking; a missing speech plugin is offered for download.
     */
    final void startReadAloud() {
        if (textDraw == null || !textDraw.isTextReady()) {
            return;
        }
        // The controller is created once and reused. It reads from textDraw and drives the tts_bar
        // panel and the tts_status label.
        if (ttsController == null) {
            TextView status = (TextView) findViewById(R.id.tts_status);
            ttsController = new TtsController(this, textDraw,
                    new TtsController.ReadingPanel(findViewById(R.id.tts_bar), status));
            ttsController.setDownloadCallback(new TtsDownloadListener(this));
        }
        // A running auto-scroll is stopped so that only one player moves the page.
        if (autoPlayController != null && autoPlayController.getState() == 1) {
            autoPlayController.stop();
        }
        isTtsMode = Boolean.TRUE;
        // While it reads, a tap on the page shows the player panel again.
        textDraw.setOnTtsListener(new TtsTapListener(this));
        // The panel pauses the speaker when it shows (and resumes it when it closes): show it
        // first, then start reading the page.
        showTtsPanel();
        ttsController.play();
        ttsController.togglePlayback(true);
    }

    final void showTtsPanel() {
        // A new panel is built each time and bound to the current ttsController, so call this only
        // after startReadAloud has created it.
        com.baidu.shucheng91.preread.menu.TtsPlayerPanel panel =
                new com.baidu.shucheng91.preread.menu.TtsPlayerPanel(this);
        panel.setActivity(this);
        panel.setPlayer(ttsController);
        panel.show();
    }

    /** The pre-read choices of an online book. */
    final void showPrereadPanel() {
        com.baidu.shucheng91.preread.menu.PrereadPanel panel =
                new com.baidu.shucheng91.preread.menu.PrereadPanel(this);
        panel.setActivity(this);
        // PreloadCallback runs when the panel is dismissed.
        panel.setOnDismissListener(new PreloadCallback(this));
        panel.show();
    }

    // ------------------------------------------------------------------ state and redraw

    static void resetReadState(TextViewerActivity activity) {
        // Drops note and search state, the page marker, and TextDraw's keywords and mode.
        activity.isNoting = false;
        activity.searchFinished = false;
        activity.pageMarker = null;
        if (activity.textDraw != null) {
            activity.textDraw.clearKeywords();
            activity.textDraw.resetMode();
        }
    }

    static void syncReadState(TextViewerActivity activity) {
        // Called by InitFinishHandler during setup. The bookmark icon, the banner's percent and
        // its clock follow the new page, and restorePending is cleared.
        if (activity.markStrip != null) {
            activity.markStrip.setMarkSelected(activity.hasSavedBookmark());
        }
        if (activity.bannerView != null && activity.textDraw != null) {
            activity.bannerView.setPercent(activity.textDraw.getPercent());
            activity.bannerView.setToNow();
        }
        activity.restorePending = false;
    }

    static void loadCurrentChapter(TextViewerActivity activity) {
        if (activity.textDraw == null) {
            return;
        }
        // Re-lays the text at the current location, so a change of text size, font or orientation
        // keeps the reader near the same place.
        long offset = activity.getCurrentLocation();
        activity.textDraw.setOffset(offset, 0, true, true);
        activity.textDraw.startLoading();
        activity.orientationPending = false;
    }

    static void refreshPageView(TextViewerActivity activity) {
        if (activity.textDraw != null) {
            activity.textDraw.refreshPages();
            activity.textDraw.invalidate();
        }
    }

    static void startAutoScroll(TextViewerActivity activity) {
        if (activity.textDraw == null) {
            return;
        }
        // The controller and its two listeners are created once; later calls only start it again.
        if (activity.autoPlayController == null) {
            activity.autoPlayController = new RollingController(activity, activity.textDraw);
            activity.autoPlayController.setListener(new AutoScrollListener(activity));
            activity.textDraw.setOnRollingListener(new RollingTapListener(activity));
        }
        activity.autoScroll = true;
        activity.autoPlayController.start();
    }

    static void scheduleRedraw(TextViewerActivity activity) {
        // The message arrives at RefreshMessageHandler 200 ms later.
        if (activity.refreshHandler != null) {
            activity.refreshHandler.sendEmptyMessageDelayed(0, 200L);
        }
    }

    static void refreshDisplay(TextViewerActivity activity) {
        // Clearing the flag first means a later init-finish message shows the wizard instead of
        // scheduling another delayed refresh.
        activity.useDelayedRefresh = false;
        activity.redrawPage();
    }

    // ------------------------------------------------------------------ bookmarks

    private long getCurrentLocation() {
        // Until the text is ready this returns the launch location, so early callers such as
        // openOnlineChapter still get a position.
        if (textDraw == null || !textDraw.isTextReady()) {
            return startLocation;
        }
        return settings.getPageMode() == 0 ? textDraw.getVerticalLocation()
                : textDraw.getHorizontalLocation();
    }

    /**
     * Whether the current page holds a bookmark.
     */
    final boolean hasSavedBookmark() {
        if (bookmarkStore == null || textDraw == null || !textDraw.isTextReady()) {
            return false;
        }
        // The page's range runs from getCurrentOffset to getNextOffset.
        return bookmarkStore.hasBookmarkInRange(textDraw.getCurrentOffset(),
                textDraw.getNextOffset());
    }

    /**
     * Removes the bookmark of the current page. True when one was removed.
     */
    final boolean saveBookmark() {
        if (bookmarkStore == null || textDraw == null) {
            return false;
        }
        // The database delete is matched on file, book id, source URL, chapter and page range; the
        // offsets are cast to int for it.
        long start = textDraw.getCurrentOffset();
        long end = textDraw.getNextOffset();
        ReadMarkStore store = new ReadMarkStore();
        boolean removed = false;
        try {
            store.openDatabase();
            removed = store.deleteChapterMarks(filePath, getBookId(),
                    getIntent().getStringExtra("key_primeval_url"), chapterIndex, chapterName,
                    -1L, 0, -1L, 0, (int) start, (int) end);
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            store.close();
        }
        // The in-memory marks and the icon change only when the database reports a removal, so the
        // two stay in step.
        if (removed) {
            bookmarkStore.removeBookmarkInRange(start, end);
            textDraw.setCurrentPageMarkIconState(false);
            textDraw.invalidate();
        }
        return removed;
    }

    // ------------------------------------------------------------------ notes

    /**
     * Saves the selected text as a note of the current book.
     */
    static void saveCurrentNote(TextViewerActivity activity, ReadRecord note) {
        if (note == null) {
            return;
        }
        // The text stays empty unless pageView is a TextBook. In that case it is cut between the
        // note's start and end.
        String text = "";
        if (activity.pageView instanceof TextBook) {
            text = ((TextBook) activity.pageView).getText(note.getStartTime(), note.getEndTime());
        }
        // BookSummary fields carry the note: title holds the file path, author the chapter name,
        // size and createTime the note's start and end, downloadState the note colour and url the
        // selected text.
        BookSummary summary = new BookSummary();
        summary.setTitle(activity.filePath);
        summary.setAuthor(activity.chapterName == null ? "" : activity.chapterName);
        summary.setWordCount((int) activity.getCurrentLocation());
        summary.setLastRead(activity.textDraw.getCurrentPageIndex());
        summary.setLastUpdate(System.currentTimeMillis());
        // Example: a read percent of 0.256 is stored as 25.
        summary.setBookType((int) (activity.getReadPercent() * 100F));
        summary.setCover(activity.chapterName);
        summary.setChapterCount(activity.chapterIndex);
        summary.setDescription(activity.getBookId());
        summary.setPublisher(activity.getIntent().getStringExtra("key_primeval_url"));
        summary.setSize(note.getStartTime());
        summary.setCreateTime(note.getEndTime());
        summary.setDownloadState(activity.settings.getNoteColorIndex());
        summary.setUrl(text == null ? "" : text);
        HistoryDb db = new HistoryDb();
        try {
            db.openDatabase();
            db.saveBookNote(summary);
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            db.closeDatabase();
        }
        // The application's current favourite is cleared after every note save, whether or not the
        // save succeeded.
        ApplicationInit.setCurrentFavorite(null);
    }

    static void saveNoteColor(ReadRecord note) {
        HistoryDb db = new HistoryDb();
        try {
            db.openDatabase();
            db.updateNoteColor(note);
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            db.closeDatabase();
        }
    }

    // ------------------------------------------------------------------ search

    /**
     * Starts (or continues) the search thread from searchOffset.
     */
    final void startSearch() {
        // A search needs both an engine and a keyword. The thread reads the engine through reader.
        if (searchEngine == null || searchKeyword == null) {
            return;
        }
        reader = searchEngine;
        new SearchThread(this).start();
    }

    final void resetSearch() {
        searchIndex = -1;
        content = null;
        searchFinished = false;
        searchPageIndex = 0;
    }

    final void clearSearchResults() {
        if (textDraw != null) {
            textDraw.clearKeywords();
            textDraw.clearMarks();
            textDraw.invalidate();
        }
    }

    final void showSearchResult() {
        if (searchPanel != null) {
            searchPanel.setVisibility(View.VISIBLE);
        }
        if (textDraw != null) {
            textDraw.setSearchPanelShow(true);
        }
    }

    final void showSearchPanel() {
        hideToolbar();
        if (searchPanel != null) {
            searchPanel.setVisibility(View.VISIBLE);
            if (inputBox != null) {
                inputBox.requestFocus();
            }
        }
        if (textDraw != null) {
            textDraw.setSearchPanelShow(true);
        }
    }

    final void closeSearch() {
        isNoting = false;
        // The keyword is cleared and searchDirty set. TextDraw loses its highlights and marks
        // before the panel hides.
        searchKeyword = null;
        searchDirty = true;
        clearSearchResults();
        if (searchPanel != null) {
            searchPanel.setVisibility(View.GONE);
        }
        if (textDraw != null) {
            textDraw.setSearchPanelShow(false);
        }
    }

    // ------------------------------------------------------------------ online / bdl identity

    final String getBookId() {
        // The id comes from the markBookId extra first, then novelId, then the id extracted from
        // key_primeval_url.
        String id = getIntent().getStringExtra("markBookId");
        if (TextUtils.isEmpty(id)) {
            id = novelId;
        }
        if (TextUtils.isEmpty(id)) {
            id = extractBookId(getIntent().getStringExtra("key_primeval_url"));
        }
        return id;
    }

    final String getSiteId() {
        String id = getIntent().getStringExtra("markSiteId");
        // markSiteId wins even when it is empty; only a missing extra falls back to siteID.
        return id != null ? id : getIntent().getStringExtra("siteID");
    }

    final String getBookName() {
        String name = getIntent().getStringExtra("markBookName");
        // The same rule applies here: a missing markBookName falls back to the name taken from
        // key_primeval_url.
        return name != null ? name : CommonUtils.extractBookName(getIntent().getStringExtra("key_primeval_url"));
    }

    final String getChapterSourceUrl() {
        return getIntent().getStringExtra("chapterSourceUrl");
    }

    final float getReadPercent() {
        if (textDraw == null || !textDraw.isTextReady()) {
            return 0F;
        }
        return textDraw.getPercent();
    }

    final boolean isFromBdlChapter() {
        // Every book-page decision in this class is taken from this extra of the current intent.
        return getIntent().getBooleanExtra("markFromBDLChapter", false);
    }

    /**
     * Offers once to keep the online book on the shelf, then follows the user's choice.
     */
    final void bdlStrategyCheck01() {
        if (!isFromBdlChapter()) {
            return;
        }
        SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("bare_setup", 0);
        // BdlLoadRunnable runs on a new thread only when AutoAddBdl is on and the book has no
        // shelf file yet.
        if (prefs.getBoolean("AutoAddBdl", false)
                && !BookCacheHelper.bookFileExists(getBookId())) {
            new Thread(new BdlLoadRunnable(this)).start();
        }
    }

    static void newBookAddStrategy() {
        SharedPreferences.Editor editor = ApplicationInit.appContext
                .getSharedPreferences("bare_setup", 0).edit();
        // Turns TipAddBdl off. commit writes synchronously before returning.
        editor.putBoolean("TipAddBdl", false);
        editor.commit();
    }

    // ------------------------------------------------------------------ results and keys

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAPTER_LIST && resultCode == RESULT_CHAPTER_SELECTED
                && data != null) {
            Intent intent = new Intent(this, TextViewerActivity.class);
            // The current extras go first and the result's after them, so the chosen chapter's
            // values override the old position.
            intent.putExtras(getIntent());
            intent.putExtras(data);
            reloadWithIntent(null, intent);
        } else if (requestCode == REQUEST_TTS_DOWNLOAD) {
            if (toolbar != null) {
                toolbar.refreshTtsState();
            }
        } else if (requestCode == REQUEST_BOOK_CONTENTS && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("chapterIndex", chapterIndex);
            // chm chapters open through openChmChapter, and every other format through
            // openChapterByIndex.
            if (isFileType(".chm")) {
                openChmChapter(index, false, 0, 0);
            } else {
                openChapterByIndex(index, false, 0, 0);
            }
        } else if (requestCode == REQUEST_NDB_CHAPTER && resultCode == RESULT_OK && data != null) {
            reloadWithIntent(null, data);
        } else if (requestCode == REQUEST_RO_CHAPTER && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("absolutePath")) {
                // A bookmark picked in the contents: its chapter, at its place.
                reloadWithIntent(null, data);
                return;
            }
            // A chapter picked in the catalogue: progress is saved, its index is taken, and
            // PreviousChapterThread loads it with auto-scroll kept as it was.
            saveProgress();
            chapterIndex = data.getIntExtra("chapterIndex", chapterIndex);
            new PreviousChapterThread(this, true, false, 0, autoScroll).start();
        } else if (requestCode == REQUEST_END_RECOMMEND && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("goto_discover", false)) {
            // MainActivity comes to the front with CLEAR_TOP and SINGLE_TOP and receives the
            // result extras, and the reader closes.
            Intent main = new Intent(this, com.fenlatra.lite.ui.main.MainActivity.class);
            main.putExtras(data);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Page keys act only once the text is ready; before that they fall through to the back
        // handling and the superclass.
        if (textDraw != null && textDraw.isTextReady()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    textDraw.handleKeyNext(true);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    textDraw.flipPrevByKey();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    if (isToolbarVisible()) {
                        hideToolbar();
                    } else {
                        showMenu(this);
                    }
                    return true;
                case KeyEvent.KEYCODE_SEARCH:
                    showSearchPanel();
                    return true;
                default:
                    break;
            }
        }
        // Back closes the topmost layer first: the search panel, then the menu, then a running
        // scroll. Only after that does BackClickListener run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
                closeSearch();
                return true;
            }
            if (isToolbarVisible()) {
                hideToolbar();
                return true;
            }
            if (autoPlayController != null && autoPlayController.getState() == 1) {
                autoPlayController.stop();
                return true;
            }
            new BackClickListener(this).onClick(textDraw);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key-ups are always consumed, matching the page turns in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Entry name the split tables key a book by: the archive entry for zip and rar, "" for a plain
     * txt file (whose chapterName is the title of the chapter jumped to).
     */
    private String splitChapterName() {
        return isFileType(".txt") || chapterName == null ? "" : chapterName;
    }

    /**
     * Starts the chapter split service for the current txt file.
     */
    final void startChapterSplit() {
        // The service is bound, not started. BIND_AUTO_CREATE creates it, and serviceConnection2
        // receives the connection.
        Intent intent = new Intent(this, SmartSplitChapter.class);
        intent.putExtra("absolutePath", filePath);
        intent.putExtra("chapterName", splitChapterName());
        intent.putExtra("code", 0);
        intent.putExtra("request", 0);
        bindService(intent, serviceConnection2, BIND_AUTO_CREATE);
    }

    // ------------------------------------------------------------------ nested classes

    /**
     * One chapter jump of an online or cached book.
     */
    static final class ChapterJumpTask {
        final TextViewerActivity activity;
        boolean autoLoad;
        boolean autoPlay;
        int autoPlaybook;
        int pageIndex;

        ChapterJumpTask(TextViewerActivity activity, int pageIndex, boolean autoLoad,
                boolean autoPlay, int autoPlaybook) {
            this.activity = activity;
            this.pageIndex = pageIndex;
            this.autoLoad = autoLoad;
            this.autoPlay = autoPlay;
            this.autoPlaybook = autoPlaybook;
        }

        /**
         * Stops the players, then turns or relaunches on the given chapter file.
         */
        final void jump(com.fenlatra.lite.storage.Chapter chapter, String chapterPath) {
            // Both runnables go through runOnUiThread in order, so the players are released before
            // the chapter jump runs.
            activity.runOnUiThread(new ReleasePlayerRunnable(this));
            activity.runOnUiThread(new ChapterJumpRunnable(this, chapter, chapterPath));
        }
    }

    /**
     * Reading-panel changes and the progress seek.
     */
    static final class PanelChangeListener
            implements com.baidu.shucheng91.bookread.text.textpanel.PanelChangeListener {
        final TextViewerActivity activity;
        boolean seekPending;

        PanelChangeListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChanged() {
            activity.redrawPage();
        }

        @Override
        public void onChangeKind(ChangeKind kind) {
            if (activity.textDraw == null) {
                return;
            }
            switch (kind) {
                // Text size: TextDraw updates, the size label shows and is hidden again after 2 s,
                // and the chapter is re-laid at the current location.
                case TEXTSIZECHANGE:
                    activity.textDraw.updateTextSize();
                    activity.runOnUiThread(new ShowTextSizeRunnable(this));
                    activity.runDelayed(new HideTextSizeRunnable(this), 2000L);
                    loadCurrentChapter(activity);
                    break;
                case FONTTYPECHANGE:
                    activity.textDraw.updateTypeface();
                    loadCurrentChapter(activity);
                    break;
                case LINESPACECHANGE:
                    loadCurrentChapter(activity);
                    break;
                // A colour scheme change needs no new layout, only a new background and text
                // colour.
                case SCHEMECHANGE:
                    activity.preparePageBackground();
                    activity.textDraw.updateTextColor();
                    activity.textDraw.invalidate();
                    break;
                default:
                    activity.redrawPage();
                    break;
            }
        }

        /**
         * Jumps to a fraction (0..1) of the current file.
         */
        final void seekTo(float percent) {
            if (activity.textDraw == null || activity.bookmarkStore == null) {
                return;
            }
            // Example: for a 10000-byte file, percent 0.25 gives offset 2500. Percent 1.0 gives
            // -1, the end, unless the file is 60 bytes or shorter, in which case the offset is the
            // file length.
            long length = new File(activity.textPath).length();
            long offset = (long) (length * percent);
            if (percent >= 1F && length > 60L) {
                offset = -1L;
            }
            seekPending = true;
            if (offset < 0) {
                activity.textDraw.restoreOffset(-1L, 0, 0);
            } else {
                activity.textDraw.restoreOffset(0L, 0, (int) offset);
            }
            activity.textDraw.startLoading();
            activity.textDraw.invalidate();
        }

        final void dismissPanel() {
            activity.hideControlers();
        }
    }

    /**
     * Actions of the reading menu.
     */
    static final class MenuActionListener implements PreReadMenuView.MenuCallback {
        final TextViewerActivity activity;

        MenuActionListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackClicked() {
            activity.hideToolbar();
            new BackClickListener(activity).onClick(null);
        }

        /**
         * Tabs of the menu: 0 source page, 1 text settings, 2 read aloud, 3 auto-scroll,
         * 4 pre-read; 10 is the lamp.
         */
        @Override
        public void onTabItemClicked(int pos) {
            activity.hideToolbar();
            switch (pos) {
                // Online and book-page books open the source list. A local book opens
                // chapterSourceUrl in a browser, when one is set.
                case 0:
                    if (activity.isOnlineReadMode() || activity.isFromBdlChapter()) {
                        activity.openBookSource();
                    } else {
                        onSourceUrlClicked(null);
                    }
                    break;
                case 1:
                    activity.showTextSettings();
                    break;
                case 2:
                    activity.startReadAloud();
                    break;
                case 3:
                    startAutoScroll(activity);
                    break;
                case 4:
                    activity.showPrereadPanel();
                    break;
                case 10:
                    // The lamp: day and night, as the text settings' day/night button.
                    AppSettings settings = AppSettings.getInstance();
                    settings.setDayMode(!settings.isDayMode());
                    activity.panelListener.onChangeKind(
                            com.baidu.shucheng91.bookread.text.textpanel.PanelChangeListener.ChangeKind.SCHEMECHANGE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSourceUrlClicked(View view) {
            String url = activity.getChapterSourceUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                activity.startActivity(intent);
            }
        }

        @Override
        public void onBookmarkClicked() {
            new BookmarkClickListener(activity).onClick(null);
        }

        @Override
        public void onShortcutClicked() {
            activity.hideToolbar();
            activity.showSearchPanel();
        }

        @Override
        public void onCatalogClicked() {
            activity.hideToolbar();
            // ReloadRunnable runs on its own thread.
            new Thread(new ReloadRunnable(activity)).start();
        }

        @Override
        public void onAddToShelfClicked() {
            activity.hideToolbar();
            // Shelf packing runs off the UI thread, and ChapterLoadCallback hears onFinished on
            // the UI thread after the packing returns.
            new Thread(new AddToShelfRunnable(activity,
                    new ChapterLoadCallback(this, activity.filePath))).start();
        }

        @Override
        public void onDetailClicked() {
            activity.hideToolbar();
            // Opens the format's chapter list through openChapterActivity.
            activity.openChapterActivity();
        }
    }

    /**
     * Handler of uiHandler: forwards every message to dispatchMessage.
     */
    static final class ViewerUiHandler extends Handler {
        final TextViewerActivity activity;

        ViewerUiHandler(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.getData creates an empty Bundle when none was set, so case 102 can read the
            // bundle without a null check.
            activity.dispatchMessage(msg.what, msg.obj, msg.getData());
        }
    }

    /**
     * Auto-play handler: the first message after opening starts the chosen player.
     */
    static final class AutoPlayHandler extends Handler {
        final TextViewerActivity activity;

        AutoPlayHandler(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity.autoPlayBook == 2) {
                // Reading aloud goes on in this chapter instead of scrolling.
                if (activity.autoPlayController != null) {
                    activity.autoPlayController.stop();
                }
                activity.startReadAloud();
            } else if (activity.autoPlayController != null
                    && activity.autoPlayController.getState() != 1) {
                activity.autoPlayController.start();
            }
        }
    }

    /**
     * Moves the text by the auto-scroll timer's step; the timer ticks on its own thread.
     */
    static final class AutoScrollListener
            implements com.baidu.shucheng91.bookread.text.rolling.RollingListener {
        final TextViewerActivity activity;
        /**
         * One reusable Runnable reads pendingStep when it runs, so quick speed changes may apply
         * only the latest value.
         */
        private final Runnable step = new Runnable() {
            @Override
            public void run() {
                if (activity.textDraw != null) {
                    activity.textDraw.scrollRolling(pendingStep);
                }
            }
        };
        /**
         * Volatile because setSpeed writes it on the timer's thread and the posted step reads it
         * on the UI thread.
         */
        private volatile int pendingStep;

        AutoScrollListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void start() {
            activity.hideToolbar();
            if (activity.textDraw != null) {
                activity.textDraw.resetRolling();
            }
        }

        @Override
        public void setSpeed(int speed) {
            pendingStep = speed;
            if (activity.textDraw != null) {
                activity.textDraw.post(step);
            }
        }

        @Override
        public void resume() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void stop() {
            // stop can arrive from the timer's thread, so all view work is posted to the UI
            // thread.
            activity.autoScroll = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showRollingBar(false);
                }
            });
            if (activity.textDraw != null) {
                activity.textDraw.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.textDraw.resetRolling();
                        activity.textDraw.invalidate();
                    }
                });
            }
        }
    }

    /**
     * Shows or hides the auto-scroll bar (speed and stop) with the current speed.
     */
    final void showRollingBar(boolean show) {
        View bar = findViewById(R.id.rolling_bar);
        if (bar == null) {
            return;
        }
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView speed = (TextView) findViewById(R.id.rolling_speed_text);
        if (show && speed != null) {
            // The label shows the saved speed divided by 50: 250 shows 5.
            speed.setText(getString(R.string.rolling_speed_format,
                    com.baidu.shucheng91.bookread.text.rolling.RollingPrefs.getSavedSpeed() / 50));
        }
    }

    /**
     * A tap on the scrolling text pauses the auto-scroll and shows its bar; another resumes it.
     */
    static final class RollingTapListener
            implements com.baidu.shucheng91.bookread.text.rolling.RollingCallback {
        final TextViewerActivity activity;

        RollingTapListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStart() {
            RollingController controller = activity.autoPlayController;
            if (controller == null) {
                return;
            }
            // A tap in state 1 pauses and shows the bar; in state 2 it hides the bar and resumes.
            // Any other state is ignored.
            if (controller.getState() == 1) {
                controller.pause();
                activity.showRollingBar(true);
            } else if (controller.getState() == 2) {
                activity.showRollingBar(false);
                controller.resume();
            }
        }

        @Override
        public void onScrollTo(int page, int offset, boolean skip) {
        }

        @Override
        public void onScrollEnd() {
        }
    }

    /** A tap on the page while it is read aloud: the player panel shows. */
    static final class TtsTapListener
            implements com.baidu.shucheng91.bookread.text.tts.PlayerCallback {
        final TextViewerActivity activity;

        TtsTapListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            activity.showTtsPanel();
        }

        @Override
        public void onRangeChanged(int type, int length) {
        }

        @Override
        public void onPageChanged(int length) {
        }

        @Override
        public void onSpeedChanged(int length) {
        }
    }

    /**
     * The auto-scroll bar: speed down and up in steps of 50 (0..500), and stop.
     */
    static final class RollingBarListener implements View.OnClickListener {
        private static final int STEP = 50;
        private static final int MAX_SPEED = 500;
        final TextViewerActivity activity;

        RollingBarListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            RollingController controller = activity.autoPlayController;
            if (controller == null) {
                // With no controller the bar only hides.
                activity.showRollingBar(false);
                return;
            }
            int id = v.getId();
            if (id == R.id.rolling_stop) {
                controller.stop();
                activity.showRollingBar(false);
                return;
            }
            // Example: saved 480 with faster gives 530, which is clamped to 500; saved 30 with
            // slower gives -20, which is clamped to 0.
            int speed = com.baidu.shucheng91.bookread.text.rolling.RollingPrefs.getSavedSpeed();
            speed += id == R.id.rolling_faster ? STEP : -STEP;
            speed = Math.max(0, Math.min(MAX_SPEED, speed));
            controller.setSpeed(speed);
            activity.showRollingBar(true);
        }
    }

    static final class OpenBookRunnable implements Runnable {
        final TextViewerActivity activity;

        OpenBookRunnable(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.openBook();
        }
    }

    /**
     * Packs the online book onto the shelf, then reports on the UI thread.
     */
    static final class AddToShelfRunnable implements Runnable {
        final TextViewerActivity activity;
        private final PtlBookAccess.BookAddCallback callback;

        AddToShelfRunnable(TextViewerActivity activity, PtlBookAccess.BookAddCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Runs on the thread that onAddToShelfClicked started. The callback is posted to the
            // UI thread once downloadAndPackBook returns.
            BookCacheHelper.downloadAndPackBook(activity.getBookId(), activity.getSiteId(), null);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
        }
    }

    /**
     * Buttons of the text settings row: font size, line spacing and the day/night scheme.
     */
    static final class TextSettingsListener implements View.OnClickListener {
        private static final int MAX_FONT_LEVEL = 28;
        private static final int MAX_LINE_SPACING = 40;
        final TextViewerActivity activity;

        TextSettingsListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            AppSettings settings = AppSettings.getInstance();
            int level = settings.getFontSizeLevel();
            int spacing = settings.getLineSpacing();
            int id = v.getId();
            // Day and night work the same way as the menu lamp: they need only a scheme change,
            // not a new layout.
            if (id == R.id.day_night) {
                settings.setDayMode(!settings.isDayMode());
                activity.panelListener.onChangeKind(
                        com.baidu.shucheng91.bookread.text.textpanel.PanelChangeListener.ChangeKind.SCHEMECHANGE);
                return;
            }
            com.baidu.shucheng91.bookread.text.textpanel.PanelChangeListener.ChangeKind kind;
            // Example: level 28 with font larger stays 28. Line spacing moves in steps of 2, so 40
            // with larger stays 40.
            if (id == R.id.font_smaller || id == R.id.font_larger) {
                level = Math.max(0, Math.min(MAX_FONT_LEVEL,
                        level + (id == R.id.font_larger ? 1 : -1)));
                kind = com.baidu.shucheng91.bookread.text.textpanel.PanelChangeListener.ChangeKind.TEXTSIZECHANGE;
            } else {
                spacing = Math.max(0, Math.min(MAX_LINE_SPACING,
                        spacing + (id == R.id.spacing_larger ? 2 : -2)));
                kind = com.baidu.shucheng91.bookread.text.textpanel.PanelChangeListener.ChangeKind.LINESPACECHANGE;
            }
            // The new values are stored before the listener re-lays the chapter, which reads them
            // from the settings.
            settings.setTextLayout(level, spacing);
            activity.panelListener.onChangeKind(kind);
        }
    }

    /** The button of the start-of-chapter bar: goes to the previous chapter or file. */
    static final class PreviousJumpListener implements View.OnClickListener {
        final TextViewerActivity activity;

        PreviousJumpListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The start-of-chapter bar hides before the previous chapter or file opens.
            activity.hideJumpHead();
            gotoPreviousPage(activity);
        }
    }

    static final class SearchCloseListener implements View.OnClickListener {
        final TextViewerActivity activity;

        SearchCloseListener(TextViewerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.closeSearch();
        }
    }
}
