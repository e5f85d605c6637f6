/*
 * Bridges a web page's script calls about books to native work, with each call parsing a JSON text
 * in which absent or null keys such as bookid and siteid fall back to empty strings. Adding and
 * removing run on new background threads through AddBookTask and DeleteBookTask. Reading, the
 * chapter catalogue and the history screen open through the held Activity or MineFragment. When a
 * book's file already exists, AddBookTask stores its site id under the book id with
 * SettingsHelper, and getreadinfo reads that setting back, reporting "0" when none is stored.
 * destroy clears only the activity, after which turnCatalog does nothing.
 */
package com.fenlatra.lite.js.ptl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.analytics.event.Constant;
import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.shucheng.bookread.chaptercache.BdlChapterStore;
import com.melmemex.shucheng.bookread.chaptercache.BdlContentActivity;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.c.helper.SettingsHelper;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.BookInfo.BookInfoData;
import com.fenlatra.lite.storage.WriteMode;
import com.fenlatra.lite.ui.follow.FollowManager;
import com.fenlatra.lite.ui.history.HistoryFragment;
import com.fenlatra.lite.ui.mine.MineFragment;
import com.fenlatra.lite.webkit.js.BookAccess;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制模块: 书籍操作(包含关注, 阅读, 更新等功能)
 * JS操作: 添加, 删除, 检测阅读信息, 读取, 显示菜单
 */
public class PtlBookAccess extends BookAccess {
	
	/**
	 * Set by either constructor; it is the context for the reader screens opened by readbook and
	 * for turnCatalog, and destroy clears it.
	 */
	private Activity mActivity;
	/**
	 * Only the MineFragment constructor sets this; when it is null, readhistory returns without
	 * doing anything.
	 */
	private MineFragment mMineFragment;
	
	/*
	 * 构造初始化
	 */
	public PtlBookAccess(Activity activity) {
		mActivity = activity;
	}
	
	/*
	 * 构造初始化
	 */
	public PtlBookAccess(MineFragment fragment) {
		mMineFragment = fragment;
		// The activity is taken from the fragment at construction, so the fragment must already be
		// attached for mActivity to be non-null.
		mActivity = mMineFragment.getActivity();
	}
	
	/**
	 * JS调用: 添加书籍, 起始点
	 * js-ndl对应addbook方法
	 */
	@Override
	@JavascriptInterface
	public void addbook(String strJsonParams) {
		try {
			JSONObject jsonObject = new JSONObject(strJsonParams);
			
			String bookId = "";
			if (!jsonObject.isNull("bookid")) {
				bookId = jsonObject.getString("bookid");
			}
			
			String siteId = "";
			if (!jsonObject.isNull("siteid")) {
				siteId = jsonObject.getString("siteid");
			}
			
			String bookInfoJson = null;
			if (!jsonObject.isNull("bookinfo")) {
				bookInfoJson = jsonObject.getString("bookinfo");
			}
			
			// A missing key and an empty string both go to the two-argument makeNDL, so
			// AddBookTask receives a null BookInfoData.
			if (!TextUtils.isEmpty(bookInfoJson)) {
				// The bookinfo value is itself parsed as JSON; a malformed value throws
				// JSONException, which is logged, and no book is added.
				JSONObject bookInfoJsonObject = new JSONObject(bookInfoJson);
				// BookInfoData is an inner class, so an enclosing BookInfo instance is created
				// only to construct it.
				BookInfoData bookInfo = (new BookInfo()).new BookInfoData();
				
				bookInfo.bookName = !bookInfoJsonObject.isNull("BookName")?bookInfoJsonObject.getString("BookName"):"";//书名
				bookInfo.imgUrl = !bookInfoJsonObject.isNull("ImgURL")?bookInfoJsonObject.getString("ImgURL"):"";//图片
				bookInfo.authorName = !bookInfoJsonObject.isNull("AuthorName")?bookInfoJsonObject.getString("AuthorName"):"";//作者
				bookInfo.lastChapterName = !bookInfoJsonObject.isNull("LastChapterName")?bookInfoJsonObject.getString("LastChapterName"):"";//章节名
				bookInfo.lastUpdateDesc = !bookInfoJsonObject.isNull("LastUpdateDesc")?bookInfoJsonObject.getString("LastUpdateDesc"):"";//更新描述
				
				makeNDL(bookId, siteId, bookInfo);
			} else {
				makeNDL(bookId, siteId);
			}
			
		} catch (JSONException e) {
			ErrorLogger.e(e);
		}
	}

