/*
 * Background thread that loads the chapter at the viewer's current pageIndex for a forward step.
 * It first looks for a cached chapter file in the history database and, if that file exists, posts
 * its path to uiHandler. Otherwise it calls downloadChapter and maps the result to a uiHandler
 * message. Except for a cache hit and status 6, every outcome moves pageIndex back by one.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.database.Cursor;
import android.os.Message;

import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.fenlatra.lite.dialog.DialogBuilder;
import com.melmemex.zhuishu.R;

import java.io.File;

final class NextImageLoader extends Thread {
	final VipImage vipImage;

	/**
	 * Passed unchanged to downloadChapter.
	 */
	private final boolean refresh;

	NextImageLoader(VipImage vipimage, boolean flag) {
		vipImage = vipimage;
		refresh = flag;
	}

	@Override
	public final void run() {
		HistoryDb historydb = new HistoryDb();
		historydb.openDatabase();
		// Records are keyed by book path and chapter index; columns 0, 10 and 12 are read as file
		// path, chapter id and type.
		Cursor cursor = historydb.queryChapterRecords(vipImage.filePath,
				vipImage.pageIndex);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String s = cursor.getString(0);
			File file = new File(s);
			// A record whose file no longer exists counts as a miss and falls through to the
			// download.
			if (file.exists()) {
				vipImage.chapterId = cursor.getString(10);
				vipImage.type = cursor.getInt(12);
				Message message1 = new Message();
				message1.obj = s;
				message1.what = 1;
				// Message 1 carries a local file path in obj, from this cache hit or from status 6
				// below.
				vipImage.uiHandler.sendMessage(message1);
				
				if (cursor != null) {
					cursor.close();
				}
				historydb.closeDatabase();
				return;
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		historydb.closeDatabase();
		// The download runs on this thread, after the cursor and database are closed.
		DownloadResult downloadresult = VipImage.downloadChapter(vipImage, refresh);
		// The chapter bound is checked after the download call and skipped while the chapter count
		// is unknown. For example, with 10 chapters and pageIndex 10 it returns to 9 and sends
		// message 5.
		if (vipImage.getChapterCount() > 0
				&& vipImage.pageIndex > vipImage.getChapterCount() - 1) {
			vipImage.pageIndex--;
			vipImage.uiHandler.sendEmptyMessage(5);
			return;
		}

		// A null result is reported as message 3 after stepping back.
		if (downloadresult == null) {
			vipImage.pageIndex--;
			vipImage.uiHandler.sendEmptyMessage(3);
			return;
		}

		switch (downloadresult.getStatus()) {
		case 1: // '\001'
			// Status 1 brings a prepared dialog builder; its buttons are bound to this loader's
			// listeners before the result is sent as message 2.
			DialogBuilder.AlertDialogBuilder alertdialogbuilder = downloadresult
					.getDialogListener();
			alertdialogbuilder.setPositiveButton(R.string.common_btn_confirm,
					new NextConfirmListener(this));
			alertdialogbuilder.setNegativeButton(R.string.cancel,
					new NextCancelListener(this));
			Message message4 = new Message();
			message4.obj = downloadresult;
			message4.what = 2;
			vipImage.pageIndex--;
			vipImage.uiHandler.sendMessage(message4);
			return;

		// Status 6 reuses message 1 with the downloaded content as obj and keeps the new
		// pageIndex.
		case 6: // '\006'
			Message message3 = new Message();
			message3.obj = downloadresult.getContent();
			message3.what = 1;
			vipImage.uiHandler.sendMessage(message3);
			return;

		// Statuses 2 to 4 send message 2 with the result attached, like status 1 but without
		// binding buttons.
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
			Message message2 = new Message();
			message2.obj = downloadresult;
			message2.what = 2;
			vipImage.pageIndex--;
			vipImage.uiHandler.sendMessage(message2);
			return;

		case 13: // '\r'
			vipImage.pageIndex--;
			Message message1 = new Message();
			// The string "1" marks a forward step; the previous-chapter loader sends "-1" with the
			// same message 4.
			message1.obj = "1";
			message1.what = 4;
			vipImage.uiHandler.sendMessage(message1);
			return;

		case 14: // '\016'
			vipImage.pageIndex--;
			vipImage.uiHandler.sendEmptyMessage(6);
			return;

		// Any other status ends like a null result.
		default:
            vipImage.pageIndex--;
            vipImage.uiHandler.sendEmptyMessage(3);
            break;
		}

	}
}
