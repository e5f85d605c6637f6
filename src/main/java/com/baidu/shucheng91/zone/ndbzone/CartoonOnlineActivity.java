/*
 * Shows an online comic one page at a time: it works out which magazine to open from the launch
 * intent and the download and history databases, then asks chapterLoader for page images and
 * decodes them from local or temporary files. Three ImageViews hold the previous, current and next
 * page, and each carries a PageTag under view tag key -1000 that records which page it holds and
 * its size. dispatchTouchEvent turns drags, pinches and taps into panning, zooming, page swipes
 * and slide animations, while page turns go through requestPage behind a loading dialog and the
 * static show helpers swap the result in. fitToScreen recentres a view and rewrites the shared
 * imageMatrix, imageScale, zoomState and edge flags, so those fields describe whichever view was
 * fitted last. On pause the reading position is written to both databases, and a free orientation
 * is pinned to the current screen orientation.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.baidu.shucheng91.bookread.ndb.ui.ChapterListDialog;
import com.baidu.shucheng91.bookread.ndb.control.TouchGestureHelper;
import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.baidu.shucheng91.common.SystemBarController;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.common.view.SeekBarHelper;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.payment.PurchaseHintActivity;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.nd.android.pandareaderlib.parser.ndb.ImageRotator;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.parser.ndb.record.MagazineRecord;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * Acts as click listener for the toolbar, lock panel, jump bar and rotate buttons, and as touch
 * listener for the three page views; that touch listener returns false, so the real gesture
 * handling happens in dispatchTouchEvent.
 */
