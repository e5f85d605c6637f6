/*
 * Background thread that loads the chapter at the viewer's pageIndex for a backward step. It tries
 * the cached chapter file from the history database and posts its path as message 1 when the file
 * exists. Otherwise it downloads the chapter and turns the result status into a uiHandler message.
 * Failures and dialogs move pageIndex forward by one, and there is no upper chapter bound check
 * after the download.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.database.Cursor;
import android.os.Message;

import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.fenlatra.lite.dialog.DialogBuilder;
import com.melmemex.zhuishu.R;

import java.io.File;

final class PreviousImageLoader extends Thread {

	final VipImage vipImage;

	private final boolean refresh;

	PreviousImageLoader(VipImage vipimage, boolean flag) {
		vipImage = vipimage;
		refresh = flag;
	}

	@Override
	public final void run() {
		// 查询历史数据库
		HistoryDb historydb = new HistoryDb();
		historydb.openDatabase();
		Cursor cursor = historydb.queryChapterRecords(vipImage.filePath,
				vipImage.pageIndex);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String s = cursor.getString(0);
			File file = new File(s);
			// A missing file counts as a miss and leads to the download.
			if (file.exists()) {
				vipImage.chapterId = cursor.getString(10);
				vipImage.type = cursor.getInt(12);
				Message message1 = new Message();
				message1.obj = s;
				message1.what = 1;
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

		// The cursor and database are already closed when the download starts.
		DownloadResult downloadresult = VipImage.downloadChapter(vipImage, refresh);
		if (downloadresult == null) {
			// A null result moves pageIndex forward by one, for example from 3 back to 4, and
			// sends message 3.
			vipImage.pageIndex++;
			vipImage.uiHandler.sendEmptyMessage(3);
			
			return;
		}
		
		switch (downloadresult.getStatus()) {
		case 1: // '\001'
			// Status 1 binds the dialog's buttons to this loader's listeners, so confirming calls
			// confirmPreviousChapter.
			DialogBuilder.AlertDialogBuilder alertdialogbuilder = downloadresult
					.getDialogListener();
			alertdialogbuilder.setPositiveButton(R.string.common_btn_confirm,
					new PreviousConfirmListener(this));				
			alertdialogbuilder.setNegativeButton(R.string.cancel,
					new PreviousCancelListener(this));
			Message message4 = new Message();
			message4.obj = downloadresult;
			message4.what = 2;
			vipImage.pageIndex++;
			vipImage.uiHandler.sendMessage(message4);
			return;

		// Status 6 is the only download status that keeps the new pageIndex.
		case 6: // '\006'
			Message message3 = new Message();
			message3.obj = downloadresult.getContent();
			message3.what = 1;
			vipImage.uiHandler.sendMessage(message3);
			return;

		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
			Message message2 = new Message();
			message2.obj = downloadresult;
			message2.what = 2;
			vipImage.pageIndex++;
			vipImage.uiHandler.sendMessage(message2);
			return;

		case 13: // '\r'
			vipImage.pageIndex++;
			Message message1 = new Message();
			// The string "-1" tells the handler that the step was backward.
			message1.obj = "-1";
			message1.what = 4;
			vipImage.uiHandler.sendMessage(message1);
			return;

		case 14: // '\016'
			vipImage.pageIndex++;
			vipImage.uiHandler.sendEmptyMessage(6);
			return;

		// Unknown statuses end like a null result.
		default:
            vipImage.pageIndex++;
            vipImage.uiHandler.sendEmptyMessage(3);
            break;
		}
	}
}
