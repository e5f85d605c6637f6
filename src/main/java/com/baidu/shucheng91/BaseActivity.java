/*
 * Base for the app's activities, tying lifecycle events to shared static state. On resume it
 * pushes the activity onto ActivityStack, listens for incoming calls, and in low-battery mode
 * binds ModeSetService and a battery receiver for viewer activities. onPause undoes that binding
 * and runs restorePreferences, later on newer systems. A single screen on/off receiver is kept by
 * one activity at a time and passed on in onDestroy, which then clears reference fields by
 * reflection. It also wraps one lazily made DialogHelper that can block input, and holds the
 * bookmark database helpers and orientation setters.
 */
package com.baidu.shucheng91;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.ModeSet;
import com.baidu.shucheng91.setting.power.SavePower;
import com.baidu.shucheng91.setting.settingservice.ModeClient;
import com.baidu.shucheng91.setting.settingservice.ModeService;
import com.baidu.shucheng91.setting.settingservice.ModeSetService;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.DialogHelper;
import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.SuperActivity;
import com.fenlatra.lite.dialog.DialogBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class BaseActivity extends SuperActivity {

	/**
	 * Carries the batteryReceiverBound value through Message.obj to the delayed restorePreferences
	 * call.
	 */
	final class OrientationFlag {
		public boolean flag;

		public OrientationFlag(boolean flag) {
			this.flag = flag;
		}
	}

	/**
	 * Runs restorePreferences after a delay on API 19 and above; it holds a strong reference to
	 * the activity until the message is handled.
	 */
	private static final class ActivityMessageHandler extends Handler {
		private final BaseActivity activity;

		public ActivityMessageHandler(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			OrientationFlag flag = null;
			if (message != null && message.obj instanceof OrientationFlag) {
				flag = (OrientationFlag) message.obj;
			}
			// A missing or foreign message object is treated as false.
			activity.restorePreferences(flag != null && flag.flag);
		}
	}

	public enum PageType {
		other, typeface, download_panel, eye_strain, text_view, ndz_chapter, text_chapter, ro_chapter, magazine, magazine_online, ndbtype1, ndbtype1_online, html_viewer, comic, cartoon_online, view_image, vip_image, vip_book_chapter, chm_index2, chm_viewer2, epub_info, umd_cartoon_browser, image_browser, synchro_dialog, synchro_shelf, bookshelf, note_share, pdf_viewer, pdf_info, usergrade, plugin_center, plugin_detail, info_browser, user_login, purchase_hint, bookshop, new_download_panel
	}

	/**
	 * inCall turns true only on CALL_STATE_RINGING; idle and off-hook leave it unchanged, so it
	 * stays true until reset(), which onResume calls.
	 */
	public static final class CallStateListener extends
			android.telephony.PhoneStateListener {

		private boolean inCall = false;

		public final boolean isInCall() {
			return inCall;
		}

		public final void reset() {
			inCall = false;
		}

		@Override
		public final void onCallStateChanged(final int state,
				final String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				inCall = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * -1 before any call, 0 after savePreferences (each resume), 1 after resetPreferences; it is
	 * shared by every activity.
	 */
	static int preferenceState = -1;
	ModeService settingService = null;
	public boolean resumed = false;
	public AppSettings settingHolder;
	/**
	 * True only between onResume registering batteryReceiver and binding the service and onPause
	 * undoing both, so that onPause never unbinds something it did not bind.
	 */
	private boolean batteryReceiverBound = false;
	int pauseCount = 0;
	protected boolean showStatus = true;
	protected int screenOrientation;
	protected boolean orientationLocked = false;
	protected boolean needsReset;
	/**
	 * Set by lockTouch and cleared only by dismissDialog when a dialog was showing; while it is
	 * true, dispatchKeyEvent and dispatchTouchEvent swallow all input.
	 */
	private boolean touchBlocked = false;
	private final long delayTime;
	public Handler uiHandler;
	protected ServiceConnection serviceConnection;
	private BroadcastReceiver batteryReceiver;
	ModeClient modeClient;
	private final BroadcastReceiver screenReceiver;
	private DialogHelper dialogHelper;

	/**
	 * One listener shared by all activities; onResume, restorePreferences and resetPreferences
	 * each create it if it is still null.
	 */
	private static CallStateListener phoneListener;
	private static long lastKeyTime;
	/**
	 * Timestamp of the previous isDoubleTapAllowed call; it starts at 0, so the first call is
	 * always allowed.
	 */
	private static long lastBackTime;
	private static int maxRetry = 30;

	/**
	 * Static, so the screen receiver is registered by the first activity created. When the
	 * activity that registered it is destroyed, it is unregistered and registered again by
	 * another activity still in the stack, if there is one.
	 */
	private static boolean receiverRegistered;
	/**
	 * The screenReceiver instance that is actually registered, or null; onDestroy compares it with
	 * its own receiver to decide which activity unregisters.
	 */
	private static BroadcastReceiver registeredReceiver;

	/**
	 * Each activity builds its own handler, service connection, receivers and callback, each bound
	 * to this instance.
	 */
	public BaseActivity() {
		delayTime = 300L;
		uiHandler = new ScreenPowerHandler(this);
		serviceConnection = new BookServiceConnection(this);
		batteryReceiver = new BatteryReceiver(this);
		modeClient = new PowerServiceCallback(this);
		screenReceiver = new ScreenReceiver(this);
	}

	public PageType getPageType() {
		return PageType.other;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		needsReset = false;
		super.onCreate(savedInstanceState);
		// For view_image pages the settings are refreshed before getInstance caches them in
		// settingHolder.
		if (PageType.view_image == getPageType()) {
			AppSettings.refresh();
		}
		settingHolder = AppSettings.getInstance();
		// The "systemSet" key matches the one written in onSaveInstanceState.
		if (savedInstanceState != null) {
			SavePower.restoreModeSet((ModeSet) savedInstanceState
					.getParcelable("systemSet"));
		} else {
			SavePower.getModeSet();
		}
		// 注册屏幕亮灭的广播，只注册一次
		if (!receiverRegistered) {
			registerScreenReceiver();
		}

		// 关闭所有正准备启动的阅读器，除了自己。
		if (PageType.text_view.equals(getPageType())
				|| PageType.magazine.equals(getPageType())
				|| PageType.magazine_online.equals(getPageType())
				|| PageType.comic.equals(getPageType())
				|| PageType.cartoon_online.equals(getPageType())) {
			BaseActivity other = ActivityStack
					.getInstance().findActivity(
							new ActivityStack.ActivityPredicate() {
								public boolean matches(final BaseActivity activity) {
									// The parameter is already a BaseActivity, so this test only
									// filters out a null entry.
									if (activity instanceof BaseActivity) {
										PageType type = activity
												.getPageType();
										return PageType.text_view.equals(type)
												|| PageType.magazine
														.equals(type)
												|| PageType.magazine_online
														.equals(type)
												|| PageType.comic.equals(type)
												|| PageType.cartoon_online
														.equals(type);
									}
									return false;
								}
							});
			if (other != null && other != BaseActivity.this) {
				other.finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onResume(this);
		resumed = true;

		// The push happens on every resume, so any handling of duplicates is left to
		// ActivityStack.
		ActivityStack.getInstance().pushActivity(this);

		// 监听来电状态
		if (phoneListener == null) {
			phoneListener = new CallStateListener();
		}
		// This clears a ringing state seen before this resume, so restorePreferences only reacts
		// to calls that arrive while this activity is current.
		phoneListener.reset();
		needsReset = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// Any resume moves the shared state to 0, so a later resetPreferences will act again.
		if (preferenceState != 0)
			savePreferences();

		if (PageType.view_image == (this.getPageType()))
			AppSettings.refresh();
		if (settingHolder == null) {
			settingHolder = AppSettings.getInstance();
		}
		ErrorLogger
				.debug("$$  *** is battery low: "
						+ (settingHolder.getPowerMode() == SavePower.LOW_BATTERY));
		// In low-battery mode the saved level is applied again. Only SuperViewerActivity
		// subclasses that do not follow the system register for ACTION_BATTERY_CHANGED and bind
		// ModeSetService, and batteryReceiverBound records this for onPause.
		if (settingHolder.getPowerMode() == SavePower.LOW_BATTERY) {
			SavePower.getInstance().setLevel(this,
					SavePower.getInstance().getLevel());
			// 不跟随系统时，绑定服务以监控电量
			if (!AppSettings.getInstance().isFollowSystem()
					&& this instanceof SuperViewerActivity) {
				batteryReceiverBound = true;
				Intent service = new Intent(BaseActivity.this,
						ModeSetService.class);
				registerReceiver(batteryReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
				bindService(service, serviceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outBundle) {
		outBundle.putParcelable("systemSet",
				SavePower.getModeSet());
		super.onSaveInstanceState(outBundle);
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void startActivity(final Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(final Intent intent,
			final int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	public final boolean isActivityResumed() {
		return resumed;
	}

	/**
	 * Resets preferences when the app is not in front, the device is locked, or a ring was seen
	 * since the last resume. When called after a battery receiver was bound and the app is not in
	 * front, it also restores the screen through SavePower.
	 */
	void restorePreferences(final boolean fromBatteryReceiver) {
		if (phoneListener == null) {
			phoneListener = new CallStateListener();
		}
		if (!ActivityStack.isAppOnTop()
				|| CommonUtils.isDeviceLocked()
				|| phoneListener.isInCall()) {
			resetPreferences();
		}
		if (fromBatteryReceiver && !ActivityStack.isAppOnTop()) {
			SavePower.getInstance();
			SavePower.restoreScreen(this);
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
		StatService.onPause(this);
		// The bookshelf keeps its dialog open across a pause; every other page closes its dialog
		// here.
		if (getPageType() != PageType.bookshelf) {
			dismissDialog();
		}

		// The current batteryReceiverBound value is captured here, before it is cleared below. On
		// API 19 and above the check runs 500 ms later, presumably so that app-on-top and lock
		// state have settled.
		if (Build.VERSION.SDK_INT < 19) {
			restorePreferences(batteryReceiverBound);
		} else {
			ActivityMessageHandler handler = new ActivityMessageHandler(
					this);
			Message msg = handler.obtainMessage(0, new OrientationFlag(
					batteryReceiverBound));
			handler.sendMessageDelayed(msg, 500L);
		}

		// Unbinding and unregistering happen together because onResume always does both together.
		if (batteryReceiverBound) {
			batteryReceiverBound = false;
			this.unbindService(serviceConnection);
			this.unregisterReceiver(batteryReceiver);
		}

	}

	/**
	 * The flag is set before the try, so a failed registration still counts as registered.
	 * registeredReceiver stays null in that case, which is what the else branch in onDestroy
	 * checks for.
	 */
	private void registerScreenReceiver() {
		receiverRegistered = true;
		try {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);
			registeredReceiver = screenReceiver;
		} catch (final Throwable t) {
			ErrorLogger.debugThrowable(t);
		}
	}

	@Override
	protected void onDestroy() {
		// The activity that registered the screen receiver unregisters it and hands the
		// registration to another activity still in the stack. A size of 1 means this is the
		// last activity, since removeActivity runs after this check.
		if (receiverRegistered && registeredReceiver == screenReceiver) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (final Throwable t) {
				ErrorLogger.debugThrowable(t);
			}
			registeredReceiver = null;
			receiverRegistered = false;
			// The first other activity in the stack registers its own receiver and sets the flags
			// again; with no other activity, both flags stay cleared until the next onCreate.
			BaseActivity next = ActivityStack.getInstance().findActivity(
					new ActivityStack.ActivityPredicate() {
						public boolean matches(final BaseActivity activity) {
							return activity != BaseActivity.this;
						}
					});
			if (next != null) {
				next.registerScreenReceiver();
			}
		} else if (registeredReceiver == null
				&& ActivityStack.getInstance().getSize() == 1) {
			receiverRegistered = false;
		}
		super.onDestroy();
		AppSettings.getInstance();
		// Settings are released on every activity destroy; the next AppSettings.getInstance call
		// is left to supply them again.
		AppSettings.release();
		ActivityStack.getInstance().removeActivity(BaseActivity.this);

		// 通过反射清空非静态、非final的对象引用，便于回收内存
		if (!orientationLocked && BaseActivity.this != null) {
			Class<?> tempClass = BaseActivity.this.getClass();
			while (tempClass != null && tempClass != Activity.class
					&& tempClass != ListActivity.class
					&& tempClass != TabActivity.class) {
				for (Field f : tempClass.getDeclaredFields()) {
					try {
						int mod = f.getModifiers();
						if (Modifier.isStatic(mod)
								|| Modifier.isFinal(mod)) {
							continue;
						}
						Type type = f.getGenericType();
						// For primitive fields getGenericType returns the primitive Class object,
						// so these comparisons keep primitives untouched; boxed types are nulled.
						if (type != int.class && type != float.class
								&& type != long.class && type != double.class
								&& type != boolean.class && type != byte.class
								&& type != short.class && type != char.class) {
							if (!f.isAccessible()) {
								f.setAccessible(true);
							}
							f.set(this, null);
						}
					} catch (Exception ee) {
						ErrorLogger.errorMessage("property name=" + f.getName());
						ErrorLogger.error(ee);
					}
				}
				tempClass = tempClass.getSuperclass();
			}
			// This only asks the VM to collect the references just dropped.
			System.gc();
		}
	}

	/**
	 * These three methods post their runnables to the UI thread, so they can be called from any
	 * thread.
	 */
	public final void showLoading() {
		runOnUiThread(new ActivityIntRunnable(this));
	}

	public final void showProgress() {
		runOnUiThread(new ActivityFlagRunnable(this));
	}

	public final void hideProgress() {
		runOnUiThread(new ActivityTaskRunnable(this));
	}

	/**
	 * Created on first use; every dialog method below goes through this getter, so they all share
	 * one helper.
	 */
	public final DialogHelper getDialogHelper() {
		if (dialogHelper == null) {
			dialogHelper = new DialogHelper(this);
		}
		return dialogHelper;
	}

	/**
	 * Does nothing while the helper already shows a dialog, so a request never replaces the dialog
	 * on screen.
	 */
	public final void showDialogIfAbsent(final int dialogId) {
		if (!getDialogHelper().isShowing()) {
			getDialogHelper().show(dialogId);
		}
	}

	public final void showRunnableDialog(final Runnable runnable) {
		getDialogHelper().setRunnable(runnable);
	}

	/**
	 * clear becomes the dialog's cancelable flag.
	 */
	public final void showDialogIfIdle(final boolean clear,
			final int dialogId) {
		if (!getDialogHelper().isShowing()) {
			getDialogHelper().setCancelable(clear).show(
					dialogId);
		}
	}

	/**
	 * Shows non-cancelable dialog 1, unless a dialog is already showing, and blocks input either
	 * way. Only dismissDialog clears the block, and only when a dialog is showing at that moment.
	 */
	public final void lockTouch() {
		this.touchBlocked = true;
		if (!getDialogHelper().isShowing()) {
			getDialogHelper().setCancelable(false).show(1);
		}
	}

	/** Same as showDialogIfIdle; ActivityFlagRunnable's name for it. */
	public final void applyFlagAndCode(final boolean clear, final int dialogId) {
		showDialogIfIdle(clear, dialogId);
	}

	/** Shows the wait dialog from any thread (showDialogById); dismissDialog closes it. */
	public final void showLoading(final int dialogId) {
		showDialogById(dialogId);
	}

	/** Same as showDialogIfIdle. */
	public final void showLoading(final boolean clear, final int dialogId) {
		showDialogIfIdle(clear, dialogId);
	}

	/** Shows the helper's dialog from any thread; dismissDialog closes it. */
	@Override
	public void showDialogById(final int dialogId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialogIfAbsent(dialogId);
			}
		});
	}

	/**
	 * Unlike showDialogIfIdle, this shows even when a dialog is already up, after calling prepare
	 * on the helper.
	 */
	public final void showDialogWithCount(final boolean clear,
			final int dialogId) {
		getDialogHelper().prepare().setCancelable(clear).show(
				dialogId);
	}

	/**
	 * touchBlocked is cleared only when there was a dialog to dismiss.
	 */
	public final void dismissDialog() {
		if (getDialogHelper().isShowing()) {
			getDialogHelper().dismiss();
			this.touchBlocked = false;
		}
	}

	public final boolean isDialogShowing() {
		return getDialogHelper().isShowing();
	}

	public final void showDialogNow() {
		getDialogHelper().showNow();
	}

	public static void savePreferences() {
		ErrorLogger.info("$$ **** savePreferences ****");
		preferenceState = 0;
	}

	/**
	 * This acts only on the change into state 1, so repeated calls before the next resume do
	 * nothing. needsReset records that a ring was seen when the reset happened.
	 */
	public final void resetPreferences() {
		ErrorLogger.info("$$ **** resetPreferences ****");
		if (preferenceState != 1) {
			preferenceState = 1;
			if (phoneListener == null) {
				phoneListener = new CallStateListener();
			}
			if (phoneListener.isInCall()) {
				needsReset = true;
			}
		}
	}

	// 对书签的修改
	protected final void addBookmark(final String bookPath,
			final String bookName, final float progressNum, final int chapter) {
		addBookmark(bookPath, bookName, progressNum, chapter, null);
	}

	/**
	 * The dialog is shown before the name is filled in, and the cursor is placed at the end. The
	 * confirm listener receives the EditText, path, progress, chapter and holder. A null or empty
	 * bookName leaves the field blank.
	 */
	protected final void addBookmark(final String bookPath,
			final String bookName, final float progressNum, final int chapter,
			final ValueHolder<Integer> mark) {
		final DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(
				BaseActivity.this);
		builder.setTitle(R.string.add_book_mark);
		final LinearLayout linearLayout = new LinearLayout(BaseActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(CommonUtils
				.dpToPixelsInt(5.0F), CommonUtils
				.dpToPixelsInt(10.0F), CommonUtils
				.dpToPixelsInt(5.0F), CommonUtils
				.dpToPixelsInt(10.0F));
		final EditText textView = new EditText(BaseActivity.this);
		textView.setBackgroundResource(R.drawable.search_word);
		textView.setTextColor(BaseActivity.this.getResources().getColor(
				R.color.common_red));
		textView.setTextSize(18.0F);
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(3);
		linearLayout.addView(textView);
		builder.setView(linearLayout);
		builder.setPositiveButton(
				R.string.common_btn_confirm,
				new InputDialogClickListener(
						this, textView,
						bookPath, progressNum,
						chapter, mark));
		builder.setNegativeButton(R.string.cancel,
				new DismissDialogListener(BaseActivity.this));
		builder.show();
		if (!TextUtils.isEmpty(bookName)) {
			textView.setText(bookName);
			textView.setSelection(bookName.length());
		}
	}

	/**
	 * Returns 1 when the mark is added, 0 when one already exists for that chapter, and -1 when
	 * the insert fails or anything throws. The chapter goes into both unreadCount and progress,
	 * and bookPath into coverUrl. readStatus is the progress percent, truncated: for example,
	 * 0.456 gives (int) 45.6 = 45. The store is closed in finally even when openDatabase throws.
	 */
	protected int saveBookmark(final String bookPath, final String bookName,
			final long updateTime, final float progress, final int chapter) {
		int result = 0;
		ReadMarkStore favStore = new ReadMarkStore();
		try {
			favStore.openDatabase();
			FavoriteBook favorite = new FavoriteBook();
			favorite.setUpdateTime(updateTime);
			favorite.setLastChapter(bookName);
			favorite.setReadStatus((int) (100.0F * progress));
			favorite.setLastReadTime(System.currentTimeMillis());
			favorite.setUnreadCount(chapter);
			favorite.setProgress(chapter);
			favorite.setCoverUrl(bookPath);
			if (!favStore.isSectionUnmarked(bookPath, chapter)) {
				ToastUtil.showNotice(R.string.textBrowser_label_bookMarkExistAlready);
			} else {
				boolean ok = favStore.addBookmark(favorite);
				if (ok) {
					result = 1;
				} else {
					ToastUtil.showNotice(R.string.textBrowser_label_addFail);
					result = -1;
				}
			}
		} catch (Exception e) {
			ErrorLogger.error(e);
			result = -1;
		} finally {
			favStore.close();
		}
		return result;
	}

	/** Same as saveBookmark; the add-bookmark dialog's name for it. */
	protected int saveReadProgress(final String bookPath, final String bookName,
			final long updateTime, final float progress, final int chapter) {
		return saveBookmark(bookPath, bookName, updateTime, progress, chapter);
	}

	/**
	 * Same result codes and field mapping as saveBookmark, but static, with updateTime fixed at 0
	 * and the given sortOrder stored.
	 */
	public static int saveSortedBookmark(final String bookPath,
			final String bookName, final float progress, final int chapter,
			final int sortOrder) {
		int result = 0;
		ReadMarkStore favStore = new ReadMarkStore();
		try {
			favStore.openDatabase();
			FavoriteBook favorite = new FavoriteBook();
			favorite.setUpdateTime(0L);
			favorite.setLastChapter(bookName);
			favorite.setReadStatus((int) (100.0F * progress));
			favorite.setLastReadTime(System.currentTimeMillis());
			favorite.setUnreadCount(chapter);
			favorite.setProgress(chapter);
			favorite.setSortOrder(sortOrder);
			favorite.setCoverUrl(bookPath);
			if (!favStore.isSectionUnmarked(bookPath, chapter)) {
				ToastUtil.showNotice(R.string.textBrowser_label_bookMarkExistAlready);
			} else {
				boolean ok = favStore.addBookmark(favorite);
				if (ok) {
					result = 1;
				} else {
					ToastUtil.showNotice(R.string.textBrowser_label_addFail);
					result = -1;
				}
			}
		} catch (Exception e) {
			ErrorLogger.error(e);
			result = -1;
		} finally {
			favStore.close();
		}
		return result;
	}

	/**
	 * Returns false when the lookup throws, the same as when no mark exists.
	 */
	protected static boolean hasBookmark(final String bookPath,
			final int chapter) {
		boolean exist = false;
		ReadMarkStore favStore = new ReadMarkStore();
		try {
			favStore.openDatabase();
			exist = favStore.hasMark(bookPath, chapter);
		} catch (Exception e) {
			ErrorLogger.error(e);
		} finally {
			favStore.close();
		}
		return exist;
	}

	/**
	 * The two other arguments of deleteChapterMark are passed as 0L and 0; returns false on any
	 * exception.
	 */
	protected static boolean deleteBookmark(final String bookPath,
			final int type, final String bookName, final int chapter) {
		boolean result = false;
		ReadMarkStore favStore = new ReadMarkStore();
		try {
			favStore.openDatabase();
			result = favStore.deleteChapterMark(bookPath, type, bookName,
					0L, chapter, 0);
		} catch (Exception e) {
			ErrorLogger.error(e);
		} finally {
			favStore.close();
		}
		return result;
	}

	/**
	 * 设置屏幕方向：0 竖屏，1 横屏，2 不指定
	 */
	protected final boolean applyOrientation(final int orientationParamType) {
		// 0, 1 and 2 request portrait, landscape or unspecified and set orientationLocked. Any
		// other value leaves the requested orientation and a cleared lock, but is still stored in
		// screenOrientation. The lock also disables the reflective cleanup in onDestroy. The
		// method always returns false.
		orientationLocked = false;
		switch (orientationParamType) {
		case 0:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientationLocked = true;
			break;
		case 1:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			orientationLocked = true;
			break;
		case 2:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			orientationLocked = true;
			break;
		default:
			break;
		}
		screenOrientation = orientationParamType;
		return false;
	}

	/**
	 * 设置屏幕方向并保存到设置中
	 */
	public final boolean setOrientationSaved(
			final int orientationParamType) {
		// Same as applyOrientation, but also saves the value in AppSettings, unknown values
		// included.
		orientationLocked = false;
		switch (orientationParamType) {
		case 0:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientationLocked = true;
			break;
		case 1:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			orientationLocked = true;
			break;
		case 2:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			orientationLocked = true;
			break;
		default:
			break;
		}
		screenOrientation = orientationParamType;
		AppSettings.getInstance().setOrientation(orientationParamType);
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean applyResult;
		// Back with a dialog showing closes the dialog and consumes the key instead of finishing
		// the activity.
		boolean noRepeat = event.getKeyCode() != KeyEvent.KEYCODE_BACK
				|| !getDialogHelper().isShowing();
		if (noRepeat) {
			applyResult = super.onKeyDown(keyCode, event);
		} else {
			dismissDialog();
			applyResult = true;
		}
		return applyResult;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
		// A blocked activity consumes every key, so onKeyDown never sees it. lastKeyTime records
		// both the down and the up event of back.
		if (this.touchBlocked)
			return true;
		if (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
			lastKeyTime = System.currentTimeMillis();
		return super.dispatchKeyEvent(paramKeyEvent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		boolean returnInfo;
		if (this.touchBlocked) {
			returnInfo = true;
		} else {
			returnInfo = super.dispatchTouchEvent(paramMotionEvent);
		}
		return returnInfo;
	}

	/**
	 * Always false, whatever the battery state.
	 */
	public static boolean isBatteryLow() {
		return false;
	}

	/**
	 * 提示下载结束
	 * 
	 * @param downloadData
	 */
	public final void showDownloadEnd(final DownloadData downloadData) {
		// A null download shows only a toast with the title text.
		if (downloadData != null) {
			final DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(
					BaseActivity.this);
			builder.setTitle(R.string.title_download_end);
			final ScrollView sv = new ScrollView(BaseActivity.this);
			final TextView tv = new TextView(BaseActivity.this);
			tv.setTextColor(getResources().getColor(R.color.common_black));
			tv.setTextSize(20.0F);
			tv.setPadding(10, 10, 10, 10);
			String tips = DownloadFileNames.buildTip(downloadData.getName(),
					downloadData.getPath());
			tv.setText(tips);
			tv.setScrollContainer(true);
			sv.addView(tv);
			builder.setView(sv);
			builder.setPositiveButton(R.string.btn_yes_download_end,
					new OpenDownloadClickListener(this, downloadData));
			builder.setNegativeButton(R.string.btn_no_download_end,
					new CloseDialogListener(this));
			builder.show();
		} else {
			ToastUtil.show(R.string.title_download_end);
		}
	}

	/**
	 * Allowed only when more than 800 ms have passed since the previous call, and the timestamp is
	 * updated even when the call is refused. For example, calls at 1000 and 1500 ms give true and
	 * then false (a 500 ms gap); a call at 2400 ms gives true (a 900 ms gap).
	 */
	public static boolean isDoubleTapAllowed() {
		long currMillis = System.currentTimeMillis();
		boolean allowed = currMillis - lastBackTime > 800L;
		lastBackTime = currMillis;
		return allowed;
	}

}
