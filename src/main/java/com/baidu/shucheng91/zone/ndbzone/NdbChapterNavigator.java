/*
 * Works out which online magazine and chapter to open from an Intent, then asks a loader to fetch
 * that chapter. The caller sets the Intent with setIntent, calls resolveBook to fill the magazine
 * id, name, record id, chapter and saved position, and calls loadChapter only if resolveBook
 * returns true. The loader is an NdbMainHandler that reads and writes these fields when its
 * messages arrive, so the two share this object's state.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.NumberUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.parser.ndb.record.MagazineRecord;
import com.melmemex.zhuishu.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 章节跳转控制类
 */
public final class NdbChapterNavigator {
	
	
	/**
	 * A sectOffset of -1 means no saved section offset; NdbMainHandler forwards location and
	 * sectOffset only when sectOffset is 0 or more.
	 */
	int actionType, chapterIndex, sectOffset = -1, chapterTotal,
			lastChapterIndex, chapterPosition;
	long magazineId, location;
	String bookId, magazineName;
	Intent intent = null;
	List<String> chapterNames;
	ChapterLoader chapterLoader;
	Activity activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            UI所在Activity
	 */
	public NdbChapterNavigator(Activity activity) {
		this.chapterLoader = new NdbMainHandler(this);
		this.activity = activity;
	}

	/**
	 * setIntent must have run first, because the primeval URL is read from the intent. A
	 * chapterIndex of -1 is sent to the loader as 0.
	 */
	final public void loadChapter(int position) {
		if (chapterIndex == -1)
			chapterIndex = 0;
	
		chapterLoader.setLoadPosition(position);
		chapterLoader.setChapterIndex(chapterIndex);
		chapterLoader.setMagazineName(magazineName);
		chapterLoader.setPrimevalUrl(intent.getStringExtra("key_primeval_url"));
		chapterLoader.startLoad(magazineId, 100);
	
		// The progress dialog appears only for a BaseActivity host; NdbMainHandler dismisses it on
		// messages 10001 and 10003.
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showDialogWithCount(true, 0);
		}
	}

	@SuppressWarnings("deprecation")
	final public boolean resolveBook() {
		actionType = intent.getIntExtra("action", 0);
		chapterIndex = intent.getIntExtra("chapterIndex", 0);
		bookId = intent.getStringExtra("bookId");
	
		// First source is the stored record for bookId. Its magazine fields are used only if its
		// path is an online address; otherwise bookId is cleared so that a record is found or
		// created further down.
		if (bookId != null) {
			MagazineRecord record = DownloadDatabase.findById(activity,
					bookId);
	
			if (record != null) {
				parseLocation(record);
	
				NdbAddress path = new NdbAddress(record
						.getPath());
	
				if (path.getType() == NdbAddress.TYPE_ONLINE) {
					magazineId = path.getMagazineId();
					magazineName = path.getMagazineName();
				} else {
					bookId = null;
				}
			}
		}
	
		// Second source, used only when no positive id was found: a serialized MagazineInfo, whose
		// id is read as a long with 0 as the fallback.
		if (magazineId <= 0) {
			MagazineInfo magazine = (MagazineInfo) intent.getSerializableExtra("magazine");
	
			if (magazine != null) {
				magazineId = CommonUtils.readLongSetting(magazine.getId(), 0);
				magazineName = magazine.getName();
			}
		}
	
		// Third source is the absolutePath extra read as an online address. It also supplies the
		// chapter, location and section offset.
		if (magazineId <= 0) {
			String absolutePath = intent.getStringExtra("absolutePath");
	
			NdbAddress path = new NdbAddress(absolutePath);
	
			if (path.getType() == NdbAddress.TYPE_ONLINE) {
				magazineId = path.getMagazineId();
				magazineName = path.getMagazineName();
				chapterIndex = path.getChapterIndex();
				location = path.getLocation();
				sectOffset = path.getSectOffset();
			}
		}
	
		if (magazineId <= 0) {
			return false;
		}
	
		// The record is looked up by an online path built from the trimmed name, or inserted with
		// today's date; a found record's saved position is used only when chapterIndex is
		// negative.
		if (bookId == null) {
			magazineName = magazineName == null ? null : magazineName.trim();
			String path = NdbAddress.buildPath(NdbAddress.TYPE_ONLINE,
					magazineId, magazineName);
			MagazineRecord record = DownloadDatabase.findByPath(activity,
					path);
	
			if (record != null) {
				bookId = record.getId();
				if (chapterIndex < 0) {
					parseLocation(record);
				}
			} else {
				record = new MagazineRecord();
				record.setName(magazineName);
				record.setPath(path);
				record.initDefaults();
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(new Date());
				record.setDate(DateFormat.format(
						activity.getString(R.string.date_format), calendar2)
						.toString());
				record.setStatus(0);
				bookId = DownloadDatabase.insert(activity, record);
			}
	
			String chapter = intent.getStringExtra("ndaction_chapter_index");
	
			// A numeric chapter extra overrides both chapter and offset, so "5" gives chapterIndex
			// 5, sectOffset 5 and location 0.
			if (NumberUtils.isNumeric(chapter)) {
				chapterIndex = sectOffset = Integer.parseInt(chapter);
				location = 0;
			}
		}
	
		return true;
	}

	/**
	 * chapterNames holds one batch of 20, so chapter 45 maps to entry 5. The result is null if the
	 * list is missing or too short.
	 */
	final String getChapterName() {
		int index = chapterIndex % 20;
	
		return chapterNames != null && chapterNames.size() > index ? chapterNames
				.get(index) : null;
	}

	// 位置格式："``:" + location + "/" + sectOffset
	private void parseLocation(MagazineRecord record) {
		// For "``:1200/3", location becomes 1200 and sectOffset 3. If parsing fails, the field
		// that failed and any after it keep their old values.
		if (record != null) {
			String loc = record.getLocation();
	
			if (loc != null && loc.startsWith("``:")) {
				try {
					location = Long.parseLong(loc.substring(3, loc.lastIndexOf('/')));
					sectOffset = Integer.parseInt(loc.substring(loc
							.lastIndexOf('/') + 1));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 设置Intent
	 */
	public final void setIntent(Intent intent) {
		this.intent = intent;
	}
}
