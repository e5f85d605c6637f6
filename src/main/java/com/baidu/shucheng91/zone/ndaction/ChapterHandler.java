/*
 * Handles messages posted for a BookOpener. What 0 and 2 build a launch Intent for the downloaded
 * chapter at owner.bookPath, what 3 only closes the progress dialog, and what 4 starts a payment
 * for the chapter. The Intent is stored in owner.launchIntent and then posted to owner.uiHandler
 * as what 2 or 3, chosen by owner.taskParams.getState() and the kind of activity. Everything is
 * read from owner fields that must be set before the message arrives: book, bookPath,
 * chapterIndex, taskParams and, for text chapters, bookInfo.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.BookSummary;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.PaymentHandler;
import com.baidu.shucheng91.zone.ResTypeParser;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

final class ChapterHandler extends Handler {

	final BookOpener owner;
	
	ChapterHandler(BookOpener opener) {
		owner = opener;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		case 2:
			// Only what 0 closes the dialog, and only when the activity is a BaseActivity and
			// BookOpener.silent is not set. What 2 goes straight to building the Intent.
			if (msg.what == 0) {
				Activity activity = owner.activity;
				if (activity != null && activity instanceof BaseActivity && !BookOpener.silent) {
					((BaseActivity) activity).dismissDialog();
				}
			}
			String path = owner.bookPath;
			ErrorLogger.log("..............path = " + path);
			// A null bookPath opens nothing, and the message ends after the optional dialog
			// dismissal.
			if (path != null) {
				final String bookId = owner.book.getId();
				final String siteId = owner.book.getSiteId();
				final String chapterUrl = owner.book.getLocalPath();
				// image chapters open in the image viewer, text chapters in the text reader
				if (path.endsWith(".gif")) {
					owner.launchIntent = new Intent(owner.activity,
							VipImage.class);
					owner.launchIntent.putExtra("absolutePath", path);
					owner.launchIntent.putExtra("from", "chapteractivity");
					owner.launchIntent.putExtra("ro", true);
					owner.launchIntent.putExtra("chapterIndex", owner.chapterIndex);
					owner.launchIntent.putExtra("siteID", siteId);
					owner.launchIntent.putExtra("bookID", bookId);
					owner.launchIntent.putExtra("siteFlag", 1);
					owner.launchIntent.putExtra("chapterURL", chapterUrl);
					owner.launchIntent.putExtra("key_primeval_url", owner.taskParams.toString());
					Message message;
					// State 1 posts 3 when the current activity is an ROChapterActivity and 2
					// otherwise, state 2 always posts 3, and any other state posts 2. For example,
					// state 1 from any other activity posts 2.
					if (owner.taskParams.getState() == 1) {
						message = owner.uiHandler.obtainMessage(owner.activity instanceof ROChapterActivity ? 3 : 2, owner.launchIntent);
					} else if (owner.taskParams.getState() == 2) {
						message = owner.uiHandler.obtainMessage(3,
								owner.launchIntent);
					}else {
						message = owner.uiHandler.obtainMessage(2,
								owner.launchIntent);
					}
					owner.uiHandler.sendMessage(message);
				} else if (path.endsWith(".txt")) {
					owner.launchIntent = new Intent(owner.activity,
							TextViewerActivity.class);
					owner.launchIntent.putExtra("absolutePath", path);
					owner.launchIntent.putExtra("ro", true);
					owner.launchIntent.putExtra("from", "chapteractivity");
					owner.launchIntent.putExtra("chapterIndex", owner.chapterIndex);
					owner.launchIntent.putExtra("siteID", siteId);
					owner.launchIntent.putExtra("bookID", bookId);
					owner.launchIntent.putExtra("siteFlag", 1);
					// returnMsg is copied from msg.obj only once owner.loaded is set, and a null
					// obj is skipped so toString() is never called on it.
					if (owner.loaded && msg.obj != null) {
						owner.launchIntent.putExtra("returnMsg", msg.obj.toString());
					}
					owner.launchIntent.putExtra("chapterURL", chapterUrl);
					// The reading position comes from bookInfo, whose concrete type must match the
					// state: FavoriteBook for state 1, BookSummary for state 2 and BookDetail
					// otherwise, or the cast throws ClassCastException. Without bookInfo the text
					// opens at actualOffset 0, and key_primeval_url holds the task parameters'
					// string.
					if (owner.bookInfo == null) {
						owner.launchIntent.putExtra("key_primeval_url", owner.taskParams.toString());
						owner.launchIntent.putExtra("actualOffset", 0);
					} else if (owner.taskParams.getState() == 1) {
						FavoriteBook localBook = (FavoriteBook) owner.bookInfo;
						owner.launchIntent.putExtra("key_primeval_url", localBook.getAuthor());
						owner.launchIntent.putExtra("location", localBook.getUpdateTime());
						owner.launchIntent.putExtra("sectOffset", localBook.getUnreadCount());
						owner.launchIntent.putExtra("actualOffset", localBook.getProgress());
					} else if (owner.taskParams.getState() == 2) {
						BookSummary summary = (BookSummary) owner.bookInfo;
						owner.launchIntent.putExtra("key_primeval_url", summary.getPublisher());
						owner.launchIntent.putExtra("location", summary.getLastRead());
						owner.launchIntent.putExtra("sectOffset", summary.getWordCount());
						owner.launchIntent.putExtra("actualOffset", (int) summary.getSize());
					} else {
						BookDetail detail = (BookDetail) owner.bookInfo;
						owner.launchIntent.putExtra("key_primeval_url", detail.getPublisher());
						owner.launchIntent.putExtra("location", detail.getLastRead());
						owner.launchIntent.putExtra("sectOffset", detail.getWordCount());
						owner.launchIntent.putExtra("actualOffset", detail.getChapterCount());
					}
					if (owner.autoScroll) {
						owner.launchIntent.putExtra("key_auto_scroll", false);
					}
					Message message;
					// Same reply-code choice as for image chapters, so both branches reach the
					// same target for a given state and activity.
					if (owner.taskParams.getState() == 1) {
						message = owner.uiHandler.obtainMessage(owner.activity instanceof ROChapterActivity ? 3 : 2, owner.launchIntent);
					} else if (owner.taskParams.getState() == 2) {
						message = owner.uiHandler.obtainMessage(3,
								owner.launchIntent);
					}else {
						message = owner.uiHandler.obtainMessage(2,
								owner.launchIntent);
					}
					owner.uiHandler.sendMessage(message);
				}
			}
			break;
		case 3:
			// Closes the dialog under the same conditions as what 0, without opening anything.
			Activity activity = owner.activity;
			if (activity != null && activity instanceof BaseActivity && !BookOpener.silent) {
				((BaseActivity) activity).dismissDialog();
			}
			break;
		case 4:
			// The payment is built from the owner's chapter, chapter URL, cache flag and the
			// resource type parsed from the task parameters. The handler downloads to
			// owner.chapterPath and reports back through ChapterPaymentCallback.
			PaymentEntity paymentEntity = owner.chapterInfo.createPaymentEntity(owner.novelChapter, owner.chapterUrl,
					ResTypeParser.parseResType(owner.taskParams.toString()), owner.useCache);
			PaymentHandler handler = new ChapterPaymentCallback(this, owner.activity, paymentEntity);
			handler.setDownloadPath(owner.chapterPath);
			handler.startPayment();
			break;
		
		}
	}
}
