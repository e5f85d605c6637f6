/*
 * Shows an online magazine one page at a time. onCreate resolves the magazine through
 * loadIntentData, starts the ChapterLoader and builds a LayerController stack: the thumbnail
 * container is the base, and the whole-page, ad, compose, image and text views can be stacked
 * above it. When a page arrives, onPageLoaded loads its PageData into the thumbnail view, replaces
 * the MagazinePageNavigator and may dispatch an event held in pendingPage. Touch, key and menu
 * input all end in onMenuAction, which either steps through the current page's layers with the
 * navigator or moves to another page through goToPage. Reading position, history rows and
 * bookmarks are all keyed by getMagazineKey and currentPage.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.EffectActivity;
import com.baidu.shucheng91.bookread.ndb.MagazineLayoutState;
import com.baidu.shucheng91.bookread.ndb.MagazineViewActivity;
import com.baidu.shucheng91.bookread.ndb.control.LayerController;
import com.baidu.shucheng91.bookread.ndb.control.TouchGestureHelper;
import com.baidu.shucheng91.bookread.ndb.effect.geom.TouchPoint;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.baidu.shucheng91.bookread.ndb.reader.page.MagazinePageNavigator;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.bookread.ndb.store.MagazineSettings;
import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.baidu.shucheng91.bookread.ndb.view.BaseLayerView;
import com.baidu.shucheng91.bookread.ndb.view.ComposeLayerView;
import com.baidu.shucheng91.bookread.ndb.view.ImageLayerView;
import com.baidu.shucheng91.bookread.ndb.view.TextLayerView;
import com.baidu.shucheng91.bookread.ndb.view.ThumbImageView;
import com.baidu.shucheng91.bookread.ndb.view.WholeModeView;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.common.view.SeekBarHelper;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.BookMark;
import com.baidu.shucheng91.payment.PurchaseHintActivity;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.NameUtils;
import com.baidu.shucheng91.util.NumberUtils;
import com.baidu.shucheng91.zone.ndaction.NdAction.ActionRequest;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.nd.android.pandareaderlib.parser.ndb.model.ChapterTitle;
import com.nd.android.pandareaderlib.parser.ndb.model.ComposeLayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.ImageLayerData;
import com.nd.android.pandareaderlib.parser.ndb.record.MagazineRecord;
import com.nd.android.pandareaderlib.parser.ndb.model.PageData;
import com.nd.android.pandareaderlib.parser.ndb.model.PageEvent;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.TextLayerData;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.TextCheckUtils;
import com.nd.android.pandareaderlib.util.cache.DiskCache;
import com.nd.android.pandareaderlib.util.cache.DiskCacheEntry;
import com.fenlatra.lite.dialog.builder.AlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MagazineOnlineActivity extends MagazineViewActivity {
    private ViewGroup rootLayout;

    private String bookId;
    private long magazineId;
    private String magazineName;
    /**
     * Created together with the activity, so it exists before onCreate configures and starts it.
     * goToPage still treats a null loader as a reason to stop and hide the loading indicator.
     */
    ChapterLoader chapterLoader = new MagazineMessageHandler(this);
    /** 当前页, 从0开始 */
    int currentPage;
    /**
     * While true, the previous and next actions (ids 4 and 5) only pop the top layer through
     * resetLayers instead of paging. showLayer also keeps a showing compose layer underneath a new
     * image layer. resetLayers and action 9 clear it.
     */
    boolean layerRefreshPending = false;
    /** 总页数 */
    int pageCount;
    /**
     * -1 means no pending event. onPageLoaded turns a value of 0 or more into an event from the
     * new page's navigator, then resets it to -1. Action 5 stores 0 when it leaves the last layer
     * of a page, and action 4 stores Integer.MAX_VALUE when it leaves the first one.
     */
    int pendingPage = -1;
    /**
     * Type code per page index. Type 3 marks the catalog page used by findCatalogPage and
     * goToPage. pageTypeAt reports 0 past the end, and whole mode is only used for type-0 pages.
     */
    int[] pageTypes;
    private Toast toast;

    /**
     * Screen offset of the thumbnail, subtracted from touch coordinates before thumbView.hitTest.
     * It must be filled in before a tap reaches onTouchEvent in thumbnail mode.
     */
    int[] thumbLocation;
    RelativeLayout thumbContainer;

    MagazinePageNavigator pageNavigator;

    private android.view.View.OnClickListener backClickListener = new MagazineClickListener(this);

    ThumbImageView thumbView;
    LayerController layerController;

    private WholeModeView wholeModeView;
    private ImageLayerView imageLayerView;
    private TextLayerView textLayerView;
    private ComposeLayerView composeLayerView;
    private AdView adView;
    private Animation entryAnimation;

    /**
     * One MagazineProgressCallback instance is shared by the thumbnail and by every full-page view
     * created in onCreate.
     */
    private ValueHolder<Integer> layerCallback;

    @Override
    public final BaseActivity.PageType getPageType() {
        return BaseActivity.PageType.magazine_online;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = (ViewGroup) View.inflate(this, com.melmemex.zhuishu.R.layout.main_ezine, null);
        setContentView(rootLayout);

        super.onCreate(savedInstanceState);

        // 读取启动参数
        if (!loadIntentData()) {
            Toast.makeText(getApplicationContext(),
                    "invalid parameter",
                    Toast.LENGTH_SHORT).show();
            finish();
            // The early exit resets MagazineLayoutState exactly as exitReading does, so no layout
            // values survive a rejected launch.
            MagazineLayoutState.reset();
            return;
        }
        // Screen size is stored in the shared layout state before any layer view is constructed
        // below.
        Display display = getWindowManager().getDefaultDisplay();
        MagazineLayoutState.screenWidth = display.getWidth();
        MagazineLayoutState.screenHeight = display.getHeight();

        // The loading indicator stays up until onPageLoaded, or the failure path of goToPage,
        // calls hideLoading.
        showLoading(false, 0);
        chapterLoader.setMagazineName(magazineName);
        // Name, start page and original URL are handed to the loader before start, so the first
        // request already uses the page restored by loadIntentData.
        chapterLoader.setStartPage(currentPage);
        chapterLoader.setPrimevalUrl(getIntent().getStringExtra("key_primeval_url"));
        chapterLoader.start(magazineId, 3);

        ViewGroup groupLayer = (ViewGroup) rootLayout.findViewById(com.melmemex.zhuishu.R.id.contentLayout);
        titleLayout = (ViewGroup) rootLayout.findViewById(com.melmemex.zhuishu.R.id.main_ezine_titleLayout);
        titleLayout.setOnClickListener(new MagazineEmptyClickListener(this));
        rootLayout.findViewById(com.melmemex.zhuishu.R.id.top_back).setOnClickListener(backClickListener);
        TextView title = (TextView) findViewById(com.melmemex.zhuishu.R.id.name_label);
        title.setText(magazineName);

        if (rootLayout != null) {
            rootLayout.setBackgroundColor(android.graphics.Color.WHITE);
        }

        thumbContainer = (RelativeLayout) View.inflate(this, com.melmemex.zhuishu.R.layout.thumb, null);

        thumbView = (ThumbImageView) thumbContainer.findViewById(com.melmemex.zhuishu.R.id.thumb);
        thumbView.initFitMode(settings.isFitWidth(), settings.isFitHeight());
        layerCallback = new MagazineProgressCallback(this);
        thumbView.setCallback(layerCallback);

        // 创建全页视图
        MagazineLoadCallback loadCallback = new MagazineLoadCallback(this);
        // Every full-page view gets the shared progress callback. The compose view, the whole-mode
        // view and the thumbnail also get the same MagazineLoadCallback.
        imageLayerView = new ImageLayerView(this);
        imageLayerView.setCallback(layerCallback);
        textLayerView = new TextLayerView(this);
        textLayerView.setCallback(layerCallback);
        composeLayerView = new ComposeLayerView(this);
        composeLayerView.setCallback(layerCallback);
        composeLayerView.setLayerCallback(loadCallback);
        wholeModeView = new WholeModeView(this);
        wholeModeView.setOnlineMode(true);
        wholeModeView.setCallback(layerCallback);
        wholeModeView.setLayerCallback(loadCallback);
        thumbView.setLayerCallback(loadCallback);
        adView = new AdView(this);
        adView.setCallback(layerCallback);

        // The menu view is placed in its own full-size layer inside the thumbnail container and
        // pinned to the bottom-right, so it overlays only the thumbnail layer.
        RelativeLayout menuLayer = new RelativeLayout(this);
        View menuView = createMenuView();
        menuLayer.addView(menuView, new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuView
                .getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        thumbContainer.addView(menuLayer, new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // 创建视图控制器
        layerController = new LayerController(groupLayer);
        // The thumbnail container is registered first among the layers; showLayer and
        // getCurrentLayerView compare against it to detect the base layer.
        layerController
                .addLayers(thumbContainer, wholeModeView, adView, composeLayerView,
                        imageLayerView, textLayerView);
        // Clearing the controller and then making only the thumbnail visible leaves it as the
        // single visible layer at start.
        layerController.clear();
        thumbContainer.setVisibility(View.VISIBLE);

        entryAnimation = AnimationUtils.loadAnimation(this,
                com.melmemex.zhuishu.R.anim.layer_entry);

        // Posted rather than run directly, so LayoutMeasureTask runs after onCreate returns and
        // the views have been attached.
        postInitialRender();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The ad view is released only if onCreate got far enough to create it; an early finish
        // leaves it null.
        super.onDestroy();
        if (adView != null) {
            adView.release();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resolves the magazine in one of three ways: a serialized "magazine" extra, a "bookId" extra,
     * or an "absolutePath" NdbAddress that must be of magazine type. It then finds or creates the
     * DownloadDatabase record and restores currentPage, first from the record or history row and
     * last from the "ndaction_chapter_index" extra. Returns false when the path is not a magazine
     * address, or when no record exists and no MagazineInfo can be built.
     */
    private boolean loadIntentData() {
		try {
			Intent intent = getIntent();

			MagazineInfo magazineInfo = (MagazineInfo) intent.getSerializableExtra("magazine");
			if (magazineInfo == null) {
				bookId = intent.getStringExtra("bookId");
				if (bookId == null) {
					String url = intent.getStringExtra("absolutePath");
					NdbAddress address = new NdbAddress(url);
					if (address.getType() != NdbAddress.TYPE_MAGAZINE) {
						return false;
					}
					magazineId = address.getId();
					magazineName = address.getName();
				}
			} else {
				// Integer.parseInt throws on a non-numeric id; the catch below rethrows it, so the
				// exception leaves onCreate.
				magazineId = Integer.parseInt(magazineInfo.getId());
				magazineName = magazineInfo.getName();
				if (TextCheckUtils.isEmpty(magazineName)) {
					magazineName = getIntent().getStringExtra("magazineName");
				}
			}

			MagazineRecord ezineRecord;
			// A known bookId is looked up by database id, and everything else by the key built
			// from magazineId and magazineName.
			if (bookId != null) {
				ezineRecord = DownloadDatabase.findById(getBaseContext(), bookId);
			} else {
				ezineRecord = DownloadDatabase.findByKey(getBaseContext(), getMagazineKey());
			}
            if (ezineRecord == null) {
                // 初始化期刊信息到数据库
                if (magazineInfo == null && magazineId > 0) {
                    magazineInfo = new MagazineInfo();
                    magazineInfo.setName(magazineName);
                    magazineInfo.setId(String.valueOf(magazineId));
                }
                if (magazineInfo != null) {
                    // 获取当前期刊信息，判断是否是最新阅读章节
                    HistoryDb historyDb = new HistoryDb();
                    Cursor cursor = null;
                    try {
                        historyDb.openDatabase();
                        // Column 0 of the history row holds a URL and column 3 a chapter index.
                        // The index is used only when that URL parses as a magazine address.
                        cursor = historyDb.queryHistoryByBookAndType(String.valueOf(magazineId), 3);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String url = cursor.getString(0);
                            int chapterIndex = cursor.getInt(3);
                            NdbAddress address = new NdbAddress(url);
                            if (address.getType() == NdbAddress.TYPE_MAGAZINE) {
                                currentPage = chapterIndex;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        historyDb.closeDatabase();
                    }

                    // The new record takes today's date in the date_format pattern and the page
                    // restored from history, or 0 when there was none.
                    ezineRecord = new MagazineRecord();
                    ezineRecord.setName(magazineName);
                    ezineRecord.setKey(getMagazineKey());
                    ezineRecord.initDefaults();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    ezineRecord.setDate(DateFormat.format(this.getString(com.melmemex.zhuishu.R.string.date_format), calendar).toString());
                    ezineRecord.setPageIndex(currentPage);
                    ezineRecord.setDescription(magazineInfo.getDescription());
                    ezineRecord.setUrl(magazineInfo.getUrl());
                    ezineRecord.setCoverUrl(magazineInfo.getCoverUrl());
                    ezineRecord.setSourceUrl(magazineInfo.getUrl());
                    // The insert is confirmed by reading it back. A null bookId makes saveHistory
                    // skip the DownloadDatabase progress update.
                    bookId = DownloadDatabase.insert(this, ezineRecord);
                    if (bookId == null
                            || DownloadDatabase.findById(this, bookId) == null) {
                        bookId = null;
                    }
                } else {
                    return false;
                }
			} else {
				// For an existing record, id, magazineId and name come from the record and its
				// stored key, overriding the values read from the intent.
				bookId = ezineRecord.getId();

				String url = ezineRecord.getKey();
				NdbAddress address = new NdbAddress(url);
				magazineId = address.getId();
				magazineName = ezineRecord.getName();

                // 获取当前期刊信息，判断是否是最新阅读章节
                HistoryDb historyDb = new HistoryDb();
                Cursor cursor = null;
                try {
                    historyDb.openDatabase();
                    cursor = historyDb.queryHistoryByBookAndType(String.valueOf(magazineId), 3);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int chapterIndex = cursor.getInt(3);
                        // Here the type test uses the address from the record key, not the URL in
                        // the history row. A non-magazine key falls back to the record's page
                        // index, and no history row means page 0.
                        if (address.getType() == NdbAddress.TYPE_MAGAZINE) {
                            currentPage = chapterIndex;
                        } else {
                            currentPage = ezineRecord.getPageIndex();
                        }
                    } else {
                        currentPage = 0;
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    historyDb.closeDatabase();
                }

				// An empty stored name falls back to the "magazineName" extra.
				if (TextCheckUtils.isEmpty(magazineName)) {
					magazineName = getIntent().getStringExtra("magazineName");
				}
			}

			// An explicit chapter index wins over every earlier source; for example "12" sets
			// currentPage to 12.
			String position = getIntent().getStringExtra("ndaction_chapter_index");
			if (NumberUtils.isNumeric(position)) {
				currentPage = Integer.parseInt(position);
			}

			return true;
		} catch (Throwable localThrowable) {
			throw localThrowable;
		}
	}

    /**
     * The Handler is created on the calling thread's Looper, so the task is queued after the
     * current message finishes.
     */
    final void postInitialRender() {
        new Handler().post(new LayoutMeasureTask(this));
    }

    /**
     * The thumbnail and whole-mode views are base layers: the stack is cleared and only they stay
     * visible. The text and compose views replace the top layer. The image view also replaces it,
     * except while a refresh is pending over a showing compose layer, when it is pushed on top
     * instead. refresh runs in every case.
     */
    private void showLayer(ViewGroup layer) {
        if (layer == thumbContainer) {
            layerController.clear();
            layer.setVisibility(View.VISIBLE);
        } else if (layer == wholeModeView) {
            layerController.clear();
            layer.setVisibility(View.VISIBLE);
        } else if (layer == imageLayerView) {
            if (!layerRefreshPending || !layerController.isShowing(new View[] {composeLayerView})) {
                layerController.pop();
            }
            layerController.push(layer);
        } else if (layer == textLayerView) {
            layerController.pop();
            layerController.push(layer);
        } else if (layer == composeLayerView) {
            layerController.pop();
            layerController.push(layer);
        }
        layerController.refresh();
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 0xff removes the pointer index bits, leaving only the action code.
        int action = event.getAction() & 0xff;
        // While the menu is open, every event except ACTION_UP is swallowed. The UP closes the
        // menu and is then handled as a normal touch.
        if (menuState == 1) {
            if (action != MotionEvent.ACTION_UP) {
                return true;
            }
            hideMenu();
        }

        if (isLoading()) {
            return true;
        } else if (layerController.isShowing(new View[] {thumbContainer})) {
            // 缩略图模式
            TouchGestureHelper.track(event);
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // A horizontal swipe maps to previous (4) or next (5). The tracker is reset
                    // first, so further MOVE events of the same swipe do not fire again.
                    if (TouchGestureHelper.isScroll()) {
                        if (TouchGestureHelper.isDirection(View.FOCUS_LEFT)) {
                            TouchGestureHelper.reset();
                            onMenuAction(4);
                        } else if (TouchGestureHelper.isDirection(View.FOCUS_RIGHT)) {
                            TouchGestureHelper.reset();
                            onMenuAction(5);
                        }
                    } else if (TouchGestureHelper.isTap()
                            && thumbView.hitTest(new TouchPoint(
                                    event.getX() - thumbLocation[0], event.getY()
                                    - thumbLocation[1])) == 0) {
                        int width = getResources().getDisplayMetrics().widthPixels;
                        if (event.getX() > width * 2 / 3) {
                            TouchGestureHelper.reset();
                            onMenuAction(5);
                        } else if (event.getX() < width / 3) {
                            TouchGestureHelper.reset();
                            onMenuAction(4);
                        } else {
                            showMenu();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final boolean onMenuAction(int id) {
        switch (id) {
            case 1:
                // Ids 1 and 2 step within whatever BaseLayerView is currently on top.
                getCurrentLayerView().showPrevious();
                return true;

            case 2:
                getCurrentLayerView().showNext();
                return true;

            case 3:
                // Id 3 jumps to the first type-3 page, or shows a toast when no page has that
                // type.
                int pageIndex = findCatalogPage();
                if (pageIndex >= 0) {
                    goToPage(pageIndex);
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(),
                            com.melmemex.zhuishu.R.string.no_catalog, Toast.LENGTH_LONG)
                            .show();
                    return true;
                }

            case 4:
                // Previous: the open menu is closed first. Then a pending refresh only pops a
                // layer, and an ad layer is popped. Inside a content layer the navigator moves to
                // the previous event. Only when that fails and an earlier page exists is the layer
                // popped and pendingPage set, before falling through to goToPage.
                if (menuState == 1) {
                    hideMenu();
                }
                if (layerRefreshPending) {
                    resetLayers();
                    return true;
                } else if (layerController.isShowing(new View[] {adView})) {
                    layerController.pop();
                    return true;
                } else if (layerController.isShowing(imageLayerView, textLayerView, composeLayerView)) {
                    if (pageNavigator.movePrevious()) {
                        dispatchEvent(pageNavigator.getCurrentEvent());
                        return true;
                    } else if (hasPrevPage()) {
                        resetLayers();
                        // Integer.MAX_VALUE is handed to pageNavigator.getEvent once the previous
                        // page has loaded.
                        pendingPage = Integer.MAX_VALUE;
                    }
                }
                // Reached from the thumbnail, or after leaving a layer: on page 0 this only shows
                // the first-page toast.
                if (!hasPrevPage()) {
                    showToast(com.melmemex.zhuishu.R.string.first_page);
                } else {
                    goToPage(currentPage - 1);
                }
                return true;

            case 5:
                if (menuState == 1) {
                    hideMenu();
                }
                // Next mirrors previous. The ad layer is the end of the magazine, so next while it
                // shows only repeats the last-page toast.
                if (layerRefreshPending) {
                    resetLayers();
                    return true;
                } else if (layerController.isShowing(new View[] {adView})) {
                    showToast(com.melmemex.zhuishu.R.string.last_page);
                    return true;
                } else if (layerController.isShowing(imageLayerView, textLayerView, composeLayerView)) {
                    if (pageNavigator.moveNext()) {
                        dispatchEvent(pageNavigator.getCurrentEvent());
                        return true;
                    } else if (hasNextPage()) {
                        resetLayers();
                        // pendingPage 0 makes onPageLoaded open the first event of the next page.
                        pendingPage = 0;
                    }
                }
                // On the last page the ad view is pushed if one is available, with no base layer;
                // otherwise the last-page toast is shown.
                if (!hasNextPage()) {
                    if (adView.hasAd()) {
                        layerController.push(adView);
                        adView.setBaseLayer(null);
                    } else {
                        showToast(com.melmemex.zhuishu.R.string.last_page);
                    }
                } else {
                    goToPage(currentPage + 1);
                }
                return true;

            case 7:
                handleBack();
                return true;

            case 8:
                final ProgressLabelListener listener;
                // The seek bar runs from 0 to pageCount - 1 but never below 1, and starts at
                // currentPage clamped to 0..pageCount. For example, pageCount 20 and currentPage 5
                // give max 19 and progress 5; pageCount 1 gives max 1.
                final int max_page = Math.max(1, pageCount - 1);
                final int catalog_page = Math.max(0, Math.min(pageCount, currentPage));
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitle(com.melmemex.zhuishu.R.string.common_label_jump);
                View view = View.inflate(this, com.melmemex.zhuishu.R.layout.layout_mag_jump,
                        null);
                final TextView textView = (TextView) view.findViewById(com.melmemex.zhuishu.R.id.textView);
                textView.setText(formatPageLabel(catalog_page));
                SeekBar seekBar = (SeekBar) view.findViewById(com.melmemex.zhuishu.R.id.seekBar);
                seekBar.setMax(max_page);
                seekBar.setProgress(catalog_page);
                // The listener rewrites the label as the bar moves; SeekConfirmListener reads the
                // bar's position when the dialog is confirmed.
                listener = new ProgressLabelListener(this, textView);
                SeekBarHelper.applyStyle(seekBar);
                seekBar.setOnSeekBarChangeListener(listener);
                builder.setView(view);
                builder.setPositiveButton(com.melmemex.zhuishu.R.string.common_btn_confirm, new SeekConfirmListener(this, seekBar));
                builder.setNegativeButton(com.melmemex.zhuishu.R.string.cancel, new MagazineDialogClickListener(this));
                builder.show();
                return true;

            case 9:
                // Toggles between whole and focus mode and drops any pending refresh. Entering
                // whole mode shows the whole-page view, reporting an IOException as a missing file
                // and any other failure as a format error; leaving it rebuilds the thumbnail from
                // the navigator's page data.
                touchBlocked.toggle();
                layerRefreshPending = false;
                if (touchBlocked.isWholeMode()) {
                    try {
                        showWholeMode();
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(),
                                com.melmemex.zhuishu.R.string.file_not_exist, Toast.LENGTH_SHORT)
                                .show();
                        LogUtil.e(e);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(),
                                com.melmemex.zhuishu.R.string.fileFormatError,
                                Toast.LENGTH_SHORT).show();
                        LogUtil.e(e);
                    }
                } else {
                    thumbView.setBaseLayer(pageNavigator.getPageData());
                    showLayer(thumbContainer);
                }
                return true;

            case 10: {
                // The result comes back as request 10001 in onActivityResult.
                Intent settingsIntent = new Intent(this, EffectActivity.class);
                settingsIntent.putExtra("isonline", true);
                startActivityForResult(settingsIntent, 10001);
                return true;
            }

            // These ids only pop the top layer; the back key uses 11 when more than one layer is
            // stacked.
            case 11:
            case 17:
            case 18:
                resetLayers();
                return true;

            case 13:
                // Flips fit-width and keeps fit-height, storing the pair in settings and applying
                // it to the thumbnail.
                boolean whole = settings.isFitWidth();
                whole = !whole;
                boolean fit = settings.isFitHeight();
                settings.setFitMode(whole, fit);
                thumbView.setFitMode(whole, fit);
                return true;

            case 14:
                // Fit-height can only be toggled while fit-width is on; otherwise nothing changes.
                whole = settings.isFitWidth();
                if (whole) {
                    fit = settings.isFitHeight();
                    fit = !fit;
                    settings.setFitMode(whole, fit);
                    thumbView.setFitMode(whole, fit);
                }
                return true;

            // Breaks out to the add-bookmark dialog after the switch.
            case 15:
                break;

            case 16:
                if (!touchBlocked.isWholeMode()) {
                    onBookmarkClick();
                }
                return true;

            case 19:

                // If both the title and the status bar are hidden, both are shown again; otherwise
                // both are hidden. applySettings puts the change into effect.
                boolean hasSetting = settings.isHideTitle() && settings.isHideStatusBar();
                titleLayout = (ViewGroup) rootLayout.findViewById(com.melmemex.zhuishu.R.id.main_ezine_titleLayout);
                if (hasSetting) {
                    settings.setScreenMode(settings.getScreenMode(), false, false);
                } else {
                    settings.setScreenMode(settings.getScreenMode(), true, true);
                }
                applySettings();
                return true;

            case 21:
                // When no bookmark is removed, control falls to the add-bookmark dialog instead.
                if (!removeCurrentBookmark()) {
                    break;
                }
                return true;

			// Unknown ids are still reported as handled.
			default:
                return true;
        }
        // The dialog receives the page label, the read progress and the page index for the current
        // page.
        showAddBookmark(getMagazineKey(), formatPageLabel(currentPage), getReadProgress(),
                currentPage, new BookmarkCallback(this));
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected final void exitReading() {
        // A non-empty pay code other than "0" opens the purchase hint for request 4101, and
        // onActivityResult finishes the activity when it returns. Otherwise the activity finishes
        // here and the shared layout state is reset.
        String payCode = chapterLoader.getPayCode();
        if (!TextUtils.isEmpty(payCode) && !"0".equals(payCode)) {
            Intent intent = new Intent(this, PurchaseHintActivity.class);
            intent.putExtra("code_des", chapterLoader.getPayDescription());
            intent.putExtra("code_payment_entity", chapterLoader.getPaymentEntity());
            intent.putExtra("code_destine_relative_directory",
                    chapterLoader.getRelativeDirectory());
            startActivityForResult(intent, 4101);
        } else {
            finish();
            MagazineLayoutState.reset();
        }
    }

    /**
     * One Toast is reused: cancelling it before changing the text replaces the message shown
     * instead of queueing a new one.
     */
    private void showToast(int id) {
        if (toast != null) {
            toast.cancel();
            toast.setText(id);
        } else {
            toast = Toast.makeText(getApplicationContext(), id,
                    Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10001 compares the effect index in memory with a fresh MagazineSettings read. A
        // change calls applySettings. Otherwise the fresh settings are adopted and fit-width is
        // inverted, then action 13 inverts it back, so the loaded values reach the thumbnail. For
        // example, width true and height false become (false, false), and case 13 saves and
        // applies (true, false).
        if (requestCode == 10001 && resultCode > 0) {
            int oldIndex = settings.getEffectIndex();
            MagazineSettings setting = new MagazineSettings(this);
            int newIndex = setting.getEffectIndex();
            if (newIndex != oldIndex) {
                applySettings();
            } else {
                settings = setting;
                settings.setFitMode(!settings.isFitWidth(), settings.isFitHeight());
                onMenuAction(13);
            }
        } else if (requestCode == 10000 && 1101 == resultCode) {
            try {
                String summary = data.getStringExtra("summary");
                if (summary != null) {
                    summary = summary.trim();
                    if (summary.length() != 0) {
                        addBookmark(getMagazineKey(), summary, 0L, getReadProgress(), currentPage);
                    }
                }
            } catch (Throwable ignored) {
            }
        } else if (requestCode == 4101) {
            // After a successful purchase, the cached file at the loader's cache path is deleted
            // if it exists; the activity finishes for any result code.
            if (resultCode == RESULT_OK) {
                File file = new File(
                        DiskCache
                                .getFilePath(chapterLoader.getCachePath()));
                if (file.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
            finish();
            MagazineLayoutState.reset();
        }
    }

    @Override
    protected final void saveHistory() {
        try {
            int readedPageNumber = currentPage;
            if (bookId != null && readedPageNumber >= 0) {
                DownloadDatabase.updateProgress(this, bookId,
                        readedPageNumber,
                        formatPageLabel(readedPageNumber));
            }
            Intent intent = getIntent();
            String primevalUrl = intent.getStringExtra("key_primeval_url");
            // This local bookId is the id or bookid parameter of the normalized launch URL, not
            // the database id held in the field.
            primevalUrl = normalizeUrl(primevalUrl);
            String bookId = extractBookId(primevalUrl);

            // With no name, one is taken from the launch URL.
            if (magazineName == null || magazineName.equals("")) {
                magazineName = NameUtils.extractBookName(primevalUrl);
            }

            final String id = getMagazineKey();
            final String bookName = formatPageLabel(currentPage);
            final int catalogPosition = currentPage;
            final float progress = getReadProgress();
            HistoryDb historyDb = new HistoryDb();
            historyDb.openDatabase();
            historyDb.markHistoryDeleted(id);
            BookDetail book = new BookDetail();
            book.setKey(id);
            book.setOffset(0L);
            book.setChapterName(bookName);
            book.setProgress((int) (progress * 1000.0F));

            long timestamp = System.currentTimeMillis(); // 获取当前时间
            book.setTime(timestamp);

            book.setChapterIndex(readedPageNumber);
            book.setReadIndex(readedPageNumber);
            book.setCatalogIndex(catalogPosition);
            book.setUrl(primevalUrl);
            book.setBookId(bookId);
            int bookType = -1;
            // The book type depends on which action name the URL contains, tested in the order
            // readonline 0, readcomic 1, readbook 2, readmag 3. A null, empty or unmatched URL
            // keeps -1.
            if (null != primevalUrl && !primevalUrl.equals("")) {
                if (primevalUrl.contains("ndaction:readonline")) {
                    bookType = 0;

                } else if (primevalUrl.contains("ndaction:readcomic")) {
                    bookType = 1;

                } else if (primevalUrl.contains("ndaction:readbook")) {
                    bookType = 2;

                } else if (primevalUrl.contains("ndaction:readmag")) {
                    bookType = 3;

                }
            }

            book.setBookType(bookType);
            book.setState(1);

            historyDb.saveHistory(book);

            historyDb.closeDatabase();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 根据页索引返回页名称.
     */
    final String formatPageLabel(int page) {
        if (pageTypes != null) {
            // Pages past the end of pageTypes are treated as type 0, matching pageTypeAt.
            int pageType = page >= pageTypes.length ? 0 : pageTypes[page];
            int startPage = -1;
            int endPage = -1;
            for (int i = 0; i < pageTypes.length; i++) {
                if (startPage == -1 && pageTypes[i] == pageType) {
                    startPage = i;
                }
                if (startPage != -1 && pageTypes[i] != pageType) {
                    endPage = i;
                    break;
                }
            }

            if (startPage == -1) {
                startPage = endPage = page;
            } else {
                if (endPage == -1) {
                    endPage = pageCount;
                }
            }

            ChapterTitle title = new ChapterTitle(pageType);
            String pageTitle = title.getTitle();
            if (endPage - startPage <= 1) {
                if (TextCheckUtils.isEmpty(pageTitle)) {
                    pageTitle = (page - startPage + 1) + "/"
                            + (endPage - startPage);
                }
            } else {
                if (TextCheckUtils.isEmpty(pageTitle)) {
                    pageTitle = (page - startPage + 1) + "/"
                            + (endPage - startPage);
                } else {
                    pageTitle += "[" + (page - startPage + 1) + "/"
                            + (endPage - startPage) + "]";
                }
            }

            return pageTitle;

        } else {
            return "";
        }
    }

    @Override
    protected final BaseLayerView getCurrentLayerView() {
		if (layerController.getTopView() == thumbContainer) {

			return thumbView;

		} else {

			return (BaseLayerView) layerController.getTopView();

		}
	}

    /**
     * 查找目录页，如果存在目录页，则返回目录页索引，否则返回-1
     */
    final int findCatalogPage() {
        for (int i = 0; i < pageTypes.length; i++) {
            if (pageTypes[i] == 3) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 关闭顶层视图，若回到缩略图则刷新选中区域.
     */
    final boolean resetLayers() {
        layerController.pop();
        layerRefreshPending = false;
        if (layerController.isShowing(new View[] {thumbContainer})) {
            thumbView.setSelection(pageNavigator.getCurrentArea());
        }
        rootLayout.requestLayout();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (menuState == 1) {
                    hideMenu();
                    return true;
                }
                if (isLoading()) {
                    hideLoading();
                    return true;
                }
                if (layerController.getLayerCount() > 1) {
                    onMenuAction(11);
                    return true;
                }
                handleBack();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (layerController.isShowing(new View[] {thumbContainer})) {
                    thumbView.setSelection(pageNavigator.getPreviousArea());
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (layerController.isShowing(new View[] {thumbContainer})) {
                    thumbView.setSelection(pageNavigator.getNextArea());
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (layerController.isShowing(new View[] {thumbContainer})) {
                    dispatchEvent(pageNavigator.getSelectedEvent());
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                onMenuAction(5);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                onMenuAction(4);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_A) {
                if (event.isShiftPressed()) {
                    onMenuAction(14);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_M) {
                if (event.isShiftPressed()) {
                    onMenuAction(13);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (findViewById(com.melmemex.zhuishu.R.id.jumpLayout).getVisibility() == View.VISIBLE) {
                    findViewById(com.melmemex.zhuishu.R.id.jumpLayout).setVisibility(View.GONE);
                } else if (menuState == 1) {
                    hideMenu();
                } else if (menuState == 0) {
                    showMenu();

                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }

        // Only reached for back when an exception was thrown above; the activity then finishes
        // directly. Other keys that were not consumed go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            MagazineLayoutState.reset();
        } else {
            return super.onKeyDown(keyCode, event);

        }
        return true;
    }

    /**
     * Only type-0 pages use the whole-page view; any other type falls back to the thumbnail. The
     * view is told whether a next page exists.
     */
    final void showWholeMode() throws IOException {
        if (pageTypeAt(currentPage) != 0) {
            showLayer(thumbContainer);
        } else {
            wholeModeView.setBaseLayer(pageNavigator.getPageData(), hasNextPage());
            showLayer(wholeModeView);
        }
    }

    /**
     * Indexes past the end count as type 0; pageTypes must be non-null.
     */
    final int pageTypeAt(int index) {
        if (index >= pageTypes.length) {
            return 0;
        }
        return pageTypes[index];
    }

    /**
     * Image and compose layers share the animation loaded in onCreate, and text layers load a
     * fresh one on each call. Any other data type gets null, which also skips resource preloading
     * in showLayerWithAnimation.
     */
    final Animation pickEntryAnimation(PageLayerData layerData) {
        Animation entryAnimation = null;
        if (layerData instanceof ImageLayerData) {
            entryAnimation = this.entryAnimation;
        } else if (layerData instanceof ComposeLayerData) {
            entryAnimation = this.entryAnimation;
        } else if (layerData instanceof TextLayerData) {
            entryAnimation = AnimationUtils.loadAnimation(this,
                    com.melmemex.zhuishu.R.anim.text_layer_entry);
        }
        return entryAnimation;
    }

    /**
     * The loading indicator is shown only when the target page is not ready yet. Jumping to a
     * catalog page pops the content layer, plus one more when a refresh is pending, to return to
     * the thumbnail. The following page is then preloaded unless its cache entry is complete or
     * pending. For example, with pageCount 10 and page 9, page 10 is out of range and nothing is
     * preloaded.
     */
    final void goToPage(int page) {
		if (chapterLoader == null) {
			hideLoading();
			return;
		}
		// Out-of-range targets hide the loading indicator and show the page_none toast instead.
		if (page >= 0 && page <= pageCount - 1) {
			if (!chapterLoader.isPageReady(page)) {
				showLoading(false, 0);
			}
			// The page itself is asked for; 10002 brings it to onPageLoaded.
			chapterLoader.requestPage(page);

			if (pageTypes.length > page
					&& pageTypes[page] == 3) {
				if (layerRefreshPending) {
					layerController.pop();
				}
				layerController.pop();
				rootLayout.requestLayout();
			}

			page = page + 1;
			if (page < 0 || page > pageCount - 1) {
				return;
			}
			DiskCacheEntry cacheEntry = DiskCache.lookup(chapterLoader.getPageUrl(page), 0L);
			if (cacheEntry.complete || cacheEntry.pending) {
                    // 预加载文件存在
			} else {
                    // 启动预加载
				chapterLoader.preload(page);
			}
		} else {
			hideLoading();
			Toast.makeText(getApplicationContext(),
					com.melmemex.zhuishu.R.string.page_none, Toast.LENGTH_SHORT).show();

		}
	}

    /**
     * Type 2 jumps to the event's target page. Type 1 opens the navigator's layer for the event,
     * but only when the layer has content; an IOException is reported as a missing file and other
     * failures as a format error. Null events and other types are ignored.
     */
    private void dispatchEvent(PageEvent event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            case 2:
                goToPage(event.targetPage);
                break;
            case 1:
                PageLayerData layerData = pageNavigator.getLayer(event);
                Animation animation = pickEntryAnimation(layerData);
                if (layerData != null) {
                    try {
                        if (layerData.getContent() != null) {
                            showPageLayer(layerData, animation);
                        }
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(),
                                com.melmemex.zhuishu.R.string.file_not_exist, Toast.LENGTH_SHORT)
                                .show();
                        LogUtil.e(e);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(),
                                com.melmemex.zhuishu.R.string.fileFormatError,
                                Toast.LENGTH_SHORT).show();
                        LogUtil.e(e);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The view is chosen by data class, testing image before text and compose; any other subclass
     * shows nothing.
     */
    final void showPageLayer(PageLayerData layerData, Animation animation)
            throws IOException {
        if (layerData instanceof ImageLayerData) {
            showLayerWithAnimation(imageLayerView, layerData, animation);

        } else if (layerData instanceof TextLayerData) {
            showLayerWithAnimation(textLayerView, layerData, animation);

        } else if (layerData instanceof ComposeLayerData) {
            showLayerWithAnimation(composeLayerView, layerData, animation);

        }
    }

    /**
     * The data and the navigator position go into the view first. The layer stack changes only
     * when this view is not already on top, so the same view is refreshed in place. With an
     * animation, resources are loaded from the page's base path before it starts, and load errors
     * are ignored. onShown receives true when the previous top was not one of the three content
     * views.
     */
    private void showLayerWithAnimation(BaseLayerView layer,
                                        PageLayerData layerData, Animation animation) throws IOException {
        layer.setBaseLayer(layerData, pageNavigator.getPosition(),
                hasNextPage());
        View prevLayer = layerController.getTopView();
        if (prevLayer != layer) {
            showLayer(layer);
        }
        if (animation != null) {
            try {
                layerData.loadResources(pageNavigator.getPageData().getBasePath());
            } catch (IOException e) {
            }
            layer.getContentView().startAnimation(animation);
        }
        layer.onShown((prevLayer == imageLayerView || prevLayer == textLayerView || prevLayer == composeLayerView) ? false : true);

    }

    /**
     * 加载指定页的缩略图数据并显示.
     */
    final void onPageLoaded(int page) {
        DiskCacheEntry cacheEntry = DiskCache.lookup(chapterLoader.getPageUrl(page), 0L);
        String path = cacheEntry.complete ? cacheEntry.completePath : cacheEntry.pendingPath;
        PageData pageData = new PageData(pageTypeAt(page));
        try {
            pageData.load(path);
            thumbView.setBaseLayer(pageData);
            thumbContainer.setVisibility(View.VISIBLE);
            if (page != currentPage) {
                playPageEffect(thumbContainer, page > currentPage);
            }
            currentPage = page;
            pageNavigator = new MagazinePageNavigator(pageData);
            if (touchBlocked.isWholeMode()) {
                showWholeMode();
            }
            // A pending event is used only outside whole mode and only if it is a layer event
            // (type 1); pendingPage is cleared either way.
            if (pendingPage >= 0 && !touchBlocked.isWholeMode()) {
                PageEvent event = pageNavigator.getEvent(pendingPage);
                pendingPage = -1;
                if (event != null && event.type == 1) {
                    dispatchEvent(event);
                }
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
        hideLoading();
    }

    private boolean hasPrevPage() {
        return currentPage > 0;
    }

    /**
     * With pageCount 0 or 1 there is never a next page.
     */
    private boolean hasNextPage() {
        return currentPage < pageCount - 1;
    }

    @Override
    protected final void showBookmarkDialog() {
        showAddBookmark(getMagazineKey(),
                formatPageLabel(currentPage), getReadProgress(),
                currentPage, new MagazineBookmarkCallback(this));
    }

    @Override
    protected final void showMenu() {
        super.showMenu();
        menuState = 1;
        titleLayout.setOnClickListener(titleClickListener);
        TextView tab = (TextView) findViewById(com.melmemex.zhuishu.R.id.text_menu_item_4);
        tab.setText(touchBlocked.getLabel());
        tab.setClickable(layerController.isShowing(new View[] {adView}) ? false
                : true);
        if (touchBlocked.isWholeMode()) {
            tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(com.melmemex.zhuishu.R.drawable.menu_whole_selector),
                    null, null);
        } else {
            tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(com.melmemex.zhuishu.R.drawable.menu_focus_selector),
                    null, null);
        }
        menuPanel.setVisibility(View.VISIBLE);
        menuPanel.startAnimation(menuShowAnimation);
    }

    @Override
    protected final void hideMenu() {
        super.hideMenu();
        menuState = 0;
        rootLayout.requestLayout();
        menuPanel.setVisibility(View.INVISIBLE);
        menuPanel.startAnimation(menuHideAnimation);
    }

    /**
     * When '(' appears after position 0 and a ')' follows it, only the text between them is
     * normalized and then wrapped again in quotes. For example, "ndaction:readmag( x )" becomes
     * "ndaction:readmag('x')" with x normalized. Otherwise, including a null URL, the whole string
     * is passed to UrlUtils.normalize.
     */
    private static String normalizeUrl(String url) {
        String newUrl = url;
        int index = newUrl == null ? -1 : newUrl.indexOf('(');
        if (index > 0) {
            int end = newUrl.lastIndexOf(')');
            if (end > index) {
                String pre = newUrl.substring(0, index).trim();
                String param = url.substring(index + 1, end).trim();
                url = UrlUtils.normalize(param);
                newUrl = pre + "('" + url + "')";
            }
        } else {
            newUrl = UrlUtils.normalize(newUrl);
        }

        return newUrl;
    }

    /**
     * The query of a parsable ActionRequest is used, otherwise the whole string. It is split on
     * '&', and the first segment starting with id= or bookid=, in any letter case, supplies the
     * value. For example, "a=1&BookId=77" gives "77"; no match or a null URL gives "".
     */
    private static String extractBookId(String url) {
        String bookId = "";
        ActionRequest request = ActionRequest.parse(url);
        if (null != request) {
            url = request.getQuery();
        }

        String regx = "&";

        String[] ssStrings = url == null ? new String[0] : url.split(regx);
        for (int i = 0; i < ssStrings.length; i++) {
            if (ssStrings[i].toLowerCase(Locale.getDefault()).startsWith("id=")) {
                bookId = ssStrings[i].substring(3);
                break;
            }

            if (ssStrings[i].toLowerCase(Locale.getDefault()).startsWith("bookid=")) {
                bookId = ssStrings[i].substring(7);
                break;
            }
        }
        return bookId;
    }

    @Override
    protected final int addBookmark(String id, String bookName, long timestamp,
                          float progress, int catalogPosition) {
        ReadMarkStore readMarkStore = new ReadMarkStore();
        try {
            readMarkStore.openDatabase();
            BookMark mark = new BookMark();
            mark.setOffset(timestamp);
            mark.setChapterName(bookName);
            mark.setProgress((int) (progress * 100));
            mark.setTime(System.currentTimeMillis());

            int readedPageNumber = catalogPosition;
            mark.setChapterIndex(readedPageNumber);
            mark.setReadIndex(readedPageNumber);
            mark.setCatalogIndex(readedPageNumber);

            Intent intent = getIntent();
            String primevalUrl = intent.getStringExtra("key_primeval_url");
            primevalUrl = normalizeUrl(primevalUrl);
            String bookId = extractBookId(primevalUrl);

            mark.setUrl(primevalUrl);
            mark.setBookId(bookId);
            int bookType = -1;
            if (null != primevalUrl && !primevalUrl.equals("")) {
                if (primevalUrl.contains("ndaction:readonline")) {
                    bookType = 0;

                } else if (primevalUrl.contains("ndaction:readcomic")) {
                    bookType = 1;

                } else if (primevalUrl.contains("ndaction:readbook")) {
                    bookType = 2;

                } else if (primevalUrl.contains("ndaction:readmag")) {
                    bookType = 3;

                }
            }
            mark.setBookType(bookType);
            mark.prepare();
            mark.setKey(id);
            // Duplicates are detected by key and page index only, so a second bookmark on the same
            // page is refused whatever its name.
            if (!readMarkStore.hasBookMarkAt(id, readedPageNumber)) {
                if (readMarkStore.insert(mark)) {
                    ToastUtil
                            .show(com.melmemex.zhuishu.R.string.textBrowser_label_addSuccess);
                    return 1;
                } else {
                    ToastUtil
                            .show(com.melmemex.zhuishu.R.string.textBrowser_label_addFail);
                    return -1;
                }
            } else {
                ToastUtil
                        .show(com.melmemex.zhuishu.R.string.textBrowser_label_bookMarkExistAlready);
                return 0;
            }

        } catch (Resources.NotFoundException e) {
            LogUtil.e(e);
            return -1;
        } finally {
            readMarkStore.close();
        }
    }


    /**
     * 获取当前阅读进度
     */
    private float getReadProgress() {
        // A fraction of pageCount, with the last page reported as 1.0. For example, with 10 pages,
        // page 4 gives 0.4 and page 9 gives 1.0; pageCount 0 or 1 also gives 1.0.
        int curPage = currentPage;
        return curPage < pageCount - 1 ? (float) curPage / pageCount : 1.0f;
    }

    /**
     * 生成当期唯一标识
     */
    private String getMagazineKey() {
        // Key built from magazineId and magazineName; it identifies the magazine in
        // DownloadDatabase, history and bookmarks.
        return NdbAddress.format(NdbAddress.TYPE_MAGAZINE, magazineId, magazineName);
    }

    @Override
    protected final boolean hasBookmark() {
        return hasBookmark(getMagazineKey(), currentPage);
    }

    @Override
    protected final boolean deleteBookmark() {
        // Deletes the bookmark at the current page under the magazine key, passing -1 and the
        // current page label.
        return deleteBookmark(getMagazineKey(), -1,
                formatPageLabel(currentPage), currentPage);
    }
}