	/**
	 * JS调用: 删除书籍
	 * js-ndl对应removebook方法
	 */
	@Override
	@JavascriptInterface
	public void removebook(String strJsonParams) {
		try {
			JSONObject jsonObject = new JSONObject(strJsonParams);
			
			String bookId = "";
			if (!jsonObject.isNull("bookid")) {
				bookId = jsonObject.getString("bookid");
			}
			
			removeNDL(bookId);
		} catch (JSONException e) {
			ErrorLogger.e(e);
		}
	}

	/**
	 * JS调用: 获取阅读信息
	 * js-ndl对应getreadinfo方法
	 */
	@Override
	@JavascriptInterface
	public String getreadinfo(String strJsonParams) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(strJsonParams);
			
			String bookId = "";
			if (!jsonObject.isNull("bookid")) {
				bookId = jsonObject.getString("bookid");
			}
			
			// The site id comes from the setting AddBookTask stores under the book id, not from
			// the request; an unset value becomes "0".
			String siteId = SettingsHelper.getSetting(bookId);
			if(TextUtils.isEmpty(siteId)) siteId = "0";
			map.put("siteid", siteId);
			
			// 在当前线程中更新阅读信息
			new Thread(new LoadReadInfoTask(bookId, siteId)).run();
		} catch (JSONException e) {
			ErrorLogger.e(e);
		}
		
		// A JSONException leaves the map empty and the reply is "{}"; otherwise the reply looks
		// like {"siteid":"0"}.
		JSONObject resultObject = new JSONObject(map);
		return resultObject.toString();
	}
	
	/**
	 * JS调用: 开始阅读
	 * js-ndl对应readbook方法
	 */
	@Override
	@JavascriptInterface
	public void readbook(String strJsonParams) {
		try {
			JSONObject jsonObject = new JSONObject(strJsonParams);
			
			String bookId = "";
			if(!jsonObject.isNull("bookid")) {
				bookId = jsonObject.getString("bookid");
			}
			
			String siteId = "";
			if(!jsonObject.isNull("siteid")) {
				siteId = jsonObject.getString("siteid");
			}
			
			String chapterId = "";
			if(!jsonObject.isNull("chapterid")) {
				chapterId = jsonObject.getString("chapterid");
			}
			
			String bookName = "";
			if(!jsonObject.isNull("title")) {
				bookName = jsonObject.getString("title");
			}
			
			int chapterIndex = -1;
			// Chapter ids are one-based, so "3" gives index 2 and opens that chapter. An empty id,
			// "0", non-digit text, or a digit string too large for int (which throws and is
			// logged) all leave the index below zero and fall back to openBook.
			if(!TextUtils.isEmpty(chapterId) && TextUtils.isDigitsOnly(chapterId)) {
				try {
					chapterIndex= Integer.valueOf(chapterId) - 1;
				} catch(Exception e) {
					ErrorLogger.e(e);
				}
			}
			if(chapterIndex < 0){
				BookCacheHelper.openBook(mActivity, bookName, bookId, siteId);
			} else {
				BookCacheHelper.openChapter(mActivity, bookName, bookId, siteId, chapterIndex);
			}
		} catch (JSONException e) {
			ErrorLogger.e(e);
		}
	}

	/**
	 * JS调用: 显示菜单
	 * js-ndl对应showbookmenu方法
	 */
	@Override
	@JavascriptInterface
	public void showbookmenu(String strJsonParams) {
		try {
			JSONObject jsonObject = new JSONObject(strJsonParams);
			
			String bookId = "";
			if (!jsonObject.isNull("bookid")) {
				bookId = jsonObject.getString("bookid");
			}
			
			String siteId = "";
			if (!jsonObject.isNull("siteid")) {
				siteId = jsonObject.getString("siteid");
			}
			
			String chapterId = "";
			if (!jsonObject.isNull("chapterid")) {
				chapterId = jsonObject.getString("chapterid");
			}
			
			String bookName = "";
			if (!jsonObject.isNull("title")) {
				bookName = jsonObject.getString("title");
			}
			
			// Unlike readbook there is no digit check: an empty or non-numeric chapterid throws
			// inside Integer.valueOf, is logged, and the catalogue opens with -1, while "12" gives
			// 11.
			int chapter = -1;
			try {
				chapter = Integer.valueOf(chapterId) - 1;
			} catch (Exception e) {
				ErrorLogger.e(e);
			}
			turnCatalog(bookId, siteId, chapter, bookName);
		} catch (JSONException e) {
			ErrorLogger.e(e);
		}
	}
	
	@Override
	public void destroy() {
		mActivity = null;
	}
	

	/**
	 * Opens the chapter catalogue activity for the book with request code 10; chapterPos arrives
	 * as a long, so the chapterIndex extra is stored as a long and must be read back as one.
	 */
	private void turnCatalog(String bookId, String site, long chapterPos, String bookName) {
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, BdlContentActivity.class);
			intent.putExtra("fromBDLDetail", true);
			intent.putExtra("markFromBDLChapter", true);
			intent.putExtra("markBookId", bookId);
			intent.putExtra("markSiteId", site);
			intent.putExtra("chapterIndex", chapterPos);
			intent.putExtra("markBookName", bookName);
			mActivity.startActivityForResult(intent, 10);
		}
	}
	
	/**
	 * 添加书籍, 默认
	 */
	private void makeNDL(String bookId, String siteId) {
		// Following and downloading run on a new thread, so addbook returns to the script at once.
		new Thread(new AddBookTask(bookId, siteId, null)).start();
	}
	
	/**
	 * 添加书籍
	 */
	private void makeNDL(String bookId, String siteId, BookInfoData bookinfoData) {
		new Thread(new AddBookTask(bookId, siteId, bookinfoData)).start();
	}
	
	/**
	 * 删除书籍
	 */
	private void removeNDL(String bookId) {
		// Cache clearing and the toast happen on a new thread; removebook returns at once.
		new Thread(new DeleteBookTask(bookId)).start();
	}
	
	final class DeleteBookTask implements Runnable {
		
		private String bookId;
		
		public DeleteBookTask(String id) {
			bookId = id;
		}
		
		@Override
		public final void run() {
			BookCacheHelper.clearBookCache(bookId);

			ToastUtil.show(R.string.lite_book_delete);
		}
	}
	
	/**
	 * 回调接口
	 */
    public interface BookAddCallback {
        /**
         * AddBookTask.run calls this at the end of every run, including when the site id is "0"
         * and nothing is added.
         */
        public void onFinished();
    }
	
	public final class AddBookTask implements Runnable {
		private String bookId;
		private String siteId;
		
		private BookInfoData bookInfo;

		private BookAddCallback callback;
		
		public AddBookTask(String bookId, String siteId, BookInfoData bookInfo) {
			this.bookId = bookId;
			this.siteId = siteId;
			this.bookInfo = bookInfo;
		}
		
		/**
		 * Must be set before the task runs, because run reads it once, at its end.
		 */
		public final void setCallback(BookAddCallback callback) {
	        this.callback = callback;
	    }

		@Override
		public final void run() {
			// Site id "0" skips the add entirely. Otherwise the book is followed, then either
			// downloaded and packed when no file exists yet, or, for an existing file, its site id
			// is stored under the book id and a toast is shown.
			if(!"0".equals(siteId)) {
				FollowManager.getInstance().addFollow(bookId);
				if(!BookCacheHelper.bookFileExists(bookId)) {
					BookCacheHelper.downloadAndPackBook(bookId, siteId, bookInfo);
				} else {
					SettingsHelper.putSetting(bookId, siteId);
					//书籍添加提示
					ToastUtil.show(R.string.lite_book_add);
				}
			}
			
			if (callback != null) {
	            callback.onFinished();
	        }
		}
	}

	final class LoadReadInfoTask implements Runnable {
		private String bookId;
		private String siteId;
		
		public LoadReadInfoTask(String book, String site) {
			bookId = book;
			siteId = site;
		}

		@Override
		public final void run() {
			// Builds a chapter store for the book and site, then asks for chapter index 0 in
			// APPEND write mode and for that chapter's path.
			BdlChapterStore store = new BdlChapterStore(bookId, siteId);
			int chapterIndex = 0;
			//加载首章
			store.getChapterPath(store.getChapter(chapterIndex, WriteMode.APPEND));
		}
	}
	
	/**
	 * JS调用: 打开阅读历史
	 */
	@Override
	@JavascriptInterface
	public void readhistory() {
		// Does nothing for instances built from an Activity, since only the MineFragment
		// constructor sets this field.
		if (mMineFragment == null) {
			return;
		}

		// The analytics event is reported before the history screen is pushed onto the fragment.
		Constant.onEvent(mMineFragment.getActivity(), 20001, null);
		HistoryFragment hf = new HistoryFragment();
		hf.setParentFragment(mMineFragment);
		mMineFragment.pushFragment(hf);
	}
}
