/*
 * Opens chapters of an online magazine. It works out which magazine and chapter to open from
 * intent extras, the download database and reading history, then asks chapterLoader for either a
 * page of chapter names to list or the current chapter to read. ChapterMessageHandler reports back
 * into the package-visible fields below and calls openReader, which starts TextViewerActivity with
 * neighbouring chapter names, a saved position and purchase info, then finishes this activity.
 * Chapters come in pages of 20: pageIndex is the loaded page and chapterIndex % 20 indexes
 * chapterNames. The static startChapter and openChapter let the reader move to the next or
 * previous chapter or open the list, and readerActivity remembers a reader that must be closed
 * later.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.payment.PurchaseHintActivity;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.NumberUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.parser.ndb.record.MagazineRecord;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.widget.list.PinnedSectionListView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NdbType1OnlineActivity extends ContentActivity {

	/**
	 * Starts at -1 for action 0 so that resolveBookInfo can restore it from the database or
	 * history; onCreate turns any remaining -1 into 0.
	 */
	int chapterIndex;
	
	int lastChapterIndex;
	String magazineName;
	String bookId;
	long magazineId;
	boolean showChapterList;
	long location;
	/**
	 * openReader passes position extras for action 0 only when sectOffset or actualOffset has been
	 * raised to 0 or more, so these defaults mean "no saved position".
	 */
	int sectOffset = -2;
	int actualOffset = -1;
	int action;
	List<String> chapterNames;
	/**
	 * Set after the first tap on a downloaded chapter; every later tap loads the chapter as not
	 * downloaded and shows the spinner.
	 */
	private boolean selecting = false;
	int pageIndex;
	int chapterCount;
	/**
	 * Created with the field initialisers, so its handler is bound to this instance before
	 * onCreate runs.
	 */
	ChapterLoader chapterLoader = new ChapterMessageHandler(this);
	
	@Override
	public final BaseActivity.PageType getPageType() {
		return BaseActivity.PageType.ndbtype1_online;
	}
	
	ChapterAdapter chapterAdapter;
	
	/**
	 * resolveBookInfo must run before the loader is configured, because it fills magazineId,
	 * magazineName, chapterIndex and possibly showChapterList. If it finds no magazine, the
	 * activity closes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selecting = false;
		setContentType(0);

		Intent intent = getIntent();
		action = intent.getIntExtra("action", 0);
		
		// 0: open book, 1: show chapter list, 2: next chapter, 3: previous chapter
		switch (action) {
		// Actions 0 and 1 use display mode 0; only actions 2 and 3 follow the user's setting. Any
		// other action keeps the field defaults.
		case 0:
			chapterIndex = -1;
			setDisplayMode(0);
			break;
		case 1:
			setDisplayMode(0);
			chapterIndex = intent.getIntExtra("chapterIndex", 0);
			showChapterList = true;
			break;
		case 2:
		case 3:
			setDisplayMode(AppSettings.getInstance().getDisplayMode());
			chapterIndex = intent.getIntExtra("chapterIndex", 0);
			showChapterList = false;
			break;
		default:
			break;
		}


		if(!resolveBookInfo()) {
			finish();
			dismissDialog();
			return;
		}
		
		if (chapterIndex == -1) {
			chapterIndex = 0;
		}

		chapterLoader.setChapterIndex(chapterIndex);
		chapterLoader.setMagazineName(magazineName);
		chapterLoader.setPrimevalUrl(getIntent().getStringExtra("key_primeval_url"));

		// The adapter must exist before MSG_CATALOG_LOADED is handled, since onContentLoaded calls
		// setChapters on it.
		if (showChapterList) {
			chapterLoader.loadMagazine(magazineId, 1, 100);
			chapterAdapter = new ChapterAdapter();
			setAdapter(chapterAdapter);
		} else {
			chapterLoader.loadCurrentChapter(magazineId, 100);
		}
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Tries three sources in turn until magazineId is positive: the download record named by
	 * bookId, a serialized MagazineInfo extra, and an absolutePath extra parsed as an address,
	 * which can also supply location and sectOffset. It returns false if none gives a positive id.
	 * When no usable bookId came in, it finds or creates the matching download record and may
	 * restore the chapter from history or switch to the chapter list.
	 */
	private boolean resolveBookInfo(){
		Cursor cursor = null;
		
		bookId = getIntent().getStringExtra("bookId");
		if(bookId != null){
			MagazineRecord entry = DownloadDatabase.findById(getBaseContext(), bookId);
			if(entry != null){
				// A record whose address is not an online one is ignored by clearing bookId, so
				// the later block treats the magazine as unregistered.
				NdbAddress address = new NdbAddress(entry.getAddress()
				);
				// 201: online magazine address
				if(address.getType() != NdbAddress.TYPE_ONLINE){
					bookId = null;
				}else{
					magazineId = address.getMagazineId();
					magazineName = address.getMagazineName();
					if(action == 0){
						chapterIndex = entry.getChapterIndex();
					}
				}
			}
		}

		if (magazineId <= 0) {
			MagazineInfo magazineInfo = (MagazineInfo) getIntent()
			.getSerializableExtra("magazine");
			if (magazineInfo != null) {
				magazineId = CommonUtils.readIntSetting(magazineInfo.getId(),
						0);
				magazineName = magazineInfo.getName();
			}
		}

		if (magazineId <= 0) {
			String absolutePath = getIntent().getStringExtra(
					"absolutePath"
			);
			NdbAddress address = new NdbAddress(absolutePath
			);			
			if(address.getType() == NdbAddress.TYPE_ONLINE){
				magazineId = address.getMagazineId();
				magazineName = address.getMagazineName();
				chapterIndex = address.getChapterIndex();
				location = address.getLocation();
				sectOffset = address.getSectOffset();
			}
		}

		if (magazineId <= 0) {
			return false;
		}
		
		// Only reached without a usable bookId; the magazine is looked up by its formatted online
		// address, built from the trimmed name.
		if (bookId == null) {
			magazineName = magazineName == null ? null : magazineName
					.trim();
			String url = NdbAddress
					.format(201, magazineId,
							magazineName);
			MagazineRecord entry = DownloadDatabase
					.findByAddress(getBaseContext(), url);

			if (entry != null) {
				bookId = entry.getId();
				// An existing record with no chapter yet on a plain open takes the chapter from
				// the reading history: column 0 is read as the path and column 9 as the chapter
				// index. If the history entry is not an online address, or there is none, the
				// record's own chapter index is used.
				if(chapterIndex < 0 && action == 0){
					HistoryDb db = new HistoryDb();
					try {
						db.openDatabase();
						cursor = db.queryHistoryByBookAndType(String
								.valueOf(magazineId), 2);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							String absolutePath = cursor.getString(0);
							int savedChapterIndex = cursor.getInt(9);
							
							NdbAddress address = new NdbAddress(absolutePath);
							if (address.getType() == NdbAddress.TYPE_ONLINE) {
								chapterIndex = savedChapterIndex;
								// The saved exact offset is only used for opentype 0; it turns on
								// the position extras in openReader.
								if (getIntent().getIntExtra("opentype", 0) == 0) {
									actualOffset = cursor.getInt(15);
								}
							}else {
								chapterIndex = entry.getChapterIndex();
							}
						} else {
							chapterIndex = entry.getChapterIndex();
						}

					} catch (Exception e) {
						// On any database error the chapter index stays as it was; the cursor and
						// database are closed either way.
						ErrorLogger.error(e);
					}finally{
						if(cursor != null){
							cursor.close();
						}
						db.closeDatabase();
					}
				}
			} else {
				// An unknown magazine is registered as a new record with its name, address,
				// today's date and state 0, and the insert supplies bookId.
				MagazineRecord newEntry = new MagazineRecord();
				newEntry.setName(magazineName);
				newEntry.setAddress(url);
				newEntry.init();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				CharSequence buildDate = DateFormat
						.format(
								getString(R.string.date_format),
								calendar);
				newEntry.setDate(buildDate.toString());
				newEntry.setState(0);

				bookId = DownloadDatabase.insert(this,
						newEntry);
				if (action == 0) {
					// Opentype 1 checks bookmarks: with none, the chapter list is shown instead of
					// a chapter.
					if(getIntent().getIntExtra("opentype", 0) == 1){
						ReadMarkStore markStore = new ReadMarkStore();
						try{
							markStore.openDatabase();
							cursor = markStore.queryBookMarks(String.valueOf(magazineId));
							if(cursor == null || cursor.getCount() == 0){
								showChapterList = true;
							}
						}catch(Exception e){
							ErrorLogger.error(e);
						}finally{
							if(cursor != null){
								cursor.close();
							}
							markStore.close();
						}
					} else {
						HistoryDb db = new HistoryDb();
						try {
							db.openDatabase();
							cursor = db.queryHistoryByBookAndType(String
									.valueOf(magazineId), 2);
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								String absolutePath = cursor.getString(0);
								int savedChapterIndex = cursor.getInt(9);
								
								NdbAddress address = new NdbAddress(absolutePath);
								if (address.getType() == NdbAddress.TYPE_ONLINE) {
									chapterIndex = savedChapterIndex;
								}else {
									chapterIndex = newEntry.getChapterIndex();
								}
							} else {
								// No history for a newly registered magazine also sends the user
								// to the chapter list.
								showChapterList = true;
							}

						} catch (Exception e) {
							ErrorLogger.error(e);
						}finally{
							if(cursor != null){
								cursor.close();
							}
							db.closeDatabase();
						}
					}
				}
			}

			// an explicit chapter index in the intent overrides the saved position
			String requestedIndex = getIntent().getStringExtra("ndaction_chapter_index");
			// The numeric override applies only on this path; it also moves location back to 0 and
			// sets sectOffset from the same number, which turns on the position extras in
			// openReader for action 0.
			if(NumberUtils.isNumeric(requestedIndex)){
				chapterIndex = Integer.parseInt(requestedIndex);
				sectOffset = chapterIndex;
				location = 0;
			}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A reader activity that started navigation and has not been finished yet; openReader
	 * schedules ReaderFinishHandler to close it, and that handler clears the field.
	 */
	static Activity readerActivity;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of PurchaseHintActivity
		if (requestCode == 4101) {
			// Request code 4101 is the purchase hint started by startChapter. On success, the
			// local file at the loader's index path is deleted. This activity closes whatever the
			// result.
			if (RESULT_OK == resultCode) {
				File _file = new File(FileResolver.toAbsolutePath(chapterLoader.getIndexPath()));
				if (_file.exists()) {
					_file.delete();
				}
			}
			finish();
		}
	}

	/**
	 * Called by ChapterMessageHandler once a chapter is ready. It builds the reader intent,
	 * records index as the current chapter, and finishes this activity.
	 */
	static void openReader(NdbType1OnlineActivity activity, int index) {
		activity.chapterLoader.getChapterPath(index);
		ResourcePath res = FileResolver.resolve(activity.chapterLoader.getChapterPath(index), 0L);
		// A downloaded chapter is opened from its local path; otherwise the remote path is passed.
		String absolutePath = res.exists ? res.localPath : res.remotePath;
		Intent intent = new Intent(
				activity.getBaseContext(), TextViewerActivity.class);
		intent.putExtra("absolutePath", absolutePath);
		intent.putExtra("ndb1_online", true);
		intent.putExtra("bookId", activity.bookId);
		intent.putExtra("magazineId", activity.magazineId);
		intent.putExtra("magazineName", activity.magazineName);
		// A saved position is handed on for a plain open only. For list mode it is handed on only
		// when the user picked the chapter they came from, so another chapter opens at its start.
		if (activity.action == 0 && 
				(activity.sectOffset >= 0
				|| activity.actualOffset >= 0
				)) {
			intent.putExtra("location", activity.location);
			intent.putExtra("sectOffset", activity.sectOffset);
			if(activity.actualOffset < 0){
				// Without an offset from history, the offset given to this activity is forwarded,
				// defaulting to 0.
				int _actualOffset = activity.getIntent().getIntExtra("actualOffset", 0);
				intent.putExtra("actualOffset", _actualOffset);
			}else{
				intent.putExtra("actualOffset", activity.actualOffset);
			}
			
		}else if(activity.action == 1 && activity.chapterIndex == index){
			intent.putExtra("location", activity.location);
			intent.putExtra("sectOffset", activity.sectOffset);
		}
		activity.chapterIndex = index;
		intent.putExtra("chapterIndex", index);

		String chapterName = null;
		// Names are looked up inside the loaded page: chapter 45 has slot 5, so its previous and
		// next names are slots 4 and 6.
		int chapterIndex_page = activity.chapterIndex % 20;
		if(activity.chapterNames != null && activity.chapterNames.size() > chapterIndex_page){
			chapterName = activity.chapterNames.get(chapterIndex_page);
		}
		intent.putExtra("chapterName", chapterName);
		
		String previous_chapter_name = null;
		// At slot 0 the previous name stays null and no page is fetched.
		if(activity.chapterIndex % 20 != 0){
			int prevIndex = activity.chapterIndex % 20 - 1;
			if(activity.chapterNames == null || activity.chapterNames.size() <= prevIndex){
				// previous page not loaded yet: fetch it in the background
				if(activity.pageIndex > 0){
					// The handler is given the previous page and posts message 10004 after 100 ms;
					// the name it passes on is still null here.
					OnlineActivityPrefetchHandler loader = new OnlineActivityPrefetchHandler(activity);
					loader.setPageIndex(activity.pageIndex - 1);
					loader.setMagazineName(activity.magazineName);
					loader.setPrimevalUrl(activity.getIntent().getStringExtra("key_primeval_url"));
					loader.setMagazine(activity.magazineId, 1);
					loader.sendEmptyMessageDelayed(10004, 100);
				}
			}else{
				previous_chapter_name = activity.chapterNames.get(prevIndex);
			}
		}
		intent.putExtra("previous_chapter", previous_chapter_name);
		
		String next_chapter_name = null;
		// At slot 19 of a full page the next slot is 20, past the end, so the next page is
		// preloaded, if one exists below the page count.
		if(activity.chapterNames == null || activity.chapterNames.size() <= activity.chapterIndex % 20 + 1){
			// next page not loaded yet: fetch it in the background
			if(activity.pageIndex >= 0){
				if(activity.pageIndex + 1 < activity.chapterCount){
					OnlineActivityPreloadHandler loader = new OnlineActivityPreloadHandler(activity);
					loader.setPageIndex(activity.pageIndex + 1);
					loader.setMagazineName(activity.magazineName);
					loader.setPrimevalUrl(activity.getIntent().getStringExtra("key_primeval_url"));
					loader.setMagazine(activity.magazineId, 1);
					loader.sendEmptyMessageDelayed(10004, 100);
				}
			}
		}else {
			next_chapter_name = activity.chapterNames.get(activity.chapterIndex % 20 + 1);
		}
		intent.putExtra("next_chapter", next_chapter_name);
		
		// True only when the opened chapter is the final one by total chapter count.
		intent.putExtra("isLast", activity.lastChapterIndex == activity.chapterIndex + 1);
		
		intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
		intent.putExtra("code_des", activity.chapterLoader.getDescription());
		intent.putExtra("code_payment_entity", activity.chapterLoader.getPaymentEntity());
		intent.putExtra("code_destine_relative_directory", activity.chapterLoader.getRelativeDirectory());
		intent.putExtra("code_magazine_index_path", activity.chapterLoader.getIndexPath());
		intent.putExtra("key_auto_scroll", activity.getIntent().getBooleanExtra("key_auto_scroll", false));
		intent.putExtra("key_auto_playbook", activity.getIntent().getIntExtra("key_auto_playbook", 0));
		
		// At the last chapter with a non-empty price flag other than "0", the next-chapter label
		// becomes the purchase tip and the reader is told to show the hint.
		boolean isHint = false;
		if (activity.chapterNames != null && !activity.chapterNames.isEmpty() && (
				activity.lastChapterIndex == activity.chapterIndex + 1
				)  
				&& !TextUtils.isEmpty(activity.chapterLoader.getPriceFlag())
				&& !"0".equals(activity.chapterLoader.getPriceFlag())
				) {
				isHint = true;
		}
		if(isHint){
			intent.putExtra("next_chapter",
					activity.getBaseContext().getString(R.string.purchase_tip));
		}
		intent.putExtra("key_purchase_hint", isHint);
		activity.dismissDialog();
		
		activity.startActivity(intent);
		activity.finish();
		// The earlier reader is closed one second after the new reader starts.
		if(readerActivity != null){
			new ReaderFinishHandler(activity).sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Entry point from the reader. Action 1 opens the chapter list, and actions 2 and 3 move to
	 * the next or previous chapter. Actions 2 and 3 load through NdbChapterNavigator without
	 * starting this activity. Any other action does nothing.
	 */
	public static void startChapter(Activity activity, Intent intent,
			int action, int screenStyle) {
		int chapterIndex = intent.getIntExtra("chapterIndex", 0);
		Intent intent2 = new Intent(activity, NdbType1OnlineActivity.class);
		intent2.putExtra("action", action);
		intent2.putExtra("bookId", intent.getStringExtra("bookId"));
		intent2.putExtra("key_primeval_url",
				intent.getStringExtra("key_primeval_url"));
		switch (action) {
		case 1:
			break;
		case 2:
			// A missing isLast counts as last, so an incomplete intent cannot move past the end.
			boolean isLast = intent.getBooleanExtra("isLast", true);
			if (isLast) {
				// At the end, a reader flagged for purchase opens PurchaseHintActivity with
				// request 4101; otherwise only a toast appears. No chapter is opened in either
				// case.
				if(activity.getIntent().getBooleanExtra("key_purchase_hint", false)){
					Intent intent3 = new Intent(activity, PurchaseHintActivity.class);
					intent3.putExtra("code_des", activity.getIntent().getStringExtra("code_des"));
					// The online list hands the entity over as its pay url (a String), which
					// PurchaseHintActivity also takes; a Parcelable entity is passed on as it is.
					Object entity = activity.getIntent().getExtras() != null ? activity.getIntent().getExtras().get("code_payment_entity") : null;
					if (entity instanceof String) {
						intent3.putExtra("code_payment_entity", (String) entity);
					} else {
					intent3.putExtra("code_payment_entity", (Parcelable) entity);
					}
					intent3.putExtra("code_destine_relative_directory", activity.getIntent().getStringExtra("code_destine_relative_directory"));
					activity.startActivityForResult(intent3, 4101);
				}else{
					ToastUtil.showToast(R.string.last_chapter);
				}
				return;
			}
			chapterIndex++;
			break;
		case 3:
			// Going back from chapter 0 or below is refused with a toast.
			if (chapterIndex <= 0) {
				ToastUtil.showToast(R.string.first_chapter);
				return;
			}
			chapterIndex--;
			break;
		default:
			return;
		}
		intent2.putExtra("chapterIndex", chapterIndex);
		switch (action) {
		case 2:
			intent2.putExtra("key_auto_scroll", intent.getBooleanExtra("key_auto_scroll", false));
			intent2.putExtra("key_auto_playbook", intent.getIntExtra("key_auto_playbook", 0));
			// falls through
		case 3:
			// The incremented or decremented index in intent2 is what the navigator resolves; if
			// resolving fails, the same "first chapter" toast appears.
			NdbChapterNavigator showcontentboost = new NdbChapterNavigator(activity);
            showcontentboost.setIntent(intent2);
            if(!showcontentboost.resolveBook()) {
                ToastUtil.showToast(R.string.first_chapter);
                return;
            }
            showcontentboost.loadChapter(screenStyle);
			return;
		default:
			// Only action 1 gets here; screenStyle picks the slide direction, and other values
			// keep the default transition.
			activity.startActivity(intent2);
			// -2: slide in from the right, -1: slide in from the left
			if(screenStyle == -2){
				activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}else if(screenStyle == -1){
				activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			
			// A reader is remembered instead of finished, so openReader can close it later; any
			// other living activity is finished now.
			if(activity instanceof TextViewerActivity){
				readerActivity = activity;
			}else{
				if(CommonUtils.isActivityAlive(activity))
					activity.finish();
			}
		}
	}


	/**
	 * Opens the chapter list for the chapter the caller is on. The extras are copied first, so the
	 * caller's bundle does not receive the action key.
	 */
	public static void openChapter(Activity activity, Bundle extras) {
		int chapterIndex = extras.getInt("chapterIndex",0);

		Intent intent = new Intent(activity, NdbType1OnlineActivity.class);
		extras = new Bundle(extras);
		extras.putInt("action", 1);

		intent.putExtras(extras);
		intent.putExtra("chapterIndex", chapterIndex);
		activity.startActivityForResult(intent, TextViewerActivity.REQUEST_NDB_CHAPTER);
		
		if(activity instanceof TextViewerActivity){
			readerActivity = activity;
		}else{
			if(CommonUtils.isActivityAlive(activity))
				activity.finish();
		}
	}


	/**
	 * Shows the loaded page of chapter names; no row type is pinned.
	 */
	final class ChapterAdapter extends BaseAdapter implements PinnedSectionListView.PinnedViewTypeCheck {

		private List<String> chapters;

		public ChapterAdapter() {
		}

		public final int getCount() {
			// Before setChapters is called the list is null, so getCount reports 0 rows.
			return chapters == null ? 0 : chapters.size();
		}

		public final Object getItem(int position) {
			return chapters.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}
		@Override
		public final boolean isItemViewTypePinned(int viewType) {
			return false;
		}
		/**
		 * Replacing the list also dismisses the loading dialog, because a page has arrived.
		 */
		public final void setChapters(List<String> chapters) {
			this.chapters = chapters;
			notifyDataSetChanged();
			dismissDialog();
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.lite_layout_chapteritem_lite, null);
			}
			TextView chatpernameTextView = (TextView) convertView
					.findViewById(R.id.chaptername);
			chatpernameTextView.setText(chapters.get(position));
			TextView precentTextView = (TextView) convertView
					.findViewById(R.id.percent);
			// The percentage is the row's place within the current page, using integer division:
			// row 4 of 20 shows 25, and the last row always shows 100.
			precentTextView.setText(getString(
					R.string.lite_percent_format,
					String.valueOf((position + 1) * 100 / getCount())));
			return convertView;
		}
	}

	/**
	 * A tapped row maps to its chapter number across all pages: page 2, row 3 gives chapter 43.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		logBack();
		int index = pageIndex * 20 + position;
		// Only the first tap on an already downloaded chapter is loaded as downloaded without a
		// spinner; after that, every tap is loaded as not downloaded with the spinner.
		if(selecting || !chapterLoader.isChapterDownloaded(index)) {
			chapterLoader.loadChapter(index, false);
			setLoading(true, 0);
		}else {
			chapterLoader.loadChapter(index, true);
			selecting = true;
		}
	}
	
	/**
	 * Writes the reading position to the download record named by the intent's bookId. The value
	 * is the fixed prefix followed by position and offset, e.g. 1200 and 3 give prefix + "1200/3".
	 * Any failure is logged and ignored.
	 */
	public static void saveReadPosition(Context context, Intent intent,
			long position, int sectionOffset) {
		try {
			StringBuilder builder = new StringBuilder().append("``:")
					.append(position).append("/").append(sectionOffset);
			DownloadDatabase.updateReadPosition(context, intent.getStringExtra("bookId"),
					builder.toString());
		} catch (Exception e) {
			ErrorLogger.error(e);
		}
	}
}
