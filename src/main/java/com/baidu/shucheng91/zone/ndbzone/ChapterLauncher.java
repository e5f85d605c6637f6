/*
 * Works out which online magazine and chapter to open from the caller's Bundle, then starts a
 * ChapterLoadHandler that loads the catalogue. open() resets currentChapter and calls
 * prepareBookData(), which takes the magazine id, name, book id, chapter and resume offsets from
 * the download database, a serialized MagazineInfo, the "absolutePath" address or reading history.
 * It then passes chapter, name and URL to the loader. When the loader's messages arrive,
 * ChapterLoadHandler reads these package-private fields back and also writes the catalogue counts
 * and names into them, so the fields are shared state between the two classes.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.NumberUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.parser.ndb.record.MagazineRecord;
import com.melmemex.zhuishu.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ChapterLauncher {

	Activity sourceActivity;
	Bundle bundle;

	int					chapterIndex;
	int	currentChapter;
	int sourceType; 
	List<String>		chapterNames;
	/**
	 * Negative values of actualOffset and sectionOffset mean no resume position;
	 * ChapterLoadHandler only sends a position when one of them is at least 0.
	 */
	int	actualOffset	= -1;
	int	sectionOffset	= -2;
	long location;

	/**
	 * Set by ChapterLoadHandler to the catalogue's group count, where each group holds 20
	 * chapters; chapterIndex is the group of the chapter being opened.
	 */
	int					chapterCount;
	String bookId;
	long				magazineId;
	String				magazineName;

	/**
	 * When set, finished by PendingActivityFinisher about one second after a chapter view is
	 * started, then cleared.
	 */
	static Activity		pendingFinishActivity;

	ChapterLoader chapterHandler;

	/**
	 * Holds the loader's chapter count; ChapterLoadHandler treats the chapter whose index plus one
	 * equals it as the last chapter.
	 */
	int					lastChapterIndex;

	public ChapterLauncher(final Activity sourceActivity, final Bundle bundle) {
		super();
		this.sourceActivity = sourceActivity;
		this.bundle = bundle;
		chapterHandler = new ChapterLoadHandler(ChapterLauncher.this);
	}

	public final void open() {

		// -1 lets the code below tell whether any source supplied a chapter.
		currentChapter = -1;

		boolean result = prepareBookData();
		// False means no source gave a magazine id above 0, so only the progress dialog is closed
		// and nothing loads.
		if (!result) {
			if (sourceActivity != null && sourceActivity instanceof BaseActivity) {
				((BaseActivity) sourceActivity).dismissDialog();
			}
			return;
		}

		if (currentChapter == -1) {
			// 未指定跳转章节时，默认打开第一章
			currentChapter = 0;
		}

		chapterHandler.setChapterIndex(currentChapter);
		chapterHandler.setMagazineName(magazineName);
		chapterHandler.setPrimevalUrl(bundle.getString("key_primeval_url"));
		chapterHandler.loadMagazine(magazineId, 100);
	}

	/**
	 * Tries the sources in order: download record by bookId, then the "magazine" MagazineInfo,
	 * then the "absolutePath" address. Each later source is read only while magazineId is still 0
	 * or below. It returns false when none gives a positive id, and true otherwise.
	 */
	private boolean prepareBookData() {

		bookId = bundle.getString("bookId");
		if (bookId != null) {
			MagazineRecord dbRecord = DownloadDatabase.findById(
					sourceActivity.getBaseContext(), bookId);
			if (dbRecord != null) {

				NdbAddress add = new NdbAddress(dbRecord.getPath());
				// A record that is not an online address drops bookId, so the record is looked up
				// or created again by path further down.
				if (add.getType() != NdbAddress.TYPE_ONLINE) {
					bookId = null;
				} else {
					magazineId = add.getMagazineId();
					magazineName = add.getMagazineName();
					if (sourceType == 0) {
						currentChapter = dbRecord.getChapterIndex();
					}
				}
			}
		}

		if (magazineId <= 0) {
			MagazineInfo mi = (MagazineInfo) bundle.getSerializable("magazine");
			if (mi != null) {
				magazineId = CommonUtils.readLongSetting(mi.getMagazineId(), 0);
				magazineName = mi.getMagazineName();
			}
		}

		if (magazineId <= 0) {
			String path = bundle.getString("absolutePath");
			NdbAddress add = new NdbAddress(path);
			if (add.getType() == NdbAddress.TYPE_ONLINE) {
				magazineId = add.getMagazineId();
				magazineName = add.getMagazineName();
				currentChapter = add.getChapterIndex();
				location = add.getLocation();
				sectionOffset = add.getSectionOffset();
			}
		}

		if (magazineId <= 0) {
			return false;
		}

		// Without a usable bookId, the record is found by the built online path; if none exists, a
		// new one is created.
		if (bookId == null) {
			magazineName = (magazineName == null) ? null : magazineName.trim();
			String path = NdbAddress.buildPath(NdbAddress.TYPE_ONLINE,
					magazineId, magazineName);
			MagazineRecord mr = DownloadDatabase.findByPath(
					sourceActivity.getBaseContext(), path);
			if (mr != null) {
				bookId = mr.getBookId();
				// History is read only when no source chose a chapter and sourceType is 0. Column
				// 0 is the history path, column 9 the chapter and column 15 the offset; these are
				// used only if that path is online.
				if (currentChapter < 0
						&& sourceType == 0) {
					Cursor cursor = null;
					HistoryDb db = new HistoryDb();
					try {
						db.openDatabase();
						cursor = db.queryHistoryByBookAndType(
								String.valueOf(magazineId),
								2);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							path = cursor.getString(0);
							int readstate = cursor.getInt(9);
							NdbAddress add = new NdbAddress(path);
							if (add.getType() == NdbAddress.TYPE_ONLINE) {
								currentChapter = readstate;
								int openType = bundle.getInt("opentype",
										0);
								if (openType == 0) {
									actualOffset = cursor.getInt(15);
								}
							} else {
								currentChapter = mr.getChapterIndex();
							}
						} else {
							// With no history row, reading resumes at the record's stored chapter.
							currentChapter = mr.getChapterIndex();
						}
					} catch (Exception ex) {
						ErrorLogger.e(ex);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
						db.closeDatabase();
					}
				}
			} else {
				// A new download record is built with today's date, and insert returns the bookId
				// used from then on.
				mr = new MagazineRecord();
				mr.setName(magazineName);
				mr.setPath(path);
				mr.initialize();

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				mr.setDate(DateFormat.format(
						sourceActivity.getString(R.string.date_format),
						calendar).toString());
				mr.setStatus(0);
				bookId = DownloadDatabase.insert(sourceActivity, mr);

				// Unlike the existing-record branch, this one does not check currentChapter, so a
				// history row can override a chapter taken from absolutePath; an empty history
				// keeps it.
				if (sourceType == 0) {
					Cursor cursor = null;
					HistoryDb db = new HistoryDb();
					try {
						db.openDatabase();
						cursor = db.queryHistoryByBookAndType(
								String.valueOf(magazineId),
								2);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							path = cursor.getString(0);
							int readstate = cursor.getInt(9);
							NdbAddress add = new NdbAddress(path);
							if (add.getType() == NdbAddress.TYPE_ONLINE) {
								currentChapter = readstate;
								int openType = bundle.getInt("opentype",
										0);
								if (openType == 0) {
									actualOffset = cursor.getInt(15);
								}
							} else {
								currentChapter = mr.getChapterIndex();
							}
						}
					} catch (Exception ex) {
						ErrorLogger.e(ex);
					} finally {
						HistoryDb.closeCursor(cursor);
						db.closeDatabase();
					}
				}
			}
		}

		// An explicit numeric chapter overrides every source above. For example, "12" sets
		// currentChapter and sectionOffset to 12 and location to 0, so the viewer gets location 0
		// and sectOffset 12.
		String sindex = bundle.getString("ndaction_chapter_index");
		if (NumberUtils.isNumeric(sindex)) {
			currentChapter = Integer.parseInt(sindex);
			sectionOffset = currentChapter;
			location = 0;
		}
		return true;
	}
}
