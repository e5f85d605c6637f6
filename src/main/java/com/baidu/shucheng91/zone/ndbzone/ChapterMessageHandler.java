/*
 * Turns ChapterLoader messages into actions on its NdbType1OnlineActivity. Failures and timeouts
 * show a toast, and the activity closes unless it is listing chapters. A ready chapter goes to
 * openReader. A loaded catalogue page either starts loading the requested chapter or fills the
 * chapter list. The handler writes straight into the activity's package-visible fields, so those
 * fields must exist before any message arrives.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Message;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.melmemex.zhuishu.R;

import java.util.List;

final class ChapterMessageHandler extends ChapterLoader {
	final NdbType1OnlineActivity activity;

	ChapterMessageHandler(NdbType1OnlineActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Each error toast prefers the "no connection" text whenever the device is offline, so the
	 * network-specific text appears only while a connection exists.
	 */
	@Override
	public final void handleMessage(Message msg) {
		int errorMsg = R.string.network_slow;
		switch (msg.what) {
			default :
				super.handleMessage(msg);
				break;
			// load error
			case MSG_FAILED :
				errorMsg = !DownloadFileNames
						.isNetworkConnected() ? R.string.common_message_netConnectFail
						: R.string.network_error;
				ToastUtil.showToast(errorMsg);
				activity.dismissDialog();
				// In chapter-list mode the list stays open after an error, so the user can pick
				// again; in reading mode the activity closes.
				if (!activity.showChapterList) {
					activity.finish();
				}
		        break;
			// slow network
			case MSG_TIMEOUT :
				errorMsg = !DownloadFileNames
						.isNetworkConnected() ? R.string.common_message_netConnectFail
						: R.string.network_slow;
				ToastUtil.showToast(errorMsg);
				activity.dismissDialog();
				if (!activity.showChapterList) {
					activity.finish();
				}
		        break;
			// chapter ready: open it in the reader
			case MSG_READY :
				 // msg.obj carries the chapter index as an Integer; unboxing throws if a READY
				 // message arrives without one.
				 NdbType1OnlineActivity.openReader(activity, (Integer) msg.obj);
		        break;
			// chapter list page loaded
			case MSG_CATALOG_LOADED :
				 onContentLoaded(msg);
		        break;
		}
	}

	/**
	 * Handles one loaded page of up to 20 chapter names, whose page number arrives as an Integer
	 * in msg.obj.
	 */
	private void onContentLoaded(Message msg) {
		int errorMsg;
		// lastChapterIndex actually receives the total chapter count; openReader treats
		// chapterIndex + 1 equal to it as the last chapter, e.g. 30 chapters and index 29.
		activity.lastChapterIndex = getChapterCount();
		List<String> names = getChapterNames();
		// In reading mode the names are kept only for openReader's neighbour lookups, and the
		// chapter is loaded at once, flagged by whether it is already downloaded.
		if (!activity.showChapterList) {
			activity.chapterNames = names;
			boolean isPUrl = activity.chapterLoader.isChapterDownloaded(activity.chapterIndex);
			loadChapter(activity.chapterIndex, isPUrl);
			return;
		}
		// An empty page in list mode keeps the previous names and adapter contents and only
		// reports the problem.
		if (names.size() == 0) {
			activity.dismissDialog();
			errorMsg = !DownloadFileNames
					.isNetworkConnected() ? R.string.common_message_netConnectFail
					: R.string.network_slow;
			ToastUtil.showToast(errorMsg);
			if (activity.chapterNames != null) {
				activity.chapterNames.size();
			}
			return;
		}
		activity.chapterNames = names;
		// Chapter 47 gives page 2, slot 7; the row is highlighted only if page 2 was the one
		// loaded and it holds more than 7 names, otherwise the selection is cleared with -1.
		int slectIndex = activity.chapterIndex % 20;
		int sindex = activity.chapterIndex / 20;
		activity.pageIndex = (Integer) msg.obj;
		activity.chapterAdapter.setChapters(activity.chapterNames);
		activity.setAdapter(activity.chapterAdapter);
		if (sindex == activity.pageIndex && slectIndex < names.size()) {
			activity.selectItem(slectIndex);
		} else {
			activity.selectItem(-1);
		}
		// chapterCount holds the page count and is fetched only once, while still 0; openReader
		// checks pageIndex + 1 against it before preloading.
		if (activity.chapterCount == 0) {
			activity.chapterCount = getPageCount();
		}
		activity.dismissDialog();
	}
	
}