public class CartoonOnlineActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Per-view record of the page a view holds, kept under view tag key -1000. A pageIndex of -1
     * means no page; width and height are the drawable's intrinsic size, and a zero in either
     * makes fitToScreen skip the view, which is how loadPage marks a page still being fetched.
     * scale, zoomState and the edge flags are copied in whenever the view is fitted.
     */
    public static final class PageTag {
        public int pageIndex = -1;
        public int width = 0;
        public int height = 0;
        public float scale = 0;
        public int zoomState = 0;
        public boolean atPrevEdge = false;
        public boolean atNextEdge = false;
    }

    private String bookId;
    private long magazineId;
    private String magazineName;
    /**
     * Set to 1 by previousPage, to 2 by nextPage, and to 3 or 4 when loadPage requests the
     * neighbour for the left or right view; it stays -1 until the first such request.
     */
    int loadDirection = -1;
    /**
     * Zero-based current page. resolveBook reads it back from the stored chapter index and onPause
     * saves it, so it carries over between sessions.
     */
    int pageIndex = 0;
    /**
     * Chapter start pages as decimal strings from the loader; findChapterIndex parses them and
     * expects them ascending.
     */
    ArrayList<String> pageNumbers;
    ArrayList<String> chapterNames;
    int pageCount = 0;
    /**
     * These references are swapped during a short swipe in dispatchTouchEvent, so centerImage
     * names the view that holds the current page rather than a fixed layout slot.
     */
    ImageView leftImage;
    ImageView centerImage;
    ImageView rightImage;
    /**
     * Set by fitToScreen: true when the fitted page's left (prev) or right (next) side lies on
     * screen, so a tap toward that side turns the page instead of panning further.
     */
    private boolean atPrevEdge = false;
    private boolean atNextEdge = false;
    /**
     * Armed on ACTION_DOWN when either edge flag is set, and consumed by the edge-tap check on
     * ACTION_UP.
     */
    private boolean edgeTapArmed = false;
    /**
     * True between showPageLoading and hideLoading; while it is set, onClick ignores clicks and
     * loadPage refuses to load.
     */
    private boolean loading = false;
    /**
     * Zoom band from fitToScreen: -1 when the page fits inside the screen, 1 when it overflows in
     * either direction, -3 when it is at most a quarter of the screen both ways, and 3 when it is
     * at least four times the screen either way. nextPage sets 0 for the ad. Positive values make
     * a one-finger drag pan instead of swipe.
     */
    int zoomState;
    AdView adView;
    /**
     * Ratio of displayed width to intrinsic width, recomputed by fitToScreen after every fit.
     */
    float imageScale;
    /**
     * Orientation mode passed to setOrientationSaved: the lock button stores 0 or 1, the unlock
     * button and onResume store 2, and onPause turns 2 into 0 for portrait or 1 for landscape.
     */
    private int savedOrientation = 0;
    /**
     * Static, so it outlives the instance; onConfigurationChanged sets it once the orientation
     * setting is 2, and it decides whether that method flashes the lock panel.
     */
    public static boolean orientationLocked = false;
    public static boolean enabled = true;
    View lockPanel = null;
    private ViewGroup rootLayout;
    private ViewGroup titleLayout;
    private ImageButton lockButton = null;
    private ImageButton unlockButton = null;
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    /**
     * Static and shared by all instances; onResume registers it only when the orientation setting
     * is not 2, and onPause unregisters it.
     */
    static SensorEventListener sensorListener = new ShakeListener();
    View jumpBar = null;
    SeekBar jumpSeekBar = null;
    TextView jumpLabel = null;
    private View rotateLayout = null;
    private View rotateLeft = null;
    private View rotateRight = null;
    private boolean suppressHistory = false;
    /**
     * Published in the static handlerHolder by onResume so static code can post to this activity;
     * onPause withdraws it.
     */
    Handler orientationHandler = new OrientationHandler(this);
    Timer lockTimer = null;
    Handler chapterHandler = new EmptyHandler(this);
    Handler pageHandler = new EmptyHandler(this);
    /** Hides the lock panel when a lock timer task fires. */
    Handler timerHandler = new LockHandler(this);
    Timer orientationTimer = null;
    static boolean orientationChecked = false;
    static boolean portraitMode = false;
    final Handler indicatorHandler = new Handler();
    final Runnable hideIndicatorRunnable = new HidePageIndicatorRunnable(this);
    private SystemBarController barController;
    /**
     * Accumulated rotation in degrees, a multiple of 90. loadPage and bindPage rotate every newly
     * decoded page by this amount, so turned pages keep the angle the reader chose.
     */
    private int rotation;
    private Matrix rotateMatrix;

    @Override
    public final BaseActivity.PageType getPageType() {
        return BaseActivity.PageType.cartoon_online;
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new PageSeekBarListener(this);
    /**
     * Supplies page urls, page counts and chapter tables, and is asked for pages through
     * requestPage.
     */
    ChapterLoader chapterLoader = new CartoonMessageHandler(this);
    Animation slideInFromLeft;

    Animation slideOutToLeft;
    Animation slideOutToRight;
    Animation slideInFromRight;
    /**
     * Attached to the incoming slide in animatePrevPage and animateNextPage, so they run when that
     * slide ends.
     */
    Animation.AnimationListener prevListener = new CartoonPrevPageListener(this);
    Animation.AnimationListener nextListener = new CartoonNextPageListener(this);

    /**
     * Holds at most one handler; sendMessage drops the message while none is set, as after
     * onPause.
     */
    static final class HandlerHolder {
        Handler handler = null;

        public final void sendMessage(int msg) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(msg);
            }
        }
    }
    static HandlerHolder handlerHolder = new HandlerHolder();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the lock is already engaged, a configuration change flashes the lock panel for
        // three seconds, offering to lock when the setting is 2 and to unlock otherwise. The old
        // Timer is cancelled first, so only one hide task is pending.
        if (orientationLocked) {
            if (this.settingHolder.getOrientation() == 2) {
                showLockPanel(true);
            } else {
                showLockPanel(false);
            }
            if (lockTimer != null) {
                lockTimer.cancel();
            }
            lockTimer = new Timer();
            lockTimer.schedule(new LockTimerTask(this), 3000L);
        }
        // Setting 2 arms the static lock flag, so the panel appears on the next configuration
        // change.
        if (this.settingHolder.getOrientation() == 2) {
            orientationLocked = true;
        }
        // The screen size may have changed, so the current page is recentred against the new
        // dimensions.
        fitToScreen(this.centerImage);
    }

    static void showUnlockPanel(CartoonOnlineActivity activity) {
        activity.showLockPanel(false);
    }

    /**
     * true shows the lock button and its label and hides the unlock pair; false does the reverse.
     * requestFocus moves key focus to the panel.
     */
    private void showLockPanel(boolean showPortrait) {
        ErrorLogger.debug("showLockPanel");
        this.lockPanel.setVisibility(View.VISIBLE);
        this.lockPanel.requestFocus();

        if (showPortrait) {
            this.lockButton.setVisibility(View.VISIBLE);
            this.findViewById(R.id.comic_text_lockorientation).setVisibility(View.VISIBLE);
            this.lockButton.setEnabled(true);
            this.unlockButton.setVisibility(View.GONE);
            this.findViewById(R.id.comic_text_unlockorientation).setVisibility(View.GONE);
        } else {
            this.unlockButton.setVisibility(View.VISIBLE);
            this.findViewById(R.id.comic_text_unlockorientation).setVisibility(View.VISIBLE);
            this.unlockButton.setEnabled(true);
            this.lockButton.setVisibility(View.GONE);
            this.findViewById(R.id.comic_text_lockorientation).setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any pending timer task and hides the panel; before onCreate has found the panel it
     * is null and the call does nothing.
     */
    static void hideLockPanel(CartoonOnlineActivity activity) {
        if (activity.lockPanel != null) {
            if (activity.lockTimer != null) {
                activity.lockTimer.cancel();
            }
            activity.lockPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Attached to barController in onCreate.
     */
    private SystemBarController.Listener overlayListener =
        new SystemBarListener(this);

    /**
     * Works out magazineId, magazineName, bookId and the starting page by trying the bookId extra,
     * then the serialized magazine extra, then the absolutePath extra; each later source is tried
     * only while magazineId is still at most 0. Returns false when no source yields a positive id,
     * and onCreate then finishes the activity. Without a bookId it then finds or creates the
     * download record for the comic's address.
     */
    private boolean resolveBook() {
        this.bookId = getIntent().getStringExtra("bookId");
        if (this.bookId != null) {
            // A download record supplies the path and saved page; without one the history table
            // (type 1) is tried. A non-comic address clears bookId, so the block further down
            // looks the book up by address.
            MagazineRecord book = DownloadDatabase.findByBookId(this.getBaseContext(), this.bookId);
            if (book == null) {
                HistoryDb historyDb = new HistoryDb();
                Cursor cursor = null;
                try {
                    historyDb.openDatabase();
                    // Column 0 holds the stored address and column 3 the saved page index.
                    cursor = historyDb.queryHistoryByBookAndType(bookId, 1);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String localPath = cursor.getString(0);
                        int chapterIndex = cursor.getInt(3);
                        NdbAddress address = new NdbAddress(localPath);
                        if (address.getType() == NdbAddress.TYPE_COMIC) {
                            magazineId = address.getId();
                            magazineName = address.getName();
                            pageIndex = chapterIndex;
                        } else {
                            bookId = null;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.e(ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    historyDb.closeDatabase();
                }
            } else {
                NdbAddress address = new NdbAddress(book.getPath());
                if (address.getType() == NdbAddress.TYPE_COMIC) {
                    magazineId = address.getId();
                    magazineName = address.getName();
                    pageIndex = book.getChapterIndex();
                } else {
                    bookId = null;
                }
            }
        }
        // Reached only when the bookId route produced no id.
        if (magazineId <= 0) {
            MagazineInfo issue = (MagazineInfo) this.getIntent()
                .getSerializableExtra("magazine");
            if (issue != null) {
                this.magazineId = CommonUtils.readLongSetting(issue.getId(), 0);
                this.magazineName = issue.getName();
                HistoryDb historyDb = new HistoryDb();
                Cursor cursor = null;
                try {
                    historyDb.openDatabase();
                    // History for this source is keyed by the magazine id as a string.
                    cursor = historyDb.queryHistoryByBookAndType(String.valueOf(magazineId), 1);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String localPath = cursor.getString(0);
                        int chapterIndex = cursor.getInt(3);
                        NdbAddress address = new NdbAddress(localPath);
                        if (address.getType() == NdbAddress.TYPE_COMIC) {
                            pageIndex = chapterIndex;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.e(ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    historyDb.closeDatabase();
                }
            }
        }
        // Last resort is the absolutePath extra; a non-comic address leaves magazineId at 0 and
        // the method returns false.
        if (magazineId <= 0) {
            String absolutePath = getIntent().getStringExtra("absolutePath");
            NdbAddress address = new NdbAddress(absolutePath);
            if (address.getType() == NdbAddress.TYPE_COMIC) {
                magazineId = address.getId();
                magazineName = address.getName();
            }
        }
        if (magazineId <= 0) {
            return false;
        }
        // With no download record yet, the comic address is built from the id and the trimmed
        // name, and the matching record is reused or inserted.
        if (bookId == null) {
            magazineName = (magazineName == null) ? null : magazineName.trim();
            String absolutePath = NdbAddress.build(NdbAddress.TYPE_COMIC, magazineId, magazineName);
            MagazineRecord book = DownloadDatabase.findByPath(getBaseContext(), absolutePath);
            // A new record is stamped with today's date in the app's date format and the page
            // found so far; insert returns the new bookId.
            if (book == null) {
                book = new MagazineRecord();
                book.setName(magazineName);
                book.setPath(absolutePath);
                book.initialize();

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                book.setDate(DateFormat.format(getString(R.string.date_format), cal).toString());
                book.setChapterIndex(pageIndex);

                bookId = DownloadDatabase.insert(this, book);
            } else {
                // An existing record takes its page from history and falls back to 0 when history
                // is missing or not a comic.
                bookId = book.getBookId();

                HistoryDb historyDb = new HistoryDb();
                Cursor cursor = null;
                try {
                    historyDb.openDatabase();
                    cursor = historyDb.queryHistoryByBookAndType(String.valueOf(magazineId), 1);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String localPath = cursor.getString(0);
                        int chapterIndex = cursor.getInt(3);
                        NdbAddress address = new NdbAddress(localPath);
                        if (address.getType() == NdbAddress.TYPE_COMIC) {
                            pageIndex = chapterIndex;
                        } else {
                            pageIndex = 0;
                        }
                    } else {
                        pageIndex = 0;
                    }
                } catch (Exception ex) {
                    ErrorLogger.e(ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    historyDb.closeDatabase();
                }
            }
            // An explicit chapter index from an action link overrides all of the above, but only
            // when it is all digits: "12" sets page 12, while "-1" or "12a" are ignored. A digit
            // string beyond int range makes parseInt throw.
            String chapterIndexString = getIntent().getStringExtra("ndaction_chapter_index");
            if (!TextUtils.isEmpty(chapterIndexString) && chapterIndexString.matches("\\d+")) {
                pageIndex = Integer.parseInt(chapterIndexString);
            }
        }
        return true;
    }

    /**
     * Shows the loading dialog and asks the loader for the current page again.
     */
    static void reloadCurrentPage(CartoonOnlineActivity activity) {
        activity.showPageLoading();
        activity.chapterLoader.requestPage(activity.pageIndex);
    }

    /**
     * Decodes the current page into centerImage from its local file, or from the temporary file
     * while it is not stored locally, and scales it to fit. Example: an 800x1600 page on a
     * 1080x1920 screen gives a width ratio of 1.35 and a height ratio of 1.2; the smaller ratio,
     * 1.2, wins, so the page becomes 960x1920 and fitToScreen then shifts it 60 pixels right to
     * centre it.
     */
    static void showCurrentPage(CartoonOnlineActivity activity) {
        ResourcePath path = FileResolver.resolve(activity.chapterLoader.getPageUrl(activity.pageIndex), 0L);
        String pagePath = path.isLocal ? path.localPath : path.tempPath;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_4444 stores two bytes per pixel instead of the four of ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeFile(pagePath, opts);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), bitmap);
        activity.imageWidth = bitmapDrawable.getIntrinsicWidth();
        activity.imageHeight = bitmapDrawable.getIntrinsicHeight();
        activity.centerImage.setImageDrawable(bitmapDrawable);

        int[] size = CommonUtils.getScreenSize();
        int height = size[1];
        int width = size[0];

        // The fit scale is applied on top of the view's current matrix.
        activity.imageMatrix.set(activity.centerImage.getImageMatrix());
        // Scale the page to fit inside the screen.
        activity.imageScale = ((float) width) / activity.imageWidth;
        float heightScale = ((float) height) / activity.imageHeight;
        if (activity.imageScale > heightScale) {
            activity.imageScale = heightScale;
        }
        activity.imageMatrix.postScale(activity.imageScale, activity.imageScale);
        activity.centerImage.setImageMatrix(activity.imageMatrix);

        PageTag tag = new PageTag();
        tag.pageIndex = activity.pageIndex;
        tag.height = activity.imageHeight;
        tag.width = activity.imageWidth;
        tag.scale = activity.imageScale;
        tag.zoomState = activity.zoomState;
        activity.centerImage.setTag(-1000, tag);
        activity.fitToScreen(activity.centerImage);

        // Once a page is shown, the counts and chapter tables are refreshed from the loader; the
        // seek bar spans 0 to pageCount - 1, for example 0..19 for 20 pages.
        activity.pageCount = activity.chapterLoader.getPageCount();
        activity.pageNumbers = activity.chapterLoader.getChapterStartPages();
        activity.chapterNames = activity.chapterLoader.getChapterNames();
        activity.jumpSeekBar.setMax(activity.pageCount - 1);
        activity.jumpSeekBar.setProgress(activity.pageIndex);
        activity.refreshPageInfo();
        activity.hideLoading();
        // The request to show contents is consumed once: clearing the extra stops later page loads
        // from opening the chapter list again.
        if (activity.getIntent().getBooleanExtra("ndaction_showdir", false)) {
            activity.getIntent().putExtra("ndaction_showdir", false);
            activity.onClick(activity.findViewById(R.id.main_comic_content));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The loading dialog goes up before anything else, so the first page request runs behind
        // it.
        this.showPageLoading();
        // Without a resolvable magazine the activity closes before any layout is set.
        if (!resolveBook()) {
            finish();
        } else {
            rootLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_comic, null);
            setContentView(rootLayout);

            titleLayout = (ViewGroup) this.findViewById(R.id.main_comic_titleLayout);

            centerImage = (ImageView) this.findViewById(R.id.imageView);
            leftImage = (ImageView) this.findViewById(R.id.imageViewLeft);
            rightImage = (ImageView) this.findViewById(R.id.imageViewRight);
            adView = (AdView) this.findViewById(R.id.adView);

            centerImage.setOnTouchListener(this);
            leftImage.setOnTouchListener(this);
            rightImage.setOnTouchListener(this);

            this.findViewById(R.id.main_comic_topbar_back)
                .setOnClickListener(this);
            this.findViewById(R.id.main_comic_content)
                .setOnClickListener(this);

            this.lockPanel = this.findViewById(R.id.comic_lockorientation_panel);
            this.lockButton = (ImageButton) this
                .findViewById(R.id.comic_button_lockorientation);
            this.lockButton.setOnClickListener(this);
            this.findViewById(R.id.comic_text_lockorientation)
                .setOnClickListener(this);
            this.unlockButton = (ImageButton) this
                .findViewById(R.id.comic_button_unlockorientation);
            this.unlockButton.setOnClickListener(this);
            this.findViewById(R.id.comic_text_unlockorientation)
                .setOnClickListener(this);

            this.jumpBar = this.findViewById(R.id.jumpbarlayout);
            this.jumpSeekBar = (SeekBar) this.findViewById(R.id.jump_seekbar);
            this.jumpLabel = (TextView) this.findViewById(R.id.jump_label);
            this.findViewById(R.id.jump_next).setOnClickListener(this);
            this.findViewById(R.id.jump_previous).setOnClickListener(this);
            this.findViewById(R.id.jump_previous).setOnClickListener(this);

            this.jumpSeekBar
                .setOnSeekBarChangeListener(this.seekListener);

            SeekBarHelper.applyStyle(jumpSeekBar);

            this.rotateLayout = this.findViewById(R.id.rotatelayout);
            this.rotateLeft = this.findViewById(R.id.rotate_left);
            this.rotateRight = this.findViewById(R.id.rotate_right);
            this.rotateLeft.setOnClickListener(this);
            this.rotateRight.setOnClickListener(this);

            // Full-width slides (RELATIVE_TO_SELF ±1.0) lasting 300 ms, with fill disabled so a
            // view returns to its laid-out position when its animation ends. showNextPage uses
            // slideInFromRight and slideOutToLeft; showPreviousPage uses slideInFromLeft and
            // slideOutToRight.
            this.slideInFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
            this.slideInFromLeft.setDuration(300);
            this.slideInFromLeft.setFillEnabled(false);
            this.slideOutToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
            this.slideOutToLeft.setDuration(300);
            this.slideOutToLeft.setFillEnabled(false);
            this.slideOutToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
            this.slideOutToRight.setDuration(300);
            this.slideOutToRight.setFillEnabled(false);
            this.slideInFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
            this.slideInFromRight.setDuration(300);
            this.slideInFromRight.setFillEnabled(false);

            // The listeners sit on the outgoing slides, so their callbacks fire as the old page
            // finishes leaving the screen.
            this.slideOutToRight
                .setAnimationListener(new PageFlipAnimationListener(this));

            this.slideOutToLeft
                .setAnimationListener(new PageSlideAnimationListener(this));

            // Start unzoomed; fitToScreen sets the real values once a page is shown.
            this.imageScale = 1;
            this.zoomState = 0;

            // The loader is configured before load starts it.
            this.chapterLoader.setBookName(this.magazineName);
            this.chapterLoader.setPrimevalUrl(this.getIntent()
                .getStringExtra("key_primeval_url"));
            this.chapterLoader.setChapterIndex(this.getIntent().getIntExtra("chapterIndex", 0));
            this.chapterLoader.load(magazineId, 2);

            // settingHolder has to be set here, because onResume and onConfigurationChanged read
            // the orientation and full-screen settings from it.
            settingHolder = AppSettings.getInstance();

            this.savedOrientation = this.settingHolder.getOrientation();
            setOrientationSaved(this.savedOrientation);

            // The chapter list opens immediately only when no page load is pending; otherwise
            // showCurrentPage opens it after the page arrives.
            boolean ndaction_showdir = this.getIntent().getBooleanExtra("ndaction_showdir", false);
            if (ndaction_showdir && !this.loading) {
                this.onClick(this.findViewById(R.id.main_comic_content));
                this.getIntent().putExtra("ndaction_showdir", false);
            }

            // Attaching the system-bar controller may fail; barController then stays null, and
            // showControls and hideControls skip it.
            try {
                this.barController = SystemBarController.attach(this);
                this.barController.setListener(this.overlayListener);
                this.barController.setViews(new View[] { this.titleLayout });
            } catch (Throwable e) {
                ErrorLogger.e(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adView != null) {
            this.adView.release();
        }
        if (this.barController != null) {
            @SuppressWarnings("unused")
            SystemBarController barController = this.barController;
        }
    }

    /**
     * The title is "name/chapter" from buildTitle, and the counter is one-based: pageIndex 4 of 20
     * pages reads "5/20".
     */
    final void refreshPageInfo() {
        TextView title = (TextView) this.findViewById(R.id.main_comic_topbar_title);
        title.setText(buildTitle());

        title = (TextView) this.findViewById(R.id.page_info);
        title.setText(new StringBuilder(String.valueOf(String.valueOf(pageIndex + 1))).append("/").append(pageCount).toString());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen flags are reapplied only while the title bar is hidden, so resuming with the
        // controls shown leaves the system bars as they are.
        if (this.titleLayout == null || this.titleLayout.getVisibility() != View.VISIBLE) {
            if (this.settingHolder.isFullScreen()) {
                WindowManager.LayoutParams param = getWindow().getAttributes();
                param.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(param);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams param = getWindow().getAttributes();
                param.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(param);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
        // With orientation setting 2 the saved mode becomes 2 whatever the current orientation.
        // Otherwise the accelerometer listener is registered and this activity's handler is
        // published for it.
        if (this.settingHolder.getOrientation() == 2) {
            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == 1 && this.savedOrientation == 1) {
                this.savedOrientation = 2;
                setOrientationSaved(2);
            } else if (orientation == 2 && this.savedOrientation == 0) {
                this.savedOrientation = 2;
                setOrientationSaved(2);
            } else {
                this.savedOrientation = 2;
                setOrientationSaved(2);
            }
        } else {
            this.sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            this.sensor =
                this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.sensorManager
                .registerListener(sensorListener,
                    this.sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            handlerHolder.handler = this.orientationHandler;
        }
    }

    /**
     * The loading flag makes repeated calls show or dismiss the dialog only once.
     */
    final void showPageLoading() {
        if (!this.loading) {
            this.loading = true;
            this.showDialogWithCount(false, 0);
        }
    }

    public final void hideLoading() {
        if (this.loading) {
            this.loading = false;
            this.dismissDialog();
        }
    }

    /**
     * Finds the chapter containing pageIndex from the chapter start pages, which are assumed
     * ascending. For example, with starts ["0","10","25"], page 12 gives 1, page 10 gives 1 and
     * page 30 gives 2. A
     * non-numeric entry throws NumberFormatException.
     */
    private int findChapterIndex() {
        if (this.pageNumbers != null) {
            for (int i = 0; i < this.pageNumbers.size(); i++) {
                if (this.pageIndex <= Integer.parseInt(this.pageNumbers.get(i))) {
                    // Example: with starts ["5","10"], page 3 stops at i = 0 and returns -1, which
                    // buildTitle treats as no chapter and the chapter list treats as its first
                    // entry.
                    if (this.pageIndex != Integer.parseInt(this.pageNumbers.get(i))) {
                        return i - 1;
                    }
                    return i;
                }
            }
        }
        // Returns -1 when the list is null or empty; a page after the last start page is in the
        // last chapter.
        return this.pageNumbers == null ? -1 : this.pageNumbers.size() - 1;
    }

    /**
     * Gives "magazine/chapter", or just the magazine name when there is no chapter index or no
     * name list.
     */
    private String buildTitle() {
        int index = findChapterIndex();
        if (index == -1 || this.chapterNames == null) return this.magazineName;
        return new StringBuilder(String.valueOf(this.magazineName)).append("/").append(this.chapterNames.get(index)).toString();
    }

    /**
     * Maps menu item ids to actions: 1 goes to the previous page, 2 to the next page, 9 opens the
     * chapter list and 10 rotates all three views by 90 degrees, while 8 is consumed with no
     * action. Any other id returns false, so the item is reported as not handled.
     */
    private boolean performAction(int action) {
        switch (action) {
            case 1: {
                previousPage();
            } break;
            case 2: {
                nextPage();
            } break;
            case 8:
                break;
            case 9: {
                // A page before the first chapter start (-1) selects the first chapter in the
                // dialog.
                int index = findChapterIndex();
                if (index == -1) {
                    index++;
                }

                int size = chapterNames.size();

                String[] chapters = new String[size];
                for (int i = 0; i < size; i++) {
                    chapters[i] = this.chapterNames.get(i);
                }

                ChapterListDialog.show(this, chapters, index, new ChapterSelectListener(this));
            } break;
            case 10: {
                // This path shares the rotation counter with rotate(), so pages loaded afterwards
                // turn by the combined angle; at each full turn the counter and rotateMatrix are
                // cleared.
                rotation += 90;
                if (rotation % 360 == 0) {
                    rotation = 0;
                    rotateMatrix = null;
                } else {
                    rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(rotation);
                }
                ErrorLogger.debug(Integer.valueOf(rotation));

                // Each view's drawable is replaced by its rotated copy, so the side pages turn as
                // well.
                centerImage.setImageDrawable(ImageRotator.rotate(centerImage.getDrawable()));
                leftImage.setImageDrawable(ImageRotator.rotate(leftImage.getDrawable()));
                rightImage.setImageDrawable(ImageRotator.rotate(rightImage.getDrawable()));
            } break;
            default: {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return performAction(item.getItemId());
    }

    @Override
    protected void onPause() {
        // Sensor callbacks are stopped and the static handler detached first, so nothing posts to
        // this activity while it is paused.
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(sensorListener,
                this.sensor);
            this.sensorManager = null;
            this.sensor = null;
        }
        handlerHolder.handler = null;
        super.onPause();

        // Any failure while saving progress is logged and skipped, so onPause still reaches the
        // orientation step.
        if (!this.suppressHistory) {
            try {
                int chapterIndex = pageIndex;

                // The download record is updated only when a bookId exists and the page is
                // non-negative.
                if (bookId != null && chapterIndex >= 0) {
                    DownloadDatabase.updateProgress(this, bookId, chapterIndex, buildTitle());
                }

                String remoteAddress = NdbAddress.build(NdbAddress.TYPE_COMIC, magazineId, magazineName);
                String title = this.buildTitle();
                int chapter = pageIndex;
                // The percent is stored in tenths of a percent: page index 4 of 20 gives 5/20 =
                // 0.25, saved as 250; with no pages it is 0.
                float percent = pageCount > 0 ? ((float) (chapter + 1)) / pageCount : 0;
                HistoryDb db = new HistoryDb();
                db.openDatabase();
                // The earlier history entry for this address is marked deleted and a fresh one is
                // saved.
                db.markHistoryDeleted(remoteAddress);
                BookDetail book = new BookDetail();
                book.setAbsolutePath(remoteAddress);
                book.setOffset(0L);
                book.setChapterName(title);
                book.setPercent((int) (percent * 1000));
                book.setReadTime(System.currentTimeMillis());
                book.setChapterIndex(chapter);
                book.setLastChapterIndex(chapter);
                book.setPageIndex(chapter);

                // The source link is rewritten to a canonical form: for "name(arg)" with '(' after
                // the first character and a later ')', the argument is normalized and quoted,
                // giving "name('arg')". A string without such parentheses, or one starting with
                // '(', is normalized whole.
                String ndbzoneUrl = this.getIntent().getStringExtra("key_primeval_url");

                int start = ndbzoneUrl == null ? -1 : ndbzoneUrl.indexOf('(');
                if (start > 0) {
                    int end = ndbzoneUrl.lastIndexOf(')');
                    if (end > start) {
                        String cmd = ndbzoneUrl.substring(0, start).trim();
                        String arg = UrlUtils.normalize(ndbzoneUrl.substring(start + 1, end).trim());
                        ndbzoneUrl = new StringBuilder(String.valueOf(cmd))
                            .append("('").append(arg).append("')").toString();
                    }
                } else if (ndbzoneUrl != null) {
                    ndbzoneUrl = UrlUtils.normalize(ndbzoneUrl);
                }

                // The id comes from the link's id= or bookid= parameter, or "" when there is no
                // link.
                String id = ndbzoneUrl == null ? "" : parseIdParam(ndbzoneUrl);
                book.setActionUrl(ndbzoneUrl);
                book.setBookId(id);
                // The action type follows the first matching action name in the listed order; it
                // is -1 when the link is null, empty or names none of them.
                int contentType = -1;
                if (!(ndbzoneUrl == null || ndbzoneUrl.equals(""))) {
                    if (ndbzoneUrl.contains("ndaction:readonline")) {
                        contentType = 0;
                    } else if (ndbzoneUrl.contains("ndaction:readcomic")) {
                        contentType = 1;
                    } else if (ndbzoneUrl.contains("ndaction:readbook")) {
                        contentType = 2;
                    } else if (ndbzoneUrl.contains("ndaction:readmag")) {
                        contentType = 3;
                    }
                }
                book.setActionType(contentType);
                book.setBookType(1);
                db.saveHistory(book);
                db.closeDatabase();
            } catch (Throwable ex) {
                ErrorLogger.e(ex);
            }
        }
        // A free orientation (2) is pinned to the orientation the screen is in now, recording 0
        // for portrait or 1 for landscape; any other reported orientation leaves it at 2.
        if (this.savedOrientation == 2) {
            final int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.savedOrientation = 0;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.savedOrientation = 1;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 4101 is the purchase prompt started by nextPage. On RESULT_OK the loader's chapter
            // file is deleted; the activity closes whatever the result.
            case 4101: {
                if (resultCode == RESULT_OK) {
                    File chaptersFile = new File(FileResolver.getAbsolutePath(chapterLoader.getRelativePath()));
                    if (chaptersFile.exists()) {
                        chaptersFile.delete();
                    }
                }
                this.finish();
            } break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled keys return true, so the system does not also act on them; the volume keys turn
        // pages only when no dialog is showing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (!this.isDialogShowing()) {
                    performAction(1);
                }
            } break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (!this.isDialogShowing()) {
                    performAction(2);
                }
            } break;
            // Key code 4 is the Android back key.
            case 4: {
                this.finish();
            } break;
            // The menu key toggles the controls, judged by whether the title bar is visible.
            case KeyEvent.KEYCODE_MENU: {
                if (!this.isDialogShowing()) {
                    if (this.titleLayout.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls();
                    }
                }
            } break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a page is loading.
        if (this.loading)
            return;
        switch (v.getId()) {
            case R.id.main_comic_topbar_back: {
                this.finish();
            } break;
            case R.id.main_comic_content: {
                // A chapter index of -1 selects the first entry; an empty chapter list shows a
                // short toast (duration 0) instead of the dialog.
                int index = findChapterIndex();
                if (index == -1) {
                    index++;
                }

                int size = chapterNames.size();

                if (size == 0) {
                    Toast.makeText(this, R.string.no_contents, 0).show();
                    break;
                }

                String[] chapters = new String[size];
                for (int i = 0; i < size; i++) {
                    chapters[i] = this.chapterNames.get(i);
                }

                ChapterListDialog.show(this, chapters, index, new ChapterProgressListener(this));
            } break;
            case R.id.comic_button_lockorientation:
            case R.id.comic_text_lockorientation: {
                // Configuration orientation 2 is landscape, so locking stores 1 in landscape and 0
                // otherwise; the unlock option then shows for three seconds before RefreshTask
                // runs.
                setOrientationSaved(getResources().getConfiguration().orientation != 2 ? 0 : 1);
                this.showLockPanel(false);
                if (lockTimer != null) {
                    ErrorLogger.debug("lock_timer != null");
                    lockTimer.cancel();
                }
                lockTimer = new Timer();
                lockTimer.schedule(new RefreshTask(this), 3000L);
            } break;
            case R.id.comic_button_unlockorientation:
            case R.id.comic_text_unlockorientation: {
                // Unlocking stores 2 and shows the lock option for three seconds before
                // DelayedRefreshTask runs.
                setOrientationSaved(2);
                this.showLockPanel(true);
                if (lockTimer != null) {
                    lockTimer.cancel();
                }
                lockTimer = new Timer();
                lockTimer.schedule(new DelayedRefreshTask(this), 3000L);
            } break;
            case R.id.jump_previous : {
                this.previousPage();
            } break;
            case R.id.jump_next : {
                this.nextPage();
            } break;
            case R.id.rotate_left: {
                rotate(true);
            } break;
            case R.id.rotate_right: {
                rotate(false);
            } break;
        }
    }

    /**
     * The rotation counter moves by 90 per press and wraps to 0 at any multiple of 360: four left
     * presses give -90, -180, -270, then 0. Only centerImage turns now; the side pages take the
     * angle when they are next loaded.
     */
    private void rotate(boolean left) {
        if (left) {
            rotation -= 90;
        } else {
            rotation += 90;
        }

        if (Math.abs(rotation) % 360 == 0) {
            rotation = 0;
        }

        if (left) {
            applyRotation(centerImage, -90);
        } else {
            applyRotation(centerImage, 90);
        }
    }

    /**
     * Replaces the view's drawable with a copy rotated by the given angle and refits it from an
     * identity matrix, which drops earlier pan offsets. The new scale is the smaller of the width
     * and height ratios, capped at the scale before rotating: an 800x1600 page at 1.2 on 1080x1920
     * turns into 1600x800, whose fit of 0.675 is kept; had the reader zoomed out to 0.5, 0.5 would
     * be kept.
     */
    private void applyRotation(ImageView imageView, int rotation) {
        Drawable drawable = rotateDrawable(imageView.getDrawable(), rotation);
        // A null result means the view had no drawable, so there is nothing to rotate.
        if (drawable == null) return;
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

        float previousScale = this.imageScale;

        imageWidth = bitmapDrawable.getIntrinsicWidth();
        imageHeight = bitmapDrawable.getIntrinsicHeight();

        imageView.setImageDrawable(drawable);

        int[] size = CommonUtils.getScreenSize();
        int height = size[1];
        int width = size[0];

        Matrix m = new Matrix();
        this.imageMatrix.set(m);

        this.imageScale = ((float) width) / imageWidth;
        float newScale = ((float) height) / imageHeight;

        if (this.imageScale > newScale) {
            this.imageScale = newScale;
        }

        // Never zoom in beyond the scale used before rotating.
        if (this.imageScale > previousScale) {
            this.imageScale = previousScale;
        }

        this.imageMatrix.postScale(this.imageScale, this.imageScale);
        imageView.setImageMatrix(this.imageMatrix);

        PageTag tag = new PageTag();
        tag.pageIndex = this.pageIndex;
        tag.height = imageHeight;
        tag.width = imageWidth;
        tag.scale = this.imageScale;
        tag.zoomState = this.zoomState;
        imageView.setTag(-1000, tag);

        fitToScreen(imageView);
    }

    /**
     * Makes a rotated, filtered copy of a bitmap drawable's bitmap and wraps it in a new
     * BitmapDrawable, leaving the source bitmap untouched. Null and non-bitmap drawables come back
     * unchanged.
     */
    private Drawable rotateDrawable(Drawable drawable, int rotation) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            drawable = new BitmapDrawable(getResources(), bitmap);
        }

        return drawable;
    }

    /**
     * Finger spacing at the previous pinch step; each move scales by the ratio of the new spacing
     * to this one.
     */
    private float lastSpan;
    /**
     * Set once a second finger starts a pinch; until the next ACTION_DOWN it suppresses drags, tap
     * zones and edge taps.
     */
    private boolean multiTouched;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gesture tracking sees every event before children or the code below consume it.
        TouchGestureHelper.track(ev);

        // Children get the event first; only events they leave unconsumed reach the gesture logic.
        if (super.dispatchTouchEvent(ev)) {
            return true;
        } else if (this.isDialogShowing() && this.released) {
            return true;
        } else if (this.released && (ev.getAction() & 0xFF) != MotionEvent.ACTION_DOWN) {
            return true;
        } else {
            // Masking with 0xFF strips the pointer index bits and leaves the action code.
            switch (ev.getAction() & 0xFF) {
                // A new gesture resets the per-gesture state and snapshots the current matrix,
                // which pan and pinch then modify.
                case MotionEvent.ACTION_DOWN: {
                    this.released = false;
                    this.touchMode = 1;
                    this.imageMatrix.set(this.centerImage.getImageMatrix());
                    this.downPoint.set(ev.getX(), ev.getY());

                    this.moved = false;
                    this.multiTouched = false;

                    this.lastDx = 0;
                    this.lastDy = 0;

                    this.pageSwiping = false;

                    // Edge taps are armed only when the page already shows one of its sides.
                    if (this.atPrevEdge || this.atNextEdge) {
                        this.edgeTapArmed = true;
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    this.released = true;

                    // Resolution runs only in one-finger mode; a pinch has already returned
                    // touchMode to 1 on pointer-up, so multiTouched is what stops it from counting
                    // as a tap.
                    if (touchMode == 1) {
                        touchMode = 0;
                        // A swipe is resolved by horizontal travel against a quarter of the view
                        // width. With a 1080-wide view the limit is 270: +300 animates to the
                        // previous page, -300 to the next, and a shorter drag slides the starting
                        // page back in.
                        if (pageSwiping) {
                            if (ev.getX() - downPoint.x > centerImage.getWidth() >> 2) {
                                animatePrevPage();
                            } else if (Math.abs(ev.getX() - downPoint.x) > centerImage.getWidth() >> 2) {
                                animateNextPage();
                            } else if (ev.getX() - downPoint.x > 0) {
                                if (this.pageIndex <= 0) {
                                    return true;
                                }
                                ImageView view = centerImage;
                                centerImage = leftImage;
                                leftImage = rightImage;
                                rightImage = view;
                                this.pageIndex--;

                                animateNextPage();
                            } else {
                                if (this.pageIndex >= this.pageCount) {
                                    return true;
                                }
                                ImageView view = centerImage;
                                centerImage = rightImage;
                                rightImage = leftImage;
                                leftImage = view;
                                this.pageIndex++;

                                animatePrevPage();
                            }
                            return true;
                        }
                        // An armed edge tap that TouchGestureHelper reports as pending turns the
                        // page only when its direction matches a visible edge; a pending tap ends
                        // the gesture even when no edge matched.
                        if (edgeTapArmed && !multiTouched) {
                            edgeTapArmed = false;
                            if (TouchGestureHelper.hasPendingTap()) {
                                if (TouchGestureHelper.isDirection(View.FOCUS_LEFT)) {
                                    if (atPrevEdge) {
                                        this.performAction(1);
                                        TouchGestureHelper.reset();
                                    }
                                } else if (TouchGestureHelper.isDirection(View.FOCUS_RIGHT)) {
                                    if (atNextEdge) {
                                        this.performAction(2);
                                        TouchGestureHelper.reset();
                                    }
                                }
                                return true;
                            }
                        }
                        // Plain tap zones by rootLayout width: at 1080 pixels, x below 270 goes
                        // back, x above 810 goes forward, and anything in between toggles the
                        // controls.
                        if (!moved) {
                            if (!multiTouched) {
                                if (ev.getX() < rootLayout.getWidth() >> 2) {
                                    this.performAction(1);
                                    TouchGestureHelper.reset();
                                } else if (ev.getX() > rootLayout.getWidth() - (rootLayout.getWidth() >> 2)) {
                                    this.performAction(2);
                                    TouchGestureHelper.reset();
                                } else if (this.titleLayout.getVisibility() == View.VISIBLE) {
                                    this.hideControls();
                                } else {
                                    this.showControls();
                                }
                            }
                        }
                    }
                } break;
                case MotionEvent.ACTION_MOVE: {
                    // Dragging is disabled while the jump bar is shown.
                    boolean jumpBarVisible = this.jumpBar != null && this.jumpBar.getVisibility() == View.VISIBLE;

                    if (jumpBarVisible) {
                        return true;
                    } else if (this.touchMode == 2) {
                        if (this.adView.getVisibility() == View.VISIBLE) {
                            return true;
                        }

                        float span = TouchGestureHelper.spacing(ev);

                        if (!(span > 5)) return true;

                        float newScale = span / this.lastSpan;
                        if (newScale > 1.0f && this.zoomState >= 3
                                || newScale < 1.0f && this.zoomState <= -3) {
                            return true;
                        } else if (newScale > 2.0f) {
                            newScale = 2.0f;
                        } else if (newScale < 0.5f) {
                            newScale = 0.5f;
                        }
                        this.imageMatrix.postScale(newScale,
                            newScale,
                            this.pinchCenter.x,
                            this.pinchCenter.y);

                        // Only an applied step updates lastSpan, so a refused step is measured
                        // again from the old spacing.
                        this.lastSpan = span;

                        this.centerImage.setImageMatrix(this.imageMatrix);
                        this.fitToScreen(this.centerImage);
                    } else if (this.touchMode == 1) {
                        if (this.multiTouched)
                            return true;
                        // A drag counts only once the finger is more than 20 pixels from the down
                        // point on either axis.
                        if (!this.moved) {
                            if (Math.abs(ev.getX() - this.downPoint.x) > 20
                                || Math.abs(ev.getY() - this.downPoint.y) > 20) {
                                this.moved = true;
                            }
                        }
                        if (!this.moved)
                            return true;
                        float dx = ev.getX() - this.downPoint.x;
                        float dy = ev.getY() - this.downPoint.y;
                        // A page larger than the screen pans by the change since the previous
                        // move, and fitToScreen then pulls it back against the screen edges.
                        if (this.zoomState > 0) {
                            this.imageMatrix.postTranslate(dx - this.lastDx, dy
                                - this.lastDy);
                            centerImage.setImageMatrix(this.imageMatrix);
                            fitToScreen(this.centerImage);
                        } else if (this.adView.getVisibility() != View.VISIBLE){
                            if (-dx < 0) {
                                PageTag tag = (PageTag) leftImage.getTag(-1000);
                                if (tag == null || tag.pageIndex != pageIndex - 1) {
                                    this.pageSwiping = false;
                                    if (!loadPage(this.pageIndex - 1, leftImage, 3)) {
                                        return false;
                                    }
                                    leftImage.setImageMatrix(this.imageMatrix);
                                    this.fitToScreen(this.leftImage);
                                    leftImage.scrollTo(-leftImage.getWidth(), 0);
                                }

                                this.pageSwiping = true;

                                int[] screen = CommonUtils.getScreenSize();
                                int screenWidth = screen[0];
                                // The incoming page sits beside the centre page and moves with the
                                // finger: on a 1080-wide screen with dx 200, leftImage scrolls to
                                // 880 while centerImage scrolls to -200.
                                leftImage.scrollTo(screenWidth + (int) (-dx), 0);
                                leftImage.setVisibility(View.VISIBLE);
                                rightImage.setVisibility(View.INVISIBLE);
                            } else {
                                PageTag tag = (PageTag) rightImage.getTag(-1000);
                                if (tag == null || tag.pageIndex != pageIndex + 1) {
                                    this.pageSwiping = false;
                                    if (!loadPage(this.pageIndex + 1, rightImage, 4)) {
                                        return false;
                                    }
                                    rightImage.setImageMatrix(this.imageMatrix);
                                    this.fitToScreen(this.rightImage);
                                    rightImage.scrollTo(-rightImage.getWidth(), 0);
                                }

                                this.pageSwiping = true;

                                int[] screen = CommonUtils.getScreenSize();
                                int screenWidth = screen[0];
                                rightImage.scrollTo((int) (-dx) - screenWidth, 0);
                                rightImage.setVisibility(View.VISIBLE);
                                leftImage.setVisibility(View.INVISIBLE);
                            }
                            this.centerImage.scrollTo((int) (-dx), 0);
                        }
                        // The last offsets let the next move pan by the difference only.
                        this.lastDx = dx;
                        this.lastDy = dy;
                    }
                } return true;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A second finger starts a pinch only during an unswiped one-finger gesture
                    // with the fingers more than 5 pixels apart; the zoom centre is the midpoint
                    // of the first two pointers.
                    this.lastSpan = TouchGestureHelper.spacing(ev);
                    if (this.lastSpan > 5 && this.touchMode == 1 && !this.pageSwiping) {
                        this.pinchCenter
                            .set((ev.getX(0) + ev.getX(1)) / 2.0f,
                                (ev.getY(0) + ev.getY(1)) / 2.0f);
                        this.multiTouched = true;
                        this.touchMode = 2;
                    }
                    // Clearing moved makes a finger left down after the pinch cross the 20-pixel
                    // threshold again before it pans or swipes.
                    this.moved = false;
                } return true;
                case MotionEvent.ACTION_POINTER_UP: {
                    // Ending a pinch copies the zoomed matrix to any side view that holds a page,
                    // so a swipe shows the neighbours at the same zoom.
                    if (this.touchMode == 2) {
                        this.touchMode = 1;
                        if (rightImage.getTag(-1000) != null) {
                            rightImage.setImageMatrix(this.imageMatrix);
                            fitToScreen(rightImage);
                        }
                        if (leftImage.getTag(-1000) != null) {
                            leftImage.setImageMatrix(this.imageMatrix);
                            fitToScreen(leftImage);
                        }
                    }
                } break;
            }
            // Unhandled actions report the event as not consumed.
            return false;
        }
    }

    /**
     * Puts the given page into a side view. Returns false when the index is outside 0..pageCount-1
     * or a load is already running. A cached page is decoded, rotated by the current rotation and
     * fitted with the shared matrix; otherwise the page is requested, the direction is recorded in
     * loadDirection, the page beyond it is prefetched and the view is cleared. Either way the view
     * is tagged with the page index, so callers comparing tag.pageIndex do not request it again.
     */
    private boolean loadPage(final int pageIndex, ImageView image, final int direction) {
        if (pageIndex < 0 || pageIndex >= this.pageCount || this.loading) {
            return false;
        }
        ResourcePath path = FileResolver.resolve(this.chapterLoader.getPageUrl(pageIndex), 0L);
        String pagePath = path.isLocal ? path.localPath : path.tempPath;
        PageTag tag = new PageTag();
        tag.pageIndex = pageIndex;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeFile(pagePath, opts);
        if (bitmap != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) rotateDrawable(new BitmapDrawable(getResources(), bitmap), rotation);
            this.imageWidth = bitmapDrawable.getIntrinsicWidth();
            this.imageHeight = bitmapDrawable.getIntrinsicHeight();

            image.setImageDrawable(bitmapDrawable);
            image.setImageMatrix(this.imageMatrix);
            tag.height = this.imageHeight;
            tag.width = this.imageWidth;
            tag.scale = this.imageScale;
            tag.zoomState = this.zoomState;

            this.fitToScreen(image);
        } else {
            // The page is not cached yet: request it and prefetch its neighbour.
            this.showPageLoading();
            this.loadDirection = direction;
            this.chapterLoader.requestPage(pageIndex);
            // Prefetching continues in the direction of travel: with current page 5, loading 6
            // prefetches 7 and loading 4 prefetches 3.
            int index = pageIndex + 1;
            if (pageIndex < this.pageIndex) {
                index = pageIndex - 1;
            }
            // A failed neighbour lookup is only logged; the requested page stays pending.
            try {
                ResourcePath neighbourPath = FileResolver.resolve(this.chapterLoader.getPageUrl(index), 0L);
                if (!neighbourPath.isLocal && !neighbourPath.isLoading) {
                    ChapterLoader.preload(index);
                }
            } catch (Exception ex) {
                ErrorLogger.e(ex);
            }

            // Clearing the drawable keeps an old page from showing in this view while the
            // requested one loads.
            image.setImageDrawable(null);
        }

        image.setTag(-1000, tag);
        return true;
    }

    /**
     * Centres the page where it is smaller than the screen and otherwise moves it so that no gap
     * shows at an edge, then records the edge flags, scale and zoom band in the activity and in
     * the view's tag. Example on 1080x1920: a page mapped to 960x1920 at (0,0) moves 60 right,
     * both edges count as visible, zoomState becomes -1 and imageScale becomes 1.2 for an 800-wide
     * page.
     */
    private void fitToScreen(ImageView image) {
        Matrix m = image.getImageMatrix();
        PageTag tag = (PageTag) image.getTag(-1000);
        if (tag == null || tag.height == 0 || tag.width == 0)
            return;
        float[] lt = new float[] { 0.0f, 0.0f };
        float[] rb = new float[] { tag.width, tag.height };
        m.mapPoints(lt);
        m.mapPoints(rb);
        float dy = 0.0f;
        float dx = 0.0f;
        float mappedHeight = rb[1] - lt[1];
        float mappedWidth = rb[0] - lt[0];
        int[] screen = CommonUtils.getScreenSize();
        int screenHeight = screen[1];
        int screenWidth = screen[0];

        // Vertically, a page shorter than the screen is centred; otherwise a gap at the top or
        // bottom is closed, so a 2400-high page whose top sits at 100 moves up 100.
        if (mappedHeight < screenHeight) {
            dy = ((float) screenHeight - mappedHeight) / 2.0f - lt[1];
        } else if (lt[1] > 0) {
            dy = -lt[1];
        } else if (rb[1] < screenHeight) {
            dy = screenHeight - rb[1];
        }

        // Horizontally the same rules apply, and they also decide the edge flags: a wide page with
        // its left side on screen sets only atPrevEdge, and one with its right side on screen sets
        // only atNextEdge.
        if (mappedWidth < screenWidth) {
            atPrevEdge = true;
            atNextEdge = true;
            dx = ((float) screenWidth - mappedWidth) / 2.0f - lt[0];
        } else if (lt[0] > 0) {
            atPrevEdge = true;
            atNextEdge = false;
            dx = -lt[0];
        } else if (rb[0] < screenWidth) {
            dx = screenWidth - rb[0];
            atPrevEdge = false;
            atNextEdge = true;
        } else {
            atPrevEdge = false;
            atNextEdge = false;
        }

        this.imageScale = mappedWidth / tag.width;
        tag.scale = this.imageScale;
        tag.atNextEdge = atNextEdge;
        tag.atPrevEdge = atPrevEdge;

        // The band is 1 when the page is larger than the screen in either dimension, else -1. It
        // then becomes 3 at four times the screen in either dimension (width 4320 on a 1080
        // screen), or -3 at a quarter or less in both (270x480 or smaller on 1080x1920).
        if (mappedHeight > screenHeight || mappedWidth > screenWidth) {
            this.zoomState = 1;
        } else {
            this.zoomState = -1;
        }

        if (mappedHeight >= screenHeight << 2 || mappedWidth >= screenWidth << 2) {
            this.zoomState = 3;
        } else if (mappedHeight <= screenHeight >> 2 && mappedWidth <= screenWidth >> 2) {
            this.zoomState = -3;
        }
        tag.zoomState = this.zoomState;

        // The shared imageMatrix ends up as this view's matrix plus the correction, and later
        // drags and pinches continue from it.
        this.imageMatrix.set(m);
        this.imageMatrix.postTranslate(dx, dy);
        image.setImageMatrix(this.imageMatrix);
    }

    /**
     * The jump bar appears only with more than one page; its seek range is 0..pageCount-1 and its
     * label is one-based.
     */
    private void showControls() {
        if (this.pageCount > 1) {
            this.jumpSeekBar.setMax(this.pageCount - 1);
            this.jumpSeekBar.setProgress(this.pageIndex);
            this.jumpLabel.setText(new StringBuilder(String.valueOf(String.valueOf(this.pageIndex + 1))).append("/").append(pageCount).toString());
            this.jumpBar.setVisibility(View.VISIBLE);
        }
        this.rotateLayout.setVisibility(View.VISIBLE);
        if (this.barController != null) {
            this.barController.show(this.settingHolder.isFullScreen());
        }
    }

    final void hideControls() {
        this.jumpBar.setVisibility(View.GONE);
        this.jumpLabel.setVisibility(View.GONE);
        this.rotateLayout.setVisibility(View.GONE);
        if (this.barController != null) {
            this.barController.hide(this.settingHolder.isFullScreen());
        }
    }

    /**
     * Slides leftImage in from its drag position while centerImage slides out to the right;
     * prevListener runs when the left slide ends. With a 1080-wide view dragged 300 right (scrollX
     * -300), leftImage moves from -780 to 0 and centerImage from 0 to 780. Nothing happens on the
     * first page.
     */
    private void animatePrevPage() {
        if (this.pageIndex > 0) {
            PageTag tag = (PageTag) this.leftImage.getTag(-1000);
            if (tag == null || tag.pageIndex != pageIndex - 1) {
                loadPage(this.pageIndex - 1, this.leftImage, 3);
                // A page that has just been loaded is parked one width off screen before the
                // slide.
                this.leftImage.scrollTo(-this.leftImage.getWidth(), 0);
            }
            this.leftImage.setVisibility(View.VISIBLE);
            Animation animLeft = new TranslateAnimation(-this.centerImage.getScrollX() - this.centerImage.getWidth(),
                0,
                0,
                0);
            animLeft.setDuration(300);
            animLeft.setFillEnabled(true);
            Animation animCenter = new TranslateAnimation(0,
                this.centerImage.getScrollX() + this.centerImage.getWidth(),
                0,
                0);
            animCenter.setDuration(300);
            animCenter.setFillEnabled(true);
            animLeft.setAnimationListener(prevListener);
            this.leftImage.scrollTo(0, 0);
            this.leftImage.startAnimation(animLeft);
            this.centerImage.startAnimation(animCenter);
        }
    }

    /**
     * Mirrors animatePrevPage for the next page, with nextListener on the right slide: dragged 300
     * left (scrollX 300), centerImage goes from 0 to -780 and rightImage from 780 to 0. Past the
     * last page, loadPage returns false and rightImage keeps what it held.
     */
    private void animateNextPage() {
        PageTag tag = (PageTag) this.rightImage.getTag(-1000);
        if (tag == null || tag.pageIndex != this.pageIndex + 1) {
            loadPage(this.pageIndex + 1, this.rightImage, 4);
            this.rightImage.scrollTo(this.rightImage.getWidth(), 0);
        }
        this.rightImage.setVisibility(View.VISIBLE);
        Animation animCenter = new TranslateAnimation(0,
            this.centerImage.getScrollX()
                - this.centerImage.getWidth(),
            0,
            0);
        animCenter.setDuration(300);
        animCenter.setFillEnabled(true);
        Animation animRight = new TranslateAnimation(-this.centerImage.getScrollX()
            + this.centerImage
                .getWidth(),
            0,
            0,
            0);
        animRight.setDuration(300);
        animRight.setFillEnabled(true);
        animRight.setAnimationListener(nextListener);
        this.rightImage.scrollTo(0, 0);
        this.rightImage.startAnimation(animRight);
        this.centerImage.startAnimation(animCenter);
    }

    /** Loads the pages beside the current one into the side views, when they do not hold them. */
    final void loadNearbyPages() {
        // loadPage refuses while a load is running, so when the left page has to be fetched the
        // right one is not requested in the same call.
        PageTag tag = (PageTag) this.leftImage.getTag(-1000);
        if (tag == null || tag.pageIndex != this.pageIndex - 1) {
            loadPage(this.pageIndex - 1, this.leftImage, 3);
        }
        tag = (PageTag) this.rightImage.getTag(-1000);
        if (tag == null || tag.pageIndex != this.pageIndex + 1) {
            loadPage(this.pageIndex + 1, this.rightImage, 4);
        }
    }

    /** Shows a page chosen on the jump bar; the direction picks the slide. */
    final void jumpToPage(int page) {
        // pageIndex changes before the request, so saved progress and later refreshes already
        // refer to the new page while it loads.
        this.pageIndex = page;
        this.showPageLoading();
        this.chapterLoader.requestPage(page);
    }

    /**
     * Static entry point that binds a page to a given view.
     */
    static void loadPageInto(CartoonOnlineActivity activity, int pageIndex, ImageView image) {
        activity.bindPage(pageIndex, image);
    }

    /**
     * Decodes like loadPage, but unconditionally: there is no cache check, no loading guard and no
     * neighbour prefetch, and it also overwrites imageWidth and imageHeight.
     */
    private void bindPage(int pageIndex, ImageView image) {
        ResourcePath path = FileResolver.resolve(this.chapterLoader.getPageUrl(pageIndex), 0L);
        String pagePath = path.isLocal ? path.localPath : path.tempPath;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeFile(pagePath, opts);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) rotateDrawable(new BitmapDrawable(getResources(), bitmap), rotation);

        this.imageWidth = bitmapDrawable.getIntrinsicWidth();
        this.imageHeight = bitmapDrawable.getIntrinsicHeight();

        image.setImageDrawable(bitmapDrawable);
        image.setImageMatrix(this.imageMatrix);

        PageTag tag = new PageTag();
        tag.pageIndex = pageIndex;
        tag.height = this.imageHeight;
        tag.width = this.imageWidth;
        tag.scale = this.imageScale;
        tag.zoomState = this.zoomState;

        image.setTag(-1000, tag);

        this.fitToScreen(image);
    }

    /**
     * Completes a forward turn once the page is ready. With the ad on screen, the ad slides in and
     * the page view is hidden; otherwise the page is bound to rightImage and slides in while
     * centerImage slides out, and pageIndex moves to the given page. The page info, controls and
     * loading dialog are then updated.
     */
    static void showNextPage(CartoonOnlineActivity activity, int pageIndex) {
        if (activity.adView.getVisibility() == View.VISIBLE) {
            activity.adView.startAnimation(activity.slideInFromRight);
            activity.centerImage.setVisibility(View.GONE);
        } else {
            activity.bindPage(pageIndex, activity.rightImage);
            activity.rightImage.startAnimation(activity.slideInFromRight);
            activity.pageIndex = pageIndex;
            activity.centerImage.startAnimation(activity.slideOutToLeft);
        }
        activity.refreshPageInfo();
        activity.hideControls();
        activity.hideLoading();
    }

    /**
     * Backward counterpart: leaving the ad only hides it and shows the page view again, keeping
     * pageIndex, which matches previousPage not decrementing while the ad shows.
     */
    static void showPreviousPage(CartoonOnlineActivity activity, int pageIndex) {
        if (activity.adView.getVisibility() == View.VISIBLE) {
            activity.adView.setVisibility(View.GONE);
            activity.centerImage.setVisibility(View.VISIBLE);
        } else {
            activity.bindPage(pageIndex, activity.leftImage);
            activity.leftImage.startAnimation(activity.slideInFromLeft);
            activity.centerImage.startAnimation(activity.slideOutToRight);
            activity.pageIndex = pageIndex;
        }
        activity.refreshPageInfo();
        activity.hideControls();
    }

    private float lastDx = 0.0f;
    private float lastDy = 0.0f;
    private boolean pageSwiping = false;
    /**
     * Set on ACTION_UP; while it is true, events other than ACTION_DOWN are swallowed.
     */
    private boolean released = false;
    /**
     * 0 means idle, 1 one finger down, 2 pinching.
     */
    private int touchMode = 0;
    private boolean moved;
    PointF downPoint = new PointF();
    PointF pinchCenter = new PointF();
    int imageWidth = 0;
    int imageHeight = 0;
    /**
     * Working matrix shared by every view operation: fitToScreen, dragging and pinching all write
     * it, and loadPage and bindPage apply it to the views they fill.
     */
    protected Matrix imageMatrix = new Matrix();

    /**
     * Touches reach dispatchTouchEvent anyway, so this listener consumes nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Extracts the id from the link's parameters, using the ActionRequest's url when one parses
     * and the raw string otherwise, split on '&'. The first part that starts with id= or bookid=,
     * compared case-insensitively, wins, and its text after '=' is returned as written:
     * "a=1&ID=7&bookid=9" gives "7", and no match gives "".
     */
    private static String parseIdParam(String ndbzoneUrl) {
        NdAction.ActionRequest actionRequest = NdAction.ActionRequest.of(ndbzoneUrl);
        String url = actionRequest != null ? actionRequest.getUrl() : ndbzoneUrl;
        String[] params = url.split("&");
        for (int i = 0; i < params.length; i++) {
            if (params[i].toLowerCase(Locale.getDefault()).startsWith("id=")) {
                return params[i].substring("id=".length());
            }
            if (params[i].toLowerCase(Locale.getDefault()).startsWith("bookid=")) {
                return params[i].substring("bookid=".length());
            }
        }
        return "";
    }

    /**
     * On the first page only a toast shows. While the ad shows, the index is kept, so the request
     * reloads the last page.
     */
    private void previousPage() {
        if (this.pageIndex > 0) {
            if (this.adView.getVisibility() != View.VISIBLE) {
                this.pageIndex--;
            }
            this.showPageLoading();
            this.loadDirection = 1;
            this.chapterLoader.requestPage(pageIndex);
        } else {
            ToastUtil.show(R.string.first_page);
        }
    }

    /**
     * Three end cases follow the normal turn. With pageCount 20 and page index 19: with no ad
     * showing, a press shows the ad if one exists, otherwise a last-page toast; a press while the
     * ad shows opens the purchase prompt (request 4101) when the loader's pay code is neither
     * empty nor "0", otherwise it repeats the toast. Presses during a dialog are dropped before
     * the index changes.
     */
    private void nextPage() {
        if (this.pageIndex < this.pageCount - 1) {
            if (isDialogShowing())
                return;

            this.pageIndex++;
            this.showPageLoading();
            this.loadDirection = 2;
            this.chapterLoader.requestPage(pageIndex);
        } else if (this.adView.getVisibility() != View.VISIBLE
                && pageIndex == pageCount - 1) {
            if (this.adView.hasAd()) {
                this.adView.showAd();
                // The ad counts as having its left edge visible, so a left edge tap goes back, and
                // zoomState 0 stops drags from panning.
                this.atPrevEdge = true;
                this.zoomState = 0;
                this.hideControls();
            } else {
                ToastUtil.show(R.string.last_page);
            }
        } else if (!TextUtils.isEmpty(chapterLoader.getPayCode())
                && !"0".equals(chapterLoader.getPayCode())) {
            ToastUtil.show(R.string.last_page);

            Intent intent = new Intent(this, PurchaseHintActivity.class);
            intent.putExtra("code_des", chapterLoader.getDescription());
            intent.putExtra("code_payment_entity",
                    chapterLoader.getPaymentEntity());
            intent.putExtra("code_destine_relative_directory",
                    chapterLoader.getDestineDirectory());
            startActivityForResult(intent,
                    4101);
        } else if (this.adView.getVisibility() == View.VISIBLE){
            ToastUtil.show(R.string.last_page);
        }

        // Preload the page after the current one if it is not cached yet.
        int nextPageIndex = this.pageIndex + 1;
        if (nextPageIndex <= pageCount - 1) {
            ResourcePath path = FileResolver.resolve(chapterLoader.getPageUrl(nextPageIndex), 0L);
            if (!path.isLocal) {
                if (!path.isLoading) {
                    ChapterLoader.preload(nextPageIndex);
                }
            }
        }
    }

}
